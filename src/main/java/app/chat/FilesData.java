/*
 * Holds a message's file list as raw JSON array text, taken from a context object whose type is
 * "file", to be decoded into attachments later.
 */
package app.chat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilesData {
    public String filesJson;

    public FilesData () {}

    public FilesData(String filesJson) {
        this.filesJson = filesJson;
    }

    /**
     * Throws when the type is not "file" or data.files is missing, so callers can try each parser
     * in turn; the array is kept as re-serialized text.
     */
    public static FilesData parse(JSONObject context) throws JSONException {
        String type = context.getString("type");
        if (!"file".equals(type)) {
            throw new JSONException("Not found");
        }
        JSONObject data = context.getJSONObject("data");
        JSONArray files = data.getJSONArray("files");
        return new FilesData(files.toString());
    }

}
