/*
 * Holds a comment's text, author, time and any attachment, built either from an SDK Comment or
 * from a comment just posted. An attachment with a URL sets type to IMAGE or FILE by its MIME
 * type; everything else stays TEXT. COMPARATOR_REVERSED orders comments by createdAt, newest
 * first, and getCreatedDateString formats that time for display.
 */
package com.talvolia.datamodel;

import android.content.Context;

import app.common.DateFormatter;

import com.mivaren.context.Attachment;
import com.mivaren.context.Comment;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

/**
 * A comment on a job or an identity: plain text, or an attached image or file.
 */
public class BWComment {
    public enum Type {
        TEXT, IMAGE, FILE
    }

    /**
     * Newest first.
     */
    public static final Comparator<BWComment> COMPARATOR_REVERSED = new Comparator<BWComment>() {
        @Override
        public int compare(BWComment a, BWComment b) {
            // Long.compare avoids the overflow that subtracting two longs could give; equal times
            // compare as 0, so a stable sort keeps their order.
            return Long.compare(b.createdAt, a.createdAt);
        }
    };

    private String body;
    private long createdAt;
    private long creatorIdentityId;
    private String creatorName;
    /**
     * Starts empty, and neither constructor adds to it.
     */
    private List<String> creatorPrivateKeys = new ArrayList<>();
    private Type type = Type.TEXT;
    private String url;

    /**
     * A comment read from the SDK, listed under the organization orgId. An attachment makes it an
     * IMAGE (image/* types) or a FILE.
     */
    public BWComment(Context context, Comment comment, int orgId) {
        body = comment.Text();
        createdAt = comment.Time();
        creatorIdentityId = comment.AuthorId();
        // A null author name becomes an empty string, so getCreatorName never returns null for SDK
        // comments.
        creatorName = comment.AuthorName() == null ? "" : comment.AuthorName();
        Attachment attachment = comment.Attachment();
        // An attachment with a null or empty URL is ignored, leaving the comment as TEXT with a
        // null url.
        if (attachment != null && attachment.Url() != null && !attachment.Url().isEmpty()) {
            url = attachment.Url();
            String mime = attachment.Mime();
            // "image/png" gives IMAGE; "application/pdf" or a null MIME type gives FILE.
            type = mime != null && mime.startsWith("image/") ? Type.IMAGE : Type.FILE;
        }
    }

    /**
     * A text comment the user just posted.
     */
    public BWComment(String creatorName, long createdAt, String body) {
        // type stays TEXT, url stays null and creatorIdentityId stays 0.
        this.creatorName = creatorName;
        this.createdAt = createdAt;
        this.body = body;
    }

    public String getBody() {
        return body;
    }

    public String getCreatedDateString(Context context) {
        // Formatted in the device's current default time zone, so the text can differ between
        // devices.
        return DateFormatter.formatDateRange(context, createdAt, TimeZone.getDefault());
    }

    public long getCreatorIdentityId() {
        return creatorIdentityId;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public List<String> getCreatorPrivateKeys() {
        return creatorPrivateKeys;
    }

    public Type getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
