/*
 * Callback interface that receives a BWOrganization through onOrganizationSelected.
 */
package app.common;

import com.talvolia.datamodel.BWOrganization;

public interface OrganizationCallback {
    void onOrganizationSelected(BWOrganization organization);
}
