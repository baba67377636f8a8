/*
 * Holds a job template's values copied from a JobTemplate: the assignee wrapped as a
 * BWHumanIdentity, id, title, time estimate in minutes, and schedulable flag.
 */
package com.talvolia.datamodel;

import com.mivaren.context.JobTemplate;

public class BWJobTemplate {
    private BWHumanIdentity assigneeIdentity;
    /**
     * This id is what BWJobFilter compares templates by and collects in templateIds.
     */
    private long id;
    private String title;
    private int timeEstimateMinutes;
    private boolean isSchedulable;

    /**
     * Private, so outside code can only build a template from a JobTemplate.
     */
    private BWJobTemplate() {

    }

    public BWJobTemplate(JobTemplate template) {
        assigneeIdentity = new BWHumanIdentity(template.AssigneeIdentity());
        id = template.Id();
        title = template.Title();
        timeEstimateMinutes = template.TimeEstimateMinutes();
        isSchedulable = template.IsSchedulable();
    }

    public BWHumanIdentity getAssigneeIdentity() {
        return assigneeIdentity;
    }

    public long getId() {
        return id;
    }

    public int getTimeEstimateMinutes() {
        return timeEstimateMinutes;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSchedulable() {
        return isSchedulable;
    }

}
