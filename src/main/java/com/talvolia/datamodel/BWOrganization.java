/*
 * Mirrors an organization the user belongs to, built either from the SDK object or from the
 * columns of a local table. The SDK object is kept when given. For a row read back, organization()
 * rebuilds it on demand from the stored fields and then caches it, so later calls return the same
 * object. The static comparator gives lists a stable order by name and then by id.
 */
package com.talvolia.datamodel;

import com.mivaren.context.Organization;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Comparator;

/**
 * An organization (fleet) the user belongs to.
 */
public class BWOrganization {
    /**
     * By name, ignoring case, then by id; a null name sorts first.
     */
    public static final Comparator<BWOrganization> COMPARATOR_ORG = new Comparator<BWOrganization>() {
        @Override
        public int compare(BWOrganization a, BWOrganization b) {
            // A null name counts as empty, so it sorts before every non-empty name instead of
            // throwing.
            String na = a.name == null ? "" : a.name;
            String nb = b.name == null ? "" : b.name;
            int byName = na.compareToIgnoreCase(nb);
            // Ties on name fall back to id, so "Acme" with id 7 and "acme" with id 3 order as id 3
            // then id 7.
            return byName != 0 ? byName : Integer.compare(a.id, b.id);
        }
    };

    private Organization organization;
    private int id;
    private String name;
    private String contactName;
    private String contactPhone;
    private String contactEmail;

    public BWOrganization(Organization organization) {
        this.organization = organization;
        id = organization.Id();
        name = organization.Name();
        contactName = organization.ContactName();
        contactPhone = organization.ContactPhone();
        contactEmail = organization.ContactEmail();
    }

    /**
     * An organization read back from the local table.
     */
    public BWOrganization(int id, String name, String contactName, String contactPhone, String contactEmail) {
        this.id = id;
        this.name = name;
        this.contactName = contactName;
        this.contactPhone = contactPhone;
        this.contactEmail = contactEmail;
    }

    /**
     * The SDK object for calls that take an organization. One read back from the table is
     * rebuilt from its stored fields.
     */
    public Organization organization() {
        // Only the table constructor leaves this null; after the first build, the rebuilt object
        // is reused.
        if (organization == null) {
            JSONObject json = new JSONObject();
            try {
                json.put("id", id);
                // A null name or contact is left out of the JSON, since org.json's put removes the
                // key for a null value.
                json.put("name", name);
                json.put("contactName", contactName);
                json.put("contactPhone", contactPhone);
                json.put("contactEmail", contactEmail);
            } catch (JSONException e) {
                // Any failure is rethrown unchecked, so callers need not handle JSONException.
                throw new IllegalStateException(e);
            }
            organization = new Organization(json);
        }
        return organization;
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
}
