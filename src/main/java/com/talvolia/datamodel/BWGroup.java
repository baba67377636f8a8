/*
 * Copies an SDK group into plain fields. The organization name is not in the SDK group, so it
 * starts null and is filled in later through setBwOrganisation.
 */
package com.talvolia.datamodel;

import com.mivaren.context.Group;

/**
 * A group of an organization the user belongs to. organization holds the organization's name.
 */
public class BWGroup {
    private int id;
    private int orgId;
    private String name;
    private String organization;
    private String contactName;
    private String contactPhone;
    private String contactEmail;

    public BWGroup(Group group) {
        // Passes null for organization, so getOrganization returns null until setBwOrganisation is
        // called.
        this(group.Id(), group.OrgId(), group.Name(), null, group.ContactName(), group.ContactPhone(), group.ContactEmail());
    }

    public BWGroup(int id, int orgId, String name, String organization, String contactName, String contactPhone, String contactEmail) {
        this.id = id;
        this.orgId = orgId;
        this.name = name;
        this.organization = organization;
        this.contactName = contactName;
        this.contactPhone = contactPhone;
        this.contactEmail = contactEmail;
    }

    public String getContactEmail() {
        return contactEmail;
    }

    public String getContactName() {
        return contactName;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getOrgId() {
        return orgId;
    }

    public String getOrganization() {
        return organization;
    }

    public void setBwOrganisation(BWOrganization organization) {
        // Keeps only the organization's name; a null organization clears it again.
        this.organization = organization == null ? null : organization.getName();
    }
}
