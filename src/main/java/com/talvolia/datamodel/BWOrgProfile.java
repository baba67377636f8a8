/*
 * Holds an organisation profile: org id, name, external id and job title. Its paired accessors
 * turn a null or empty value into either "" or the localized NA string, for editing fields or
 * showing them.
 */
package com.talvolia.datamodel;

import android.content.Context;

import com.mivaren.context.OrgProfile;

import gov.ca.dmv.testbuddy.R;

public class BWOrgProfile {

    private int orgId;
    private String orgName;
    private String externalId;
    private String jobTitle;

    /**
     * Sets only the org id; the other fields stay null, so the OrEmpty and OrNa getters return ""
     * and NA, and getOrgName returns null.
     */
    public BWOrgProfile(int orgId) {
        this.orgId = orgId;
    }

    public BWOrgProfile(OrgProfile orgProfile) {
        orgId = orgProfile.OrgId();
        orgName = orgProfile.OrgName();
        externalId = orgProfile.ExternalId();
        jobTitle = orgProfile.JobTitle();
    }

    private String sanitizeEmpty(Context context, String string) {
        // Both null and "" become "", so callers never get null from the OrEmpty getters.
        return string == null || string.isEmpty() ? "" : string;
    }

    private String sanitizeNa(Context context, String string) {
        // A null or empty value becomes the R.string.NA text, which is read through context, so
        // context must not be null here.
        return string == null || string.isEmpty() ? context.getString(R.string.NA) : string;
    }

    public String getExternalIdOrEmpty(Context context) {
        return sanitizeEmpty(context, externalId);
    }

    public String getExternalIdOrNa(Context context) {
        return sanitizeNa(context, externalId);
    }

    public String getJobTitleOrEmpty(Context context) {
        return sanitizeEmpty(context, jobTitle);
    }

    public String getJobTitleOrNa(Context context) {
        return sanitizeNa(context, jobTitle);
    }

    public int getOrgId() {
        return orgId;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

}
