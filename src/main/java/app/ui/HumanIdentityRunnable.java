/*
 * Holds a profile-request fragment and a BWHumanIdentity. When run, it passes the identity to the
 * fragment's showProfile, so the display can be posted to whichever thread runs it.
 */
package app.ui;

import com.talvolia.datamodel.BWHumanIdentity;

public class HumanIdentityRunnable implements Runnable {
    public final ProfileRequestFragment fragment;
    public final BWHumanIdentity identity;

    public HumanIdentityRunnable(ProfileRequestFragment fragment, BWHumanIdentity identity) {
        this.fragment = fragment;
        this.identity = identity;
    }

    @Override
    public void run() {
        ProfileRequestFragment profileRequestFragment = this.fragment;
        BWHumanIdentity userIdentity = this.identity;
        int i = ProfileRequestFragment.NO_ERROR;
        profileRequestFragment.showProfile(userIdentity);
    }
}
