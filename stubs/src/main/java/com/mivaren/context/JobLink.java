// Stand-in for the telematics and fleet SDK (com.mivaren.context), written from the app's calls.
package com.mivaren.context;

import org.json.JSONObject;

/**
 * A link between two jobs: subject [linkType] object. JSON: subjectJobId, objectJobId, linkType
 * (LinkType name), order. SetJobLink(jobId, linkedJobId, ...) makes jobId the subject.
 */
public class JobLink extends CkBase {
    public enum LinkType {
        parentOf,
        contains,
        blocks,
        relatesTo,
        duplicates
    }

    public JobLink(JSONObject data) {
        super(data);
    }

    public static int LinkTypeId(LinkType type) {
        return type.ordinal() + 1;
    }

    static LinkType TypeOfId(int id) {
        return id >= 1 && id <= LinkType.values().length ? LinkType.values()[id - 1] : null;
    }

    public Double Order() {
        return d("order");
    }

    public Job ObjectJob() {
        return Store.get().jobOrStub(i("objectJobId"));
    }

    public Job SubjectJob() {
        return Store.get().jobOrStub(i("subjectJobId"));
    }

    public LinkType LinkType() {
        return en(LinkType.class, "linkType", LinkType.relatesTo);
    }
}
