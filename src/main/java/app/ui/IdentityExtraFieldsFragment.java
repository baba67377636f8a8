/*
 * Builds and submits a form of extra identity fields. setupView reads the page of field configs
 * from the AccountManager. For each config with a schema of date or string type, it adds a field
 * fragment tagged with the config id, followed by a divider, and pre-fills the field from earlier
 * saved values in preferences. The next button looks each field up again by that tag, stops at the
 * first missing or invalid one, and collects non-empty values. It then sends them in a
 * PutIdentityExtraFieldsRequest; success dismisses the progress dialog and goes back, and failure
 * shows an error dialog.
 */
package app.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.talvolia.datamodel.IdentityConfig;
import com.talvolia.datamodel.IdentityExtraField;
import com.talvolia.datamodel.JsonSchema;
import com.talvolia.datamodel.PageIdentityConfig;
import com.talvolia.datamodel.PageIdentityExtraField;
import com.talvolia.network.tl.body.PutIdentityExtraFieldsRequest;

import gov.ca.dmv.testbuddy.R;

import java.util.ArrayList;

import app.common.Dialogs;
import app.common.TypefaceCache;
import app.service.AccountManager;
import app.service.AuthService;
import app.service.ExtraFieldsSaveCallback;
import app.service.ServiceFactory;
import app.service.ThemeApplier;
import app.ui.callbacks.BaseTTActivity;
import util.JsonUtils;
import androidx.core.content.ContextCompat;
import prefs.PreferenceStore;

public class IdentityExtraFieldsFragment extends BaseFragment {
    /**
     * Set from the KeyDisplayFromLaunch argument; when true the title is shown and the next button
     * gets landing styling instead of the normal style.
     */
    public boolean displayFromLaunch = false;
    public Button nextButton;

    /**
     * Timestamp value meaning no date was chosen; date fields holding it are left out of the
     * request.
     */
    public static final int NO_VALUE = 0;

    @Override
    public int getLayoutResId() {
        return R.layout.identity_extra_fields_layout;
    }

