/*
 * Turns chat payload JSON into link targets and, for report links, builds the URL the app should
 * open. parse reads a typed object and sets the report flag. getSignedUrl checks the link against
 * the backend origins through isServiceLink and, only on a match, rewrites the URL in place with
 * the user's access token and the device language as query parameters. Because the rewritten URL
 * replaces the field, later calls start from the signed form.
 */
package app.chat;

import android.content.Context;
import android.net.Uri;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import app.common.Account;
import app.service.ServiceFactory;
import com.talvolia.network.api.ApiClient;
import util.StringUtils;

public class LinkData {
    public String url;
    public boolean report;

    public LinkData(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "https://" + url;
        }
        this.url = url;
        this.report = false;
    }

    public static LinkData parse(JSONObject context) throws JSONException {
        String type = context.getString("type");
        if ("link".equals(type)) {
            JSONObject data = context.getJSONObject("data");
            return new LinkData(data.getString("url"));
        }
        if ("report".equals(type)) {
            JSONObject data = context.getJSONObject("data");
            LinkData result = new LinkData(data.getString("url"));
            result.report = true;
            return result;
        }
        // Any other type value ends here; a missing "data" or "url" key in the branches above also
        // throws JSONException from the getters.
        throw new JSONException("Not found");
    }

    public String getSignedUrl(Context context) {
        if (report && !StringUtils.isEmpty(url) && isServiceLink(context, url)) {
            Uri uri = Uri.parse(url);
            Set<String> removeThis = new HashSet<>();
            // query parameters dropped from the original URL
            removeThis.add("acceptLanguage");

            Map<String, String> addThis = new HashMap<>();
            Account account = Account.getInstance(context);
            String signature;
            synchronized (account) {
                signature = account.accessToken;
            }
            addThis.put("signature", signature);
            addThis.put("language", Locale.getDefault().getLanguage());

            Uri.Builder builder = new Uri.Builder();
            builder.scheme(uri.getScheme());
            builder.authority(uri.getAuthority());
            builder.path(uri.getPath());

            // Existing signature and language values are dropped before the new ones are appended,
            // so signing an already signed URL replaces them instead of duplicating them. The
            // fragment is not copied, and a repeated key keeps only its first value through
            // getQueryParameter.
            Set<String> keepThese = new HashSet<>(uri.getQueryParameterNames());
            keepThese.removeAll(removeThis);
            keepThese.removeAll(addThis.keySet());

            for(String key : keepThese) {
                builder.appendQueryParameter(key, uri.getQueryParameter(key));
            }
            for(String key : addThis.keySet()) {
                builder.appendQueryParameter(key, addThis.get(key));
            }

            this.url = builder.build().toString();
        }
        return this.url;
    }

    /** Only a link on the backend's own origin (scheme, host and port) may carry the token. */
    static boolean isServiceLink(Context context, String link) {
        Uri uri = Uri.parse(link);
        ApiClient client = ServiceFactory.getInstance(context).mivarenService.apiClient;
        for (String base : new String[] {client.baseUrl, client.regionBaseUrl}) {
            Uri origin = Uri.parse(base);
            if (origin.getScheme().equals(uri.getScheme()) && origin.getAuthority().equals(uri.getAuthority())) {
                return true;
            }
        }
        return false;
    }
}
