/*
 * Turns click broadcasts from profile info rows into edit dialogs or editor screens. The click id
 * in the intent's extras encodes which row was tapped. Ids 0 to 2 are top-level text fields, 10000
 * adds a phone and 10001 to 19999 edit one, 20000 adds an address and 20001 to 29999 edit one. Ids
 * from 30000 up to 999999 pick an organization plus its job title or one of its custom fields.
 * Field edits open a DialogUtils dialog whose callback applies the value, while phone and address
 * edits start an activity for result with request codes 19870 and 19871.
 */
package app.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import androidx.fragment.app.FragmentActivity;

import app.common.DialogUtils;
import app.parcel.AddressParcel;
import app.parcels.PhoneParcel;
import com.talvolia.activities.AddAddressActivity;
import com.talvolia.activities.AddPhoneActivity;
import com.talvolia.datamodel.BWAddress;
import com.talvolia.datamodel.BWOrgField;
import com.talvolia.datamodel.BWOrgFieldBoolean;
import com.talvolia.datamodel.BWOrgFieldDate;
import com.talvolia.datamodel.BWOrgFieldNumber;
import com.talvolia.datamodel.BWOrgFieldText;
import com.talvolia.datamodel.BWOrgFieldTextEnum;
import com.talvolia.datamodel.BWOrgProfile;
import com.talvolia.datamodel.BWOrganization;
import com.talvolia.datamodel.BWPhone;
import com.talvolia.fragments.InfoItemTextFragment;
import com.talvolia.fragments.ProfileFragment;

import gov.ca.dmv.testbuddy.R;

import java.util.TimeZone;

public class ProfileClickReceiver extends BroadcastReceiver {

    private final ProfileFragment fragment;

    public ProfileClickReceiver(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) return;