    @Override
    public void setupView(ServiceFactory sf, final View root) {
        Bundle arguments = getArguments();
        if(arguments != null) {
            // Stays false when there are no arguments or the key is absent.
            displayFromLaunch = arguments.getBoolean("KeyDisplayFromLaunch", false);
        }

        ImageView image = root.findViewById(R.id.logo);
        ThemeApplier us = getButtonStyler();
         image.setImageDrawable(us.logo);

        Typeface typeface = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Regular.ttf");
        TextView title = root.findViewById(R.id.text_view_title);
        title.setTypeface(typeface);
        title.setTextColor(ContextCompat.getColor(requireContext(), R.color.dark_gray));
        title.setVisibility(displayFromLaunch ? View.VISIBLE: View.GONE);
        final AccountManager accountManager = getIdentityService();
        // A null config builds no field fragments; the next button then shows only the form error.
        PageIdentityConfig config = accountManager.getIdentityConfig();
        if(config != null) {
            FragmentManager fm = getChildFragmentManager();
            // All field and divider fragments go into one transaction committed after the loop, so
            // they are added together in config order.
            androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
            for(IdentityConfig c: config.getResults()) {
                JsonSchema s = c.getSchema();
                // Configs without a schema get no fragment, and the click handler skips them the
                // same way, which keeps the two loops in step.
                if(s == null) {
                    continue;
                }
                // Only date and string types add a fragment. A schema of any other type leaves its
                // tag unused, and the click handler then finds no fragment for it and marks the
                // form invalid.
                switch(s.getDataType()) {
                    case typeDate:
                    {
                        int id = c.getId();
                        String name = c.getName();
                        // value already saved for this field, if any
                        long timestampValue = 0L;
                        // The saved JSON is parsed again for each field; when the parse yields
                        // null, the timestamp stays 0.
                        PageIdentityExtraField savedFields = (PageIdentityExtraField) JsonUtils.fromJson(
                                ((PreferenceStore) accountManager.prefs).preferences.getString("keyIdentityExtraFields", null),
                                PageIdentityExtraField.class);
                        if(savedFields != null) {
                            for(IdentityExtraField field: savedFields.getResults()) {
                                // Takes the first saved entry whose config id matches. For
                                // example, saved entries for ids 4 and 7 give the field with id 7
                                // the second entry's timestamp.
                                if(field.getIdentityFieldConfigId() == c.getId()) {
                                    timestampValue = field.getTimeStampValue();
                                    break;
                                }
                            }
                        }
                        boolean required = c.isRequired();
                        // The child receives its id, saved timestamp, label and required flag only
                        // through this argument bundle.
                        Fragment f = new IdentityDateFieldFragment();
                        Bundle b = new Bundle();
                        b.putInt("KeyIdentifier", id);
                        b.putLong("KeyTimestampValue", timestampValue);
                        b.putString("KeyName", name);
                        b.putBoolean("KeyRequired", required);
                        f.setArguments(b);
                        // The tag is the config id as a string, so id 12 gives tag "12"; the click
                        // handler uses it to find this fragment again.
                        ft.add(R.id.linear_layout_container, f, String.valueOf(c.getId()));
                        // Dividers are added without a tag, so findFragmentByTag never returns
                        // them.
                        Fragment f2 = new DividerFragment();
                        ft.add(R.id.linear_layout_container, f2);
                    }
                    break;
                    case typeString:
                    {
                        int id = c.getId();
                        String name = c.getName();
                        // value already saved for this field, if any
                        String value = "";
                        PageIdentityExtraField savedFields = (PageIdentityExtraField) JsonUtils.fromJson(
                                ((PreferenceStore) accountManager.prefs).preferences.getString("keyIdentityExtraFields", null),
                                PageIdentityExtraField.class);
                        // If nothing is saved for this field, the value stays the empty string set
                        // above.
                        if(savedFields != null) {
                            for(IdentityExtraField field: savedFields.getResults()) {
                                if(field.getIdentityFieldConfigId() == c.getId()) {
                                    value = field.getStringValue();
                                    break;
                                }
                            }
                        }
                        boolean required = c.isRequired();
                        // The pattern and length limits come straight from the schema and go to
                        // the child unchanged.
                        String regex = c.getSchema().getPattern();
                        int minLength = c.getSchema().getMinLength();
                        int maxLength = c.getSchema().getMaxLength();
                        Fragment f = new IdentityStringFieldFragment();
                        Bundle b = new Bundle();
                        b.putInt("KeyIdentifier", id);
                        b.putString("KeyStringValue", value);
                        b.putString("KeyName", name);
                        b.putBoolean("KeyRequired", required);
                        b.putString("KeyRegex", regex);
                        b.putInt("KeyMinLength", minLength);
                        b.putInt("KeyMaxLength", maxLength);
                        f.setArguments(b);
                        ft.add(R.id.linear_layout_container, f, String.valueOf(c.getId()));
                        Fragment f2 = new DividerFragment();
                        ft.add(R.id.linear_layout_container, f2);
                    }
                        break;
                }
            }
            // The fragments are attached when the transaction runs, not at the moment of this
            // call.
            ft.commit();
        }

        nextButton = root.findViewById(R.id.button_next);
        nextButton.setTypeface(typeface);
        if(displayFromLaunch) {
            us.styleLandingButton(nextButton);
        }
        else {
            us.styleButton(nextButton);
        }
        // Copied into a final local so that the anonymous click listener can capture it.
        final PageIdentityConfig capturedConfig = config;
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no config there is nothing to validate or send, so the click shows the form
                // error.
                if(capturedConfig == null) {
                    String message = getString(R.string.extra_info_form_error);
                    Dialogs.showOkDialog(getActivity(), getResources().getString(R.string.error), message, null);
                    return;
                }
                boolean valid = true;
                ArrayList<IdentityExtraField> extraFields = new ArrayList<IdentityExtraField>();
                for(IdentityConfig c: capturedConfig.getResults()) {
                    JsonSchema s = c.getSchema();
                    if(s == null) {
                        continue;
                    }
                    String tag = String.valueOf(c.getId());
                    // Finds the field by the tag set in setupView; the cast expects every tagged
                    // child to be an IdentityFieldFragment.
                    IdentityFieldFragment fieldFragment = (IdentityFieldFragment) getChildFragmentManager().findFragmentByTag(tag);
                    // The first missing or invalid field stops the loop, and the values gathered
                    // so far are never sent.
                    if(fieldFragment == null || !fieldFragment.isValid()) {
                        valid = false;
                        break;
                    }
                    // Both instanceof checks run, but a fragment is only one of the two kinds, so
                    // each field adds at most one entry.
                    if(fieldFragment instanceof IdentityDateFieldFragment) {
                        Long timestampValue = fieldFragment.timestampValue;
                        // Compares the unboxed timestamp with 0: an untouched date field holding 0
                        // is omitted, while 5000 is sent.
                        if(timestampValue != NO_VALUE) {
                            extraFields.add(new IdentityExtraField(fieldFragment.identityId, timestampValue));
                        }
                    }
                    if(fieldFragment instanceof IdentityStringFieldFragment) {
                        String stringValue = fieldFragment.stringValue;
                        // Only null is omitted; an empty string is still sent as a value.
                        if(stringValue != null) {
                            extraFields.add(new IdentityExtraField(fieldFragment.identityId, stringValue));
                        }
                    }
                }
                if(!valid) {
                    String message = getString(R.string.extra_info_form_error);
                    Dialogs.showOkDialog(getActivity(), getResources().getString(R.string.error), message, null);
                }
                else {
                    // Looked up again at click time; if the fragment has detached by then this is
                    // null, and the click does nothing after validation.
                    final AccountManager accountManager = getIdentityService();
                    if(accountManager  != null) {
                        // Both outcomes go through runOnUi, which drops them if the fragment has
                        // lost its activity by the time the response arrives.
                        AccountManager.ConfigFetchListener listener = new AccountManager.ConfigFetchListener() {
                            @Override
                            public void onSuccess() {
                                runOnUi(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Closes any progress dialog, then leaves the form by
                                        // going back in the hosting BaseTTActivity.
                                        dismissProgressDialog();
                                        ((BaseTTActivity)getActivity()).onBackPressed();
                                    }
                                });
                            }

                            @Override
                            public void onError(String s) {
                                runOnUi(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissProgressDialog();
                                        String message = getString(R.string.something_went_wrong);
                                        Dialogs.showOkDialog(getActivity(), getResources().getString(R.string.error), message, null);
                                    }
                                });
                            }
                        };
                        AuthService client = accountManager.client;
                        // The request and its callback share one extraFields list, so the callback
                        // holds exactly the values that were sent.
                        ExtraFieldsSaveCallback callback = new ExtraFieldsSaveCallback(accountManager, extraFields, listener);
                        PutIdentityExtraFieldsRequest request = new PutIdentityExtraFieldsRequest(extraFields);
                        // The request goes out through the auth service's API client, and the
                        // listener is reached only through the callback.
                        client.apiClient.putIdentityExtraFields(request, callback);
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
