// Stand-in for the link-preview library behind com.talvolia.view.LinkView (the minified y7.* names): it
// fetches a page with HttpURLConnection on a background thread and reads its title, description and image
// (og:title/og:description/og:image, else <title>, meta description and the first <img>). Results come on
// the main thread.
package linkpreview;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Makes one preview at a time: a new request or cancel() drops the result of the one before. */
public class PreviewLoader {
    static final int TIMEOUT_MS = 10000;
    /** Only the start of a page is read; the head holds what a preview needs. */
    static final int MAX_BYTES = 512 * 1024;

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "link-preview");
        thread.setDaemon(true);
        return thread;
    });
    private static final Pattern TAG = Pattern.compile("<(meta|img)\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
    private static final Pattern ATTRIBUTE = Pattern.compile(
            "([a-zA-Z:_-]+)\\s*=\\s*(\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");
    private static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern CHARSET = Pattern.compile("charset=([\\w-]+)", Pattern.CASE_INSENSITIVE);

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile int generation;

    /** What a page shows of itself. Fields are null when the page does not say. */
    public static class Preview {
        public final String url;
        public final String title;
        public final String description;
        public final String imageUrl;

        public Preview(String url, String title, String description, String imageUrl) {
            this.url = url;
            this.title = title;
            this.description = description;
            this.imageUrl = imageUrl;
        }
    }

    /** Called on the main thread once the page was read. A page that can't be fetched gives no call. */
    public interface Callback {
        void onPreview(Preview preview);
    }

    public void makePreview(Callback callback, String url) {
        int request = ++generation;
        EXECUTOR.execute(() -> {
            Preview preview = fetch(url);
            if (preview != null) {
                mainHandler.post(() -> {
                    if (request == generation) {
                        callback.onPreview(preview);
                    }
                });
            }
        });
    }

    public void cancel() {
        generation++;
    }

    static Preview fetch(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setInstanceFollowRedirects(true);
            connection.setRequestProperty("Accept", "text/html");
            if (connection.getResponseCode() / 100 != 2) {
                return null;
            }
            String contentType = connection.getContentType();
            Charset charset = StandardCharsets.UTF_8;
            if (contentType != null) {
                Matcher m = CHARSET.matcher(contentType);
                if (m.find() && Charset.isSupported(m.group(1))) {
                    charset = Charset.forName(m.group(1));
                }
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                int read;
                while (bytes.size() < MAX_BYTES && (read = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, read);
                }
            }
            URL finalUrl = connection.getURL();
            return parse(finalUrl.toString(), new String(bytes.toByteArray(), charset));
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    static Preview parse(String pageUrl, String html) {
        String ogTitle = null, ogDescription = null, ogImage = null, description = null, firstImage = null;
        Matcher tag = TAG.matcher(html);
        while (tag.find()) {
            String name = null, property = null, content = null, src = null;
            Matcher attribute = ATTRIBUTE.matcher(tag.group(2));
            while (attribute.find()) {
                String key = attribute.group(1).toLowerCase();
                String value = attribute.group(3) != null ? attribute.group(3)
                        : attribute.group(4) != null ? attribute.group(4) : attribute.group(5);
                switch (key) {
                    case "name": name = value.toLowerCase(); break;
                    case "property": property = value.toLowerCase(); break;
                    case "content": content = value; break;
                    case "src": src = value; break;
                    default: break;
                }
            }
            if (tag.group(1).equalsIgnoreCase("img")) {
                if (firstImage == null && src != null && !src.isEmpty()) {
                    firstImage = src;
                }
                continue;
            }
            String key = property != null ? property : name;
            if (key == null || content == null) {
                continue;
            }
            if (key.equals("og:title") && ogTitle == null) {
                ogTitle = content;
            } else if (key.equals("og:description") && ogDescription == null) {
                ogDescription = content;
            } else if (key.equals("og:image") && ogImage == null) {
                ogImage = content;
            } else if (key.equals("description") && description == null) {
                description = content;
            }
        }
        String title = ogTitle;
        if (title == null) {
            Matcher m = TITLE.matcher(html);
            title = m.find() ? m.group(1).trim() : null;
        }
        String image = ogImage != null ? ogImage : firstImage;
        if (image != null) {
            try {
                image = new URL(new URL(pageUrl), unescape(image)).toString();
            } catch (Exception e) {
                image = null;
            }
        }
        return new Preview(pageUrl, unescape(title), unescape(ogDescription != null ? ogDescription : description), image);
    }

    static String unescape(String text) {
        if (text == null) {
            return null;
        }
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&#39;", "'").replace("&#039;", "'").replace("&apos;", "'").replace("&amp;", "&");
    }
}
