/*
 * Copies an SDK human identity into plain fields and lists: phones, addresses, attachments, names,
 * and per-organization profiles. orgProfiles keeps the SDK profiles so getFields can read field
 * values; profiles holds their wrapped forms and is the one setJobTitle edits. fields caches the
 * per-organization field lists built by getFields(Organization), which getFields(int) then
 * returns; call the former first. The list getters return the live lists, so changes made through
 * them stay in the identity.
 */
package com.talvolia.datamodel;

import com.mivaren.context.Address;
import com.mivaren.context.Attachment;
import com.mivaren.context.IdentityHuman;
import com.mivaren.context.OrgField;
import com.mivaren.context.OrgProfile;
import com.mivaren.context.Organization;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A person known to the fleet (assignee, customer, dispatcher, the user). A job without such a
 * person holds one with id 0.
 */
public class BWHumanIdentity {
    private int id;
    private List<String> privateKeys = new ArrayList<>();
    private List<BWPhone> phones = new ArrayList<>();
    private List<BWAddress> addresses = new ArrayList<>();
    private List<BWAttachment> attachments = new ArrayList<>();
    private String title;
    private String firstName;
    private String lastName;
    /**
     * Both maps are keyed by organization id.
     */
    private Map<Integer, OrgProfile> orgProfiles = new HashMap<>();
    private Map<Integer, BWOrgProfile> profiles = new HashMap<>();
    /**
     * Cache filled by getFields(Organization), one list per organization id.
     */
    private Map<Integer, List<BWOrgField>> fields = new HashMap<>();

    /**
     * A null identity gives the empty one (id 0).
     */
    public BWHumanIdentity(IdentityHuman identity) {
        // Returning early leaves id 0, empty lists and null names.
        if (identity == null) {
            return;
        }
        id = identity.Id();
        privateKeys.addAll(identity.PrivateKeys());
        for (IdentityHuman.Phone phone : identity.Phones()) {
            phones.add(new BWPhone(phone));
        }
        for (Address address : identity.Addresses()) {
            addresses.add(new BWAddress(address));
        }
        for (Attachment attachment : identity.Attachments()) {
            attachments.add(new BWAttachment(attachment));
        }
        title = identity.Title();
        firstName = identity.FirstName();
        lastName = identity.LastName();
        // When two profiles share an organization id, the later one replaces the earlier one in
        // both maps.
        for (OrgProfile profile : identity.OrgProfiles()) {
            orgProfiles.put(profile.OrgId(), profile);
            profiles.put(profile.OrgId(), new BWOrgProfile(profile));
        }
    }

    public String getTitle() {
        return title;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    /**
     * The user's profile in one organization, or null when there is none.
     */
    public BWOrgProfile getProfile(int orgId) {
        return profiles.get(orgId);
    }

    public void setJobTitle(int orgId, String jobTitle) {
        // A missing profile is created and stored first, so the job title is never lost.
        BWOrgProfile profile = profiles.get(orgId);
        if (profile == null) {
            profile = new BWOrgProfile(orgId);
            profiles.put(orgId, profile);
        }
        profile.setJobTitle(jobTitle);
    }

    /**
     * The fields the organization defines, with this identity's values. Built once per
     * organization, so edits to the field objects stay.
     */
    public List<BWOrgField> getFields(Organization org) {
        // Once cached, the list is returned as it is, so later changes to the organization's
        // fields are not picked up.
        List<BWOrgField> list = fields.get(org.Id());
        if (list == null) {
            list = new ArrayList<>();
            OrgProfile profile = orgProfiles.get(org.Id());
            for (OrgField field : org.Fields()) {
                // With no profile for the organization, each field gets a null value.
                list.add(BWOrgField.newInstance(field, profile == null ? null : profile.FieldValue(field.Id())));
            }
            fields.put(org.Id(), list);
        }
        return list;
    }

    /**
     * The fields built by getFields(Organization), or none before that.
     */
    public List<BWOrgField> getFields(int orgId) {
        List<BWOrgField> list = fields.get(orgId);
        // The empty list is new and not stored, so anything added to it is lost.
        return list == null ? new ArrayList<BWOrgField>() : list;
    }

    public void addAttachment(BWAttachment attachment) {
        attachments.add(attachment);
    }

    public List<BWAddress> getAddresses() {
        return addresses;
    }

    public List<BWAttachment> getAttachments() {
        return attachments;
    }

    public int getId() {
        return id;
    }

    public List<BWPhone> getPhones() {
        return phones;
    }

    public List<String> getPrivateKeys() {
        return privateKeys;
    }

    /**
     * Removes every attachment with this id.
     */
    public void removeAttachment(int attachmentId) {
        // Every attachment with this id is removed from the identity's own list.
        BWAttachment.removeFrom(attachments, attachmentId);
    }
}
