/*
 * Requests an identity through FleetManager.GetMyIdentity for every organization the fleet service
 * holds and shows the result in an embedded ProfileFragment, switching among three view states:
 * loading, error and profile. setupView wires the error view, enters the loading state and sends
 * the request, whose result goes to a PersonalInfoCallback built on this fragment. Without a fleet
 * service it goes straight to the error state.
 */
package app.ui;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talvolia.datamodel.BWHumanIdentity;
import com.talvolia.datamodel.BWOrganization;
import com.talvolia.fragments.ProfileFragment;
import com.mivaren.context.FleetManager;

import app.common.TypefaceCache;
import app.service.HumanIdentityHandler;
import app.service.FleetService;
import app.service.ServiceFactory;
import app.service.ThemeApplier;

import gov.ca.dmv.testbuddy.R;

import java.util.ArrayList;

public class ProfileRequestFragment extends BaseFragment {

    public LinearLayout errorLayout;
    public ProgressBar loadingIndicator;
    public ProfileFragment profileFragment;

    static public final int NO_ERROR = 0;

    @Override
    public void setupView(ServiceFactory svc, View rootView) {

        ThemeApplier style = getButtonStyler();

        // The profile fragment is a child declared in the layout; every state method hides or
        // shows it, so it must be found here first.
        profileFragment = (ProfileFragment) getChildFragmentManager().findFragmentById(R.id.profile_fragment);

        errorLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_error);

        // The error text uses the regular Lato face, whatever the variable's name.
        Typeface typeBold = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Regular.ttf");

        ImageView imageView = (ImageView) rootView.findViewById(R.id.image_view_error);
        imageView.setImageDrawable(style.logo);

        TextView textView = (TextView) rootView.findViewById(R.id.text_view_error);
        textView.setTypeface(typeBold);
        textView.setText(getResources().getString(R.string.error));

        loadingIndicator = rootView.findViewById(R.id.av_loading_indicator);

        final FleetService organizationService = getProfileService();

        // The loading state comes first, so the profile stays hidden while the identity request
        // runs.
        showLoading();

        if (organizationService != null) {
            PersonalInfoCallback callback = new PersonalInfoCallback(this);
            ArrayList<BWOrganization> organizations = organizationService.getOrganizations();
            ArrayList<Integer> orgIds = new ArrayList<>();
            // Organization ids are boxed into a list; with no organizations the request goes out
            // with an empty list.
            for (BWOrganization organization : organizations) {
                orgIds.add(Integer.valueOf(organization.getId()));
            }
            // HumanIdentityHandler pairs the fleet service with the PersonalInfoCallback and
            // serves as the handler for the request.
            FleetManager.GetMyIdentity(orgIds, new HumanIdentityHandler(organizationService, callback));
        } else {
            showErrorView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Each of the three state methods sets the profile fragment and the two views together, so
     * afterward exactly one of error view, profile or loading indicator is visible.
     */
    public final void showErrorView() {
        FragmentManager transaction = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = transaction.beginTransaction();
        fragmentTransaction.hide(profileFragment);
        fragmentTransaction.commit();

        errorLayout.setVisibility(View.VISIBLE);
        loadingIndicator.setVisibility(View.GONE);
    }

    public final void showProfile(BWHumanIdentity hIdentity) {
        // The identity is set before the fragment is shown.
        profileFragment.setIdentity(hIdentity, true);
        FragmentManager transaction = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = transaction.beginTransaction();
        fragmentTransaction.show(profileFragment);
        fragmentTransaction.commit();

        errorLayout.setVisibility(View.GONE);
        loadingIndicator.setVisibility(View.GONE);
    }

    public final void showLoading() {
        FragmentManager transaction = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = transaction.beginTransaction();
        fragmentTransaction.hide(profileFragment);
        fragmentTransaction.commit();

        errorLayout.setVisibility(View.GONE);
        loadingIndicator.setVisibility(View.VISIBLE);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_profile_request;
    }
}
