/*
 * Captures the generic type List<BWAttachment> so Gson can turn a JSON array into attachments.
 */
package app.chat;

import com.talvolia.datamodel.BWAttachment;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class AttachmentListToken extends TypeToken<List<BWAttachment>> {

    public AttachmentListToken(FilesData parent){
    }
}
