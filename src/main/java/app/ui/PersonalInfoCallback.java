package app.ui;

import app.service.OrganizationService;

/**
 * Only keeps the fragment; no callback methods are declared here.
 */
public class PersonalInfoCallback implements OrganizationService.PlainMarker {

    public final ProfileRequestFragment owner;

    public PersonalInfoCallback(ProfileRequestFragment profileRequestFragment) {
        owner = profileRequestFragment;
    }

}
