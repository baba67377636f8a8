// Stand-in for the telematics and fleet SDK (com.mivaren.context), written from the app's calls.
package com.mivaren.context;

import org.json.JSONObject;

/** An alarm rule that fired for a telematics event. JSON: id, name, audioFile {url, title}. */
public class TelematicsAlarmRule extends CkBase {
    public TelematicsAlarmRule(JSONObject data) {
        super(data);
    }

    public String getName() {
        return s("name");
    }

    public long getId() {
        return l("id");
    }

    public AudioFile getAudioFile() {
        return new AudioFile(obj("audioFile"));
    }

    public static class AudioFile extends CkBase {
        public AudioFile(JSONObject data) {
            super(data);
        }

        public String getUrl() {
            return s("url");
        }

        public String getTitle() {
            return s("title");
        }
    }
}
