/*
 * Draws the profile as child fragments in one transaction. setIdentity takes the identity and the
 * service's organizations, then showRows removes the old rows and adds one row per value, with
 * each row tagged by its click id. fieldValues keeps each row's raw value under that same key for
 * getFieldValue, while the screen shows a not-available label for empty values. The static helpers
 * let other code mark a row as saving and then put the saved value in. When a phone or address
 * editor returns OK, the identity is fetched again and all rows are rebuilt.
 */
package com.talvolia.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mivaren.context.FleetManager;
import com.mivaren.context.IdentityHuman;
import com.mivaren.context.QueryHandler;
import com.talvolia.datamodel.BWAddress;
import com.talvolia.datamodel.BWHumanIdentity;
import com.talvolia.datamodel.BWOrgField;
import com.talvolia.datamodel.BWOrgFieldBoolean;
import com.talvolia.datamodel.BWOrgFieldDate;
import com.talvolia.datamodel.BWOrgFieldNumber;
import com.talvolia.datamodel.BWOrgFieldText;
import com.talvolia.datamodel.BWOrgFieldTextEnum;
import com.talvolia.datamodel.BWOrgProfile;
import com.talvolia.datamodel.BWOrganization;
import com.talvolia.datamodel.BWPhone;

import app.service.FleetService;
import app.service.ServiceFactory;
import app.ui.BaseFragment;
import app.ui.ProfileClickReceiver;
import app.ui.SectionHeaderFragment;

import gov.ca.dmv.testbuddy.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's profile as rows: title, first and last name, phones (10000 adds, 10001.. edit),
 * addresses (20000 adds, 20001.. edit), and per organization (blocks of 10000 from 30000) the job
 * title and the organization's fields. Each row's tag is its click id, and ProfileClickReceiver
 * opens the editor for a clicked row.
 */
public class ProfileFragment extends BaseFragment {

    /**
     * Read again when the identity reloads, so the name rows keep the same editability.
     */
    public boolean editable;
    /**
     * setIdentity always gives this and userIdentity the same object.
     */
    public BWHumanIdentity profileData;
    public BWHumanIdentity userIdentity;
    /**
     * The order matters: an organization's index picks its block of click ids, so reordering the
     * list changes which ids its rows carry.
     */
    public List<BWOrganization> organizations = new ArrayList<>();

