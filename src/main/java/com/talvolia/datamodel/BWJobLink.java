/*
 * Represents a JobLink as seen from one job: it keeps the link's order, the job at the other end,
 * and a link type turned to match that point of view. compareTo orders links by their order value,
 * so sorting a list of them puts links in that order.
 */
package com.talvolia.datamodel;

import com.mivaren.context.JobLink;

public class BWJobLink implements Comparable<BWJobLink> {
    public enum Type {
        unknown,
        parent,
        child,
        contains,
        isContained,
        blocks,
        isBlocked,
        relates,
        duplicates
    }

    private static final String TAG = "BWJobLink";
    private Double order;
    private BWJob linkedJob;
    private Type type;

    /**
     * job_id names the job the link is viewed from. When it matches the object job, the linked job
     * is the subject and the directed types are mirrored; for example, a parentOf link whose
     * object is this job gives type child, pointing at the subject.
     */
    public BWJobLink(int job_id, JobLink jobLink) {
        order = jobLink.Order();

        BWJob objectJob = new BWJob(jobLink.ObjectJob());
        BWJob subjectJob = new BWJob(jobLink.SubjectJob());
        boolean objectIsReference = job_id == objectJob.getId();
        linkedJob = objectIsReference ? subjectJob : objectJob;

        switch (jobLink.LinkType()) {
            case parentOf:
                type = objectIsReference ? Type.child : Type.parent;
                break;
            case contains:
                type = objectIsReference ? Type.isContained : Type.contains;
                break;
            case blocks:
                type = objectIsReference ? Type.isBlocked : Type.blocks;
                break;
            // relatesTo and duplicates have no direction here, so both ends get the same type.
            case relatesTo:
                type = Type.relates;
                break;
            case duplicates:
                type = Type.duplicates;
                break;
            default:
                type = Type.unknown;
                break;
        }
    }

    public BWJob getLinkedJob() {
        return linkedJob;
    }

    public Double getOrder() {
        return order;
    }

    public Type getType() {
        return type;
    }

    @Override
    public int compareTo(BWJobLink jobLink) {
        // Uses Double.compareTo, so a null order on either link throws when sorting.
        return order.compareTo(jobLink.order);
    }

}
