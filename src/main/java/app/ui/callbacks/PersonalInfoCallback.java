/*
 * Fills the identity screen's title, first name, last name and username fields from a
 * personal-info lookup. On success each field takes the matching getter's text, built with the
 * application context. On error all four fields show the token given at construction instead.
 */
package app.ui.callbacks;

import android.content.Context;

import com.talvolia.activities.IdentityHumanActivity;
import com.talvolia.datamodel.BWPersonalInfo;

import app.service.FleetService;

public class PersonalInfoCallback implements FleetService.PersonalInfoListener {

    private final IdentityHumanActivity identityActivity;
    private final String identityToken;

    public PersonalInfoCallback(IdentityHumanActivity identityActivity, String identityToken) {
        this.identityActivity = identityActivity;
        this.identityToken = identityToken;
    }

    @Override
    public void onPersonalInfoLoaded(BWPersonalInfo personalInfo) {
        Context appContext = identityActivity.getApplicationContext();
        identityActivity.titleFragment.updateText(personalInfo.getTitleOrNa(appContext));
        identityActivity.firstNameFragment.updateText(personalInfo.getFirstNameOrNa(appContext));
        identityActivity.lastNameFragment.updateText(personalInfo.getLastNameOrNa(appContext));
        identityActivity.usernameFragment.updateText(personalInfo.getUsernameOrNa(appContext));
    }

    @Override
    public void onPersonalInfoError(String errorMessage) {
        // The error message is not displayed; only the stored token is.
        identityActivity.titleFragment.updateText(identityToken);
        identityActivity.firstNameFragment.updateText(identityToken);
        identityActivity.lastNameFragment.updateText(identityToken);
        identityActivity.usernameFragment.updateText(identityToken);
    }
}