    /**
     * Holds the raw value per row key, with "" standing for null. It is cleared and refilled by
     * every showRows.
     */
    private final Map<String, String> fieldValues = new HashMap<>();
    /**
     * Non-null only between onResume and onPause.
     */
    private ProfileClickReceiver clickReceiver;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_profile;
    }

    /**
     * Draws only when an identity was set before the view existed. Otherwise setIdentity draws
     * once it is called with a view present.
     */
    @Override
    public void setupView(ServiceFactory services, View rootView) {
        if (profileData != null) {
            showRows();
        }
    }

    /**
     * Row clicks are heard only while this screen is in front, since the phone and address
     * editors send the same action.
     */
    @Override
    public void onResume() {
        super.onResume();
        // A new receiver is made on each resume and dropped in onPause, so a click is never
        // handled by two receivers.
        clickReceiver = new ProfileClickReceiver(this);
        LocalBroadcastManager.getInstance(requireContext())
                .registerReceiver(clickReceiver, new IntentFilter("InfoItemTextFragmentAction"));
    }

    @Override
    public void onPause() {
        // Skips when nothing was registered or the fragment has no context.
        if (clickReceiver != null && getContext() != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(clickReceiver);
            clickReceiver = null;
        }
        super.onPause();
    }

    /**
     * Organizations come from the same service that getProfileService returns.
     */
    public FleetService getOrganizationService() {
        return getProfileService();
    }

    /**
     * Shows the identity; editable allows editing the first and last name.
     */
    public void setIdentity(BWHumanIdentity identity, boolean editable) {
        this.editable = editable;
        profileData = identity;
        userIdentity = identity;
        // Without a service the list is empty, and the screen shows no organization sections.
        FleetService service = getOrganizationService();
        organizations = service == null ? new ArrayList<BWOrganization>() : service.getOrganizations();
        // Without a view nothing is drawn now, and setupView draws later from profileData.
        if (getView() != null) {
            showRows();
        }
    }

    /**
     * The value the row with this key holds, "" when none.
     */
    public String getFieldValue(String key) {
        // Only keys filled by addRow or showValue have entries, so phone and address rows return
        // "". For example, key "1" returns the first name.
        String value = fieldValues.get(key);
        return value == null ? "" : value;
    }

    private void showRows() {
        Context context = getContext();
        // Returns early when detached or before any identity was set, leaving the old rows in
        // place.
        if (context == null || profileData == null) {
            return;
        }
        Resources resources = getResources();
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Removes every child fragment, section headers included, so a redraw does not stack rows
        // twice. The adds below go into the same transaction after these removals.
        for (Fragment old : fragmentManager.getFragments()) {
            ft.remove(old);
        }
        // Cleared together with the rows, so keys from a removed organization or field do not stay
        // behind.
        fieldValues.clear();

        // The title row always uses the pen style. The name rows follow editable.
        addRow(ft, resources.getString(R.string.Title), profileData.getTitle(), 0, InfoItemTextFragment.ItemStyle._pen_);
        InfoItemTextFragment.ItemStyle nameStyle = editable ? InfoItemTextFragment.ItemStyle._pen_ : InfoItemTextFragment.ItemStyle._none_;
        addRow(ft, resources.getString(R.string.first_name), profileData.getFirstName(), 1, nameStyle);
        addRow(ft, resources.getString(R.string.last_name), profileData.getLastName(), 2, nameStyle);

        List<BWPhone> phones = profileData.getPhones();
        ft.add(R.id.profile_list_view, SectionHeaderFragment.newInstance(resources.getString(R.string.Phone)));
        // Phone rows are added directly rather than through addRow, so they have no fieldValues
        // entry. Phone i gets id 10001 + i, so the third phone is 10003.
        for (int i = 0; i < phones.size(); i++) {
            BWPhone phone = phones.get(i);
            ft.add(R.id.profile_list_view, InfoItemTextFragment.create(phone.getPhoneTitleMultilineString(i, phones.size(), context),
                    phone.getPhoneOrEmpty(context), 10001 + i, InfoItemTextFragment.ItemStyle._arrow_), String.valueOf(10001 + i));
        }
        // The add row uses 10000, one below the first phone.
        ft.add(R.id.profile_list_view, InfoItemTextFragment.create(resources.getString(R.string.AddPhone), "", 10000,
                InfoItemTextFragment.ItemStyle._button_), "10000");

        List<BWAddress> addresses = profileData.getAddresses();
        ft.add(R.id.profile_list_view, SectionHeaderFragment.newInstance(resources.getString(R.string.Address)));
        // Addresses follow the same scheme: address i gets 20001 + i, and the add row gets 20000.
        for (int i = 0; i < addresses.size(); i++) {
            BWAddress address = addresses.get(i);
            ft.add(R.id.profile_list_view, InfoItemTextFragment.create(address.getAddressTitleMultilineString(i, addresses.size(), context),
                    address.getAddressMultilineString(context), 20001 + i, InfoItemTextFragment.ItemStyle._arrow_), String.valueOf(20001 + i));
        }
        ft.add(R.id.profile_list_view, InfoItemTextFragment.create(resources.getString(R.string.AddAddress), "", 20000,
                InfoItemTextFragment.ItemStyle._button_), "20000");

        for (int i = 0; i < organizations.size(); i++) {
            BWOrganization org = organizations.get(i);
            // Each organization gets 10000 ids. For i = 1 the base is 40000: the job title uses
            // 40000 and field n uses 40000 + n + 1, so the first field is 40001. Ids stay inside
            // the block only while an organization has fewer than 10000 fields.
            int base = 30000 + i * 10000;
            ft.add(R.id.profile_list_view, SectionHeaderFragment.newInstance(org.getName()));
            BWOrgProfile profile = profileData.getProfile(org.getId());
            // Without a profile for this organization there is no job title row, but its fields
            // are still shown.
            if (profile != null) {
                addRow(ft, resources.getString(R.string.Job_title), profile.getJobTitleOrEmpty(context), base, InfoItemTextFragment.ItemStyle._pen_);
            }
            List<BWOrgField> fields = profileData.getFields(org.organization());
            for (int n = 0; n < fields.size(); n++) {
                BWOrgField field = fields.get(n);
                addRow(ft, field.getTitle(), valueText(context, field), base + n + 1, InfoItemTextFragment.ItemStyle._pen_);
            }
        }
        // commit() schedules the transaction rather than running it at once, so the new rows are
        // found by tag only after it runs.
        ft.commit();
    }

    private void addRow(FragmentTransaction ft, String title, String value, int clickId, InfoItemTextFragment.ItemStyle style) {
        String key = String.valueOf(clickId);
        // Stores the raw value while the row shows displayText. An empty value is kept as "" here
        // but reads as the not-available label on screen.
        fieldValues.put(key, value == null ? "" : value);
        ft.add(R.id.profile_list_view, InfoItemTextFragment.create(title, displayText(value), clickId, style), key);
    }

    private String displayText(String value) {
        // Null and "" both show the not-available string.
        return value == null || value.isEmpty() ? getString(R.string.NA) : value;
    }

    /**
     * The shown text of a field's value: yes or no, a date, a number or the text.
     */
    private static String valueText(Context context, BWOrgField field) {
        // The types are checked in this order. A field of none of these types shows "", and a
        // boolean shows the yes or no string.
        if (field instanceof BWOrgFieldBoolean) {
            return context.getString(((BWOrgFieldBoolean) field).getCurrentValue() ? R.string.yes : R.string.no);
        } else if (field instanceof BWOrgFieldDate) {
            return BWOrgFieldDate.getValueString(context, ((BWOrgFieldDate) field).getCurrentValue());
        } else if (field instanceof BWOrgFieldNumber) {
            // String.valueOf applies no locale formatting.
            return String.valueOf(((BWOrgFieldNumber) field).getCurrentValue());
        } else if (field instanceof BWOrgFieldText) {
            // A text value may be null. addRow then stores "" and the row shows the not-available
            // label.
            return ((BWOrgFieldText) field).getCurrentValue();
        } else if (field instanceof BWOrgFieldTextEnum) {
            return ((BWOrgFieldTextEnum) field).getCurrentValue();
        }
        return "";
    }

    private InfoItemTextFragment row(String key) {
        // Returns null for a key never added, or before the commit has run. Section headers carry
        // no tag and are never found here.
        return (InfoItemTextFragment) getChildFragmentManager().findFragmentByTag(key);
    }

    /** The row shows that its value is being saved. */
    private void showUpdating(String key) {
        // A missing row is ignored, so a call with an unknown key does nothing.
        InfoItemTextFragment row = row(key);
        if (row != null) {
            row.showLoadingState();
        }
    }

    /** The row holds and shows the value, and is ready again. */
    private void showValue(String value, String key) {
        // The value is stored even when the row is missing, so getFieldValue still returns it
        // after a redraw.
        fieldValues.put(key, value == null ? "" : value);
        InfoItemTextFragment row = row(key);
        if (row != null) {
            row.updateText(displayText(value));
            row.showReadyState();
        }
    }

    /**
     * This and the next five helpers all do the same thing: they only mark the row as updating.
     */
    public static void markPending(ProfileFragment fragment, String key) {
        fragment.showUpdating(key);
    }

    public static void showFieldUpdating(ProfileFragment fragment, String key) {
        fragment.showUpdating(key);
    }

    public static void showFieldLoading(ProfileFragment fragment, String key) {
        fragment.showUpdating(key);
    }

    public static void showSaving(ProfileFragment fragment, String key) {
        fragment.showUpdating(key);
    }

    public static void beginUpdate(ProfileFragment fragment, String key) {
        fragment.showUpdating(key);
    }

    public static void setPendingValue(ProfileFragment fragment, String key) {
        fragment.showUpdating(key);
    }

    /**
     * This and the next five helpers all store and show the value. Note the argument order is
     * value, then key.
     */
    public static void saveValue(ProfileFragment fragment, String value, String key) {
        fragment.showValue(value, key);
    }

    public static void showFieldValue(ProfileFragment fragment, String value, String key) {
        fragment.showValue(value, key);
    }

    public static void setFieldValue(ProfileFragment fragment, String value, String key) {
        fragment.showValue(value, key);
    }

    public static void updateValueText(ProfileFragment fragment, String value, String key) {
        fragment.showValue(value, key);
    }

    public static void finishUpdate(ProfileFragment fragment, String value, String key) {
        fragment.showValue(value, key);
    }

    public static void saveIdentityField(ProfileFragment fragment, String value, String key) {
        fragment.showValue(value, key);
    }

    /**
     * A saved phone (19870) or address (19871) reloads the identity and shows it again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or an editor that did not return OK, leaves the screen
        // unchanged.
        if ((requestCode != 19870 && requestCode != 19871) || resultCode != Activity.RESULT_OK) {
            return;
        }
        // The identity is fetched for the ids of the organizations currently shown.
        ArrayList<Integer> orgIds = new ArrayList<>();
        for (BWOrganization organization : organizations) {
            orgIds.add(organization.getId());
        }
        // runOnUi below moves the redraw onto the UI path, since the handler's thread is not
        // assumed.
        FleetManager.GetMyIdentity(orgIds, new QueryHandler<ArrayList<IdentityHuman>>() {
            @Override
            public void Result(final ArrayList<IdentityHuman> result) {
                // Only the first identity of the result is used. A null or empty result leaves the
                // screen as it was.
                if (result == null || result.isEmpty()) {
                    return;
                }
                final BWHumanIdentity identity = new BWHumanIdentity(result.get(0));
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        // Keeps the current editable value, and setIdentity fetches the
                        // organizations again.
                        setIdentity(identity, editable);
                    }
                });
            }

            // A failed reload is ignored and the old rows stay.
            @Override
            public void OnFail(int code, String message) {
            }
        });
    }
}
