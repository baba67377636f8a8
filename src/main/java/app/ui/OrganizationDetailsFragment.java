/*
 * Shows one organization's name and contact details, read from an OrganizationParcel in the
 * arguments, and offers a leave button. setupView sets fonts, wires up and hides the button, and
 * unpacks the organization. It then fills the text views, with links on the phone and email, and
 * finally shows the button if the client config allows it. A click passes the organization to the
 * host's OrganizationCallback, which onAttach takes from the context.
 */
package app.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talvolia.datamodel.BWClientConfig;
import com.talvolia.datamodel.BWOrganization;

import app.common.OrganizationCallback;
import app.common.TypefaceCache;
import app.parcel.OrganizationParcel;
import app.service.AccountManager;
import app.service.ServiceFactory;
import app.service.ThemeApplier;
import util.StringUtils;
import gov.ca.dmv.testbuddy.R;

public class OrganizationDetailsFragment
    extends BaseFragment
{
    @Override
    public void setupView(final ServiceFactory services, final View view)
    {
        final ThemeApplier applier = getButtonStyler();
        final Typeface tfRegular = TypefaceCache.getTypeface(getActivity(),"fonts/Lato-Regular.ttf");
        final Typeface tfBold = TypefaceCache.getTypeface(getActivity(),"fonts/Lato-Bold.ttf");

        ((TextView)view.findViewById(R.id.organization_title)).setTypeface(tfRegular);
        ((TextView)view.findViewById(R.id.contact_name_title)).setTypeface(tfRegular);
        ((TextView)view.findViewById(R.id.contact_phone_title)).setTypeface(tfRegular);
        ((TextView)view.findViewById(R.id.contact_email_title)).setTypeface(tfRegular);

        Button mLeaveButton = (Button) view.findViewById(R.id.leave_button);
        mLeaveButton.setTypeface(tfRegular);
        applier.styleButton(mLeaveButton);
        mLeaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both checks are needed: the organization may be missing from the arguments, and
                // the host may not implement OrganizationCallback.
                if (organization != null ) {
                    if (listener != null) {
                        listener.onOrganizationSelected(organization);
                    }
                }
            }
        });
        // The button stays hidden until the client config check at the end decides. The early
        // return below, taken when there is no organization, leaves it hidden.
        mLeaveButton.setVisibility(View.GONE);

        Bundle args = getArguments();
        if (args != null)
        {
            OrganizationParcel holder = args.getParcelable("keyOrg");
            if(holder != null)
            {
                organization = (BWOrganization) holder.value;
            }
        }
        // With no organization, the detail views keep their layout defaults and the leave button
        // stays gone.
        if (organization == null) return;

        TextView organizationTV = (TextView) view.findViewById(R.id.organization);
        organizationTV.setTypeface(tfBold);
        // Each contact value goes through valueOrDefault with an empty-string fallback before it
        // reaches its view.
        organizationTV.setText(StringUtils.valueOrDefault(organization.getName(),""));

        TextView contactNameTV = (TextView) view.findViewById(R.id.contact_name);
        contactNameTV.setTypeface(tfRegular);
        contactNameTV.setText(StringUtils.valueOrDefault(organization.getContactName(),""));

        TextView contactPhoneTV = (TextView) view.findViewById(R.id.contact_phone);
        contactPhoneTV.setTypeface(tfRegular);
        contactPhoneTV.setText(StringUtils.valueOrDefault(organization.getContactPhone(), ""));
        // Phone numbers get a tel: link using Android's standard phone match and transform
        // filters, so a tap dials the number with the formatting characters removed.
        Linkify.addLinks(contactPhoneTV, Patterns.PHONE, "tel:", Linkify.sPhoneNumberMatchFilter, Linkify.sPhoneNumberTransformFilter);

        TextView contactEmailTV = (TextView) view.findViewById(R.id.contact_email);
        contactEmailTV.setTypeface(tfRegular);
        // The auto-link mask is set before setText because TextView applies auto-linking when the
        // text is set.
        contactEmailTV.setAutoLinkMask(Linkify.EMAIL_ADDRESSES);
        contactEmailTV.setText(StringUtils.valueOrDefault(organization.getContactEmail(), ""));
        contactEmailTV.setLinksClickable(true);

        AccountManager identityService = getIdentityService();
        int org_id = organization.getId();
        BWClientConfig config = identityService.getClientConfig();
        // A missing client config shows the button; otherwise showLeaveFleet decides for this
        // organization id.
        boolean ml = config == null || config.showLeaveFleet(org_id);
        mLeaveButton.setVisibility(ml ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getLayoutResId()
    {
        return R.layout.fragment_org_details;
    }

    public OrganizationDetailsFragment()
    {
        listener = null;
    }

    public OrganizationCallback listener;
    public BWOrganization organization;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        try
        {
            // A host that does not implement OrganizationCallback gives a null listener, and the
            // leave button then does nothing.
            listener = (OrganizationCallback)context;
        }
        catch (ClassCastException e)
        {
            listener = null;
        }
    }
}
