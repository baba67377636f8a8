/*
 * Keeps a ProfileRequestFragment for a FleetService.PlainMarker slot and declares no methods of
 * its own.
 */
package app.ui;

import app.service.FleetService;

public class PersonalInfoCallback implements FleetService.PlainMarker {

    public final ProfileRequestFragment fragment;

    public PersonalInfoCallback(ProfileRequestFragment profileRequestFragment) {
        fragment = profileRequestFragment;
    }

}