        // A Bundle returns 0 for an absent int key, so a broadcast without a click id is handled
        // like the first text field.
        int clickId = intent.getExtras().getInt("InfoItemTextFragmentExtraClickId");
        ProfileFragment _this;
        String _keyStr;
        // Each of these ids becomes its key as the decimal string, so 1 gives "1". That key is
        // used to read the current value and is passed to the callback.
        if (clickId > -1 && clickId <= 2) {
            switch (clickId) {
                // This field has no editable check, unlike cases 1 and 2, so it opens even when
                // the profile cannot be edited.
                case 0: {
                    _this = this.fragment;
                    _keyStr = String.valueOf(clickId);
                    Context ctx = _this.getContext();
                    // The dialog needs both a context and an activity; a detached fragment ignores
                    // the click.
                    if (ctx != null) {
                        FragmentActivity activity = _this.getActivity();
                        if (activity != null) {
                            Resources resources = _this.getResources();
                            String currentValue = _this.getFieldValue(_keyStr);
                            DialogUtils.showTextInputDialog(activity, resources.getString(R.string.Title), currentValue,
                                    new ProfileUpdateCallback(_this, _keyStr, currentValue, ctx));
                        }
                    }
                    break;
                }
                case 1: {
                    _this = this.fragment;
                    _keyStr = String.valueOf(clickId);
                    // Name fields can only be edited when the profile allows it
                    if (_this.editable) {
                        Context ctx = _this.getContext();
                        if (ctx != null) {
                            FragmentActivity activity = _this.getActivity();
                            if (activity != null) {
                                Resources resources = _this.getResources();
                                String currentValue = _this.getFieldValue(_keyStr);
                                // Each text field gets its own callback class, built from the same
                                // key, the pre-edit value and the context.
                                DialogUtils.showTextInputDialog(activity, resources.getString(R.string.first_name), currentValue,
                                        new ProfileUpdateCallback2(_this, _keyStr, currentValue, ctx));
                            }
                        }
                    }
                    break;
                }
                case 2: {
                    _this = this.fragment;
                    _keyStr = String.valueOf(clickId);
                    if (_this.editable) {
                        Context ctx = _this.getContext();
                        if (ctx != null) {
                            FragmentActivity activity = _this.getActivity();
                            if (activity != null) {
                                Resources resources = _this.getResources();
                                String currentValue = _this.getFieldValue(_keyStr);
                                DialogUtils.showTextInputDialog(activity, resources.getString(R.string.last_name), currentValue,
                                        new IdentityUpdateCallback(_this, _keyStr, currentValue, ctx));
                            }
                        }
                    }
                    break;
                }
            }
        } else if (clickId == 10000) {
            _this = this.fragment;
            Activity activity = _this.getActivity();
            if (activity != null) {
                // Id 10000 is the add-phone row: AddPhoneActivity opens with no phone to update
                // and slides in from the right.
                _this.startActivityForResult(new Intent(activity, AddPhoneActivity.class), 19870);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
            }
        } else if (clickId > 10000 && clickId < 20000) {
            _this = this.fragment;
            // Existing phones are numbered from 10001, so the list index is the id minus 10001:
            // 10003 gives index 2.
            int idx = clickId - 10000 - 1;
            final String keyStr;
            keyStr = String.valueOf(clickId);
            BWPhone phone = (BWPhone)_this.profileData.getPhones().get(idx);
            Activity activity = _this.getActivity();
            if (activity != null) {
                Intent intent2 = new Intent(activity, AddPhoneActivity.class);
                // The phone to edit is sent as a PhoneParcel under KEY_PHONE_TO_UPDATE, and adding
                // and editing share request code 19870.
                intent2.putExtra("KEY_PHONE_TO_UPDATE", new PhoneParcel(phone));
                _this.startActivityForResult(intent2, 19870);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
            }

        } else if (clickId == 20000) {
            _this = this.fragment;
            Activity activity = _this.getActivity();

            if (activity != null) {
                // Id 20000 adds an address, using request code 19871 for both adding and editing.
                _this.startActivityForResult(new Intent(activity, AddAddressActivity.class), 19871);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
            }
        } else if (clickId >= 20000 && clickId < 30000) {
            _this = this.fragment;
            // The exact-20000 branch above comes first, so this range receives only 20001 to
            // 29999: 20001 gives address index 0. Unlike the phone path, this one needs a context
            // before it reads the address list.
            int idx = clickId - 20000 - 1;
            final String keyStr;
            keyStr = String.valueOf(clickId);
            if (_this.getContext() != null) {
                BWAddress address = (BWAddress)_this.profileData.getAddresses().get(idx);
                Activity activity = _this.getActivity();

                if (activity != null) {
                    Intent intent2 = new Intent(activity, AddAddressActivity.class);
                    intent2.putExtra("KEY_ADDRESS_TO_UPDATE", new AddressParcel(address));
                    _this.startActivityForResult(intent2, 19871);
                    activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                }
            }

        } else if (clickId >= 30000 && clickId < 1000000) {
            // Organization ids pack two indexes. Each organization spans 10000 ids starting at
            // 30000, and the remainder mod 10000 picks the row. For example, 40003 gives
            // organization (40003 − 30000) / 10000 = 1 and row 3.
            int idx1 = (clickId - 30000) / 10000;
            final int idx2 = clickId % 10000;
            final BWOrganization org = (BWOrganization)this.fragment.organizations.get(idx1);
            // Row 0 is the organization's job title; it opens only when the profile data has a
            // profile for that organization's id.
            if (idx2 == 0) {
                _this = this.fragment;
                _keyStr = String.valueOf(clickId);
                Context ctx = _this.getContext();
                if (ctx != null) {
                    FragmentActivity activity = _this.getActivity();
                    if (activity != null) {
                        Resources resources = ctx.getResources();
                        BWOrgProfile profile = (BWOrgProfile)_this.profileData.getProfile(org.getId());
                        if (profile != null) {
                            String jobTitle = profile.getJobTitleOrEmpty(ctx);
                            String title = resources.getString(R.string.Job_title);
                            DialogUtils.showTextInputDialog(activity, title, jobTitle,
                                    new JobTitleUpdateCallback(_this, _keyStr, org, jobTitle, ctx));
                        }
                    }
                }
            } else {
                _this = this.fragment;
                // Rows from 1 upward map to the organization's fields at row minus 1, so row 3
                // gives field 2.
                final int idx3 = idx2 - 1;
                _keyStr = String.valueOf(clickId);
                Context ctx = _this.getContext();
                if (ctx != null) {
                    final FragmentActivity activity = _this.getActivity();
                    if (activity != null) {
                        final com.talvolia.datamodel.BWOrgField field = (BWOrgField)_this.profileData.getFields(org.getId()).get(idx3);
                        boolean bChecked;
                        InfoItemTextFragment infoFragment;

                        // The field type picks the editor. Boolean and enum fields use popups
                        // anchored to the tapped row's text, while date, number and text fields
                        // use dialogs. A type outside these five cases opens nothing.
                        switch(field.getType()) {
                            case _boolean_:
                                final com.talvolia.datamodel.BWOrgFieldBoolean orgFieldBoolean = (BWOrgFieldBoolean)field;
                                // The row's fragment is found in the child fragment manager under
                                // its click-id tag, so the popup anchors to the tapped row.
                                infoFragment = (InfoItemTextFragment)_this.getChildFragmentManager().findFragmentByTag(_keyStr);
                                bChecked = orgFieldBoolean.getCurrentValue();
                                DialogUtils.showYesNoPopup(activity, infoFragment.getVisibleTextView(), bChecked,
                                        new BoolFieldUpdateCallback(_this, _keyStr, orgFieldBoolean, bChecked, ctx));
                                break;
                            case _date_:
                                com.talvolia.datamodel.BWOrgFieldDate orgFieldDate = (BWOrgFieldDate)field;
                                final long dateMillis = orgFieldDate.getCurrentValue();
                                // The date picker gets an empty title, the stored millis and the
                                // device's default time zone; the listener also keeps the original
                                // millis.
                                DialogUtils.showDateTimePicker(activity, "", dateMillis, TimeZone.getDefault(),
                                        new DateFieldSaveListener(_this, _keyStr, orgFieldDate, ctx, dateMillis));
                                break;
                            case _number_:
                                final com.talvolia.datamodel.BWOrgFieldNumber orgFieldNumber = (BWOrgFieldNumber)field;
                                final Double dblObj = orgFieldNumber.getCurrentValue();
                                // The dialog starts from the value cast to int, which drops any
                                // fraction (3.9 shows as 3), while the listener keeps the
                                // unrounded value.
                                DialogUtils.showIntegerInputDialog(activity, orgFieldNumber.getTitle(), (int) orgFieldNumber.getCurrentValue(),
                                        new NumberFieldSaveListener(_this, _keyStr, orgFieldNumber, dblObj, ctx));
                                break;
                            case _text_:
                                final com.talvolia.datamodel.BWOrgFieldText orgFieldText = (BWOrgFieldText)field;
                                String dialogText = orgFieldText.getCurrentValue();
                                DialogUtils.showTextInputDialog(activity, orgFieldText.getTitle(), dialogText,
                                        new ProfileValueListener(_this, _keyStr, orgFieldText, dialogText, ctx));

                                break;
                            case _text_enum_:
                                final com.talvolia.datamodel.BWOrgFieldTextEnum orgFieldEnum = (BWOrgFieldTextEnum)field;
                                infoFragment = (InfoItemTextFragment)_this.getChildFragmentManager().findFragmentByTag(_keyStr);
                                String enumTitle = orgFieldEnum.getCurrentValue();
                                // The popup lists the field's allowed values, with the current one
                                // passed in as the selection.
                                DialogUtils.showListPopup(activity, infoFragment.getVisibleTextView(), enumTitle, orgFieldEnum.getValues(),
                                        new EnumProfileValueListener(_this, _keyStr, orgFieldEnum, enumTitle, ctx));
                                break;
                        }
                    }
                }
            }
        }
    }
}
