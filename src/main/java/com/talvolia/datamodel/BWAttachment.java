/*
 * Copies an SDK attachment's values into plain fields and offers a helper that strips attachments
 * by id from a mutable list.
 */
package com.talvolia.datamodel;

import com.mivaren.context.Attachment;

import java.util.Iterator;
import java.util.List;

/**
 * A file attached to a job, an identity or a chat message. Chat messages carry their files as a
 * JSON list of these fields, read with Gson.
 */
public class BWAttachment {
    private int id;
    private String fileName;
    private String mime;
    private String url;
    private long time;
    private long size;

    /**
     * Reads every value once, so later changes to the SDK object are not seen here.
     */
    public BWAttachment(Attachment attachment) {
        id = attachment.Id();
        fileName = attachment.FileName();
        mime = attachment.Mime();
        url = attachment.Url();
        time = attachment.Time();
        size = attachment.Size();
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Removes every attachment with this id from a list.
     */
    static void removeFrom(List<BWAttachment> attachments, int attachmentId) {
        // Goes through the iterator so items can be removed during the walk without a
        // ConcurrentModificationException; duplicates with the same id all go, and an id that is
        // absent leaves the list unchanged.
        for (Iterator<BWAttachment> it = attachments.iterator(); it.hasNext(); ) {
            if (it.next().getId() == attachmentId) {
                it.remove();
            }
        }
    }
}
