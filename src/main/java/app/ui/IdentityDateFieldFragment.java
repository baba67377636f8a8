/*
 * Shows one date-valued identity field as a bold name, the formatted date, and a bullet that is
 * green when the field is valid and red otherwise. setupView loads the id, timestamp, name and
 * required flag from the arguments. Tapping the row opens a DatePickerDialog whose result reaches
 * a shared callback through EndOfDayDateSetListener. That callback updates the text, hasValue,
 * timestampValue and the bullet. A field is valid when it has a value or is not required.
 */
package app.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import app.common.CancelListener;
import app.common.DialogUtils;
import app.common.EndOfDayDateSetListener;
import app.common.TypefaceCache;
import app.service.ServiceFactory;

import gov.ca.dmv.testbuddy.R;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.TimeZone;

public class IdentityDateFieldFragment extends IdentityFieldFragment {
    /**
     * A timestamp of 0 means no date is stored.
     */
    public static final int NO_VALUE = 0;

    public boolean hasValue = false;
    public TextView valueView;
    public ImageView bulletImage;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_identity_field_date;
    }

    @Override
    public void setupView(ServiceFactory serviceFactory, final View rootView) {
        Bundle args = getArguments();
        // Without arguments nothing is bound, so valueView and bulletImage stay null and no click
        // listener is set.
        if (args == null) {
            return;
        }
        // Retrieve data
        identityId = args.getInt("KeyIdentifier", 0);
        timestampValue = args.getLong("KeyTimestampValue", 0L);
        name = args.getString("KeyName", ""); // NOTE: if not exist, fallback to empty string, better than null
        required = args.getBoolean("KeyRequired", false);

        Typeface faceRegular = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Regular.ttf");
        Typeface faceBold = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Bold.ttf");

        // Set field name
        TextView nameView = rootView.findViewById(R.id.id_text_view);
        nameView.setTypeface(faceBold);
        nameView.setText(name);

        bulletImage = rootView.findViewById(R.id.id_image_view_bullet);

        valueView = rootView.findViewById(R.id.id_text_view_value);
        valueView.setTypeface(faceRegular);

        // A stored timestamp is shown with an abbreviated month, the day and the year. A 0
        // timestamp leaves the text empty and hasValue false.
        if (timestampValue != NO_VALUE) {
            String dateString = DateUtils.formatDateTime(getContext(), timestampValue,
                    DateUtils.FORMAT_SHOW_DATE |
                            DateUtils.FORMAT_SHOW_YEAR |
                            DateUtils.FORMAT_ABBREV_MONTH);

            valueView.setText(dateString);
            hasValue = true;
        }

        updateBullet();

        rootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                final FragmentActivity activity = getActivity();

                long initValueOfDate = 0;
                // The picker opens on the stored date, or on the current time when the stored
                // value is 0 or negative.
                if (timestampValue > 0) {
                    initValueOfDate = timestampValue;
                } else {
                    initValueOfDate = Calendar.getInstance().getTimeInMillis();
                }

                TimeZone orgTZ = TimeZone.getDefault();
                DialogUtils.DateTimeCallback callback = new DialogUtils.DateTimeCallback() {

                    @Override
                    public void onDateTimeSelected(boolean canceled, long date) {
                        // The result is dropped if the row is no longer shown, so views that have
                        // left the screen are not updated. A canceled pick keeps the current
                        // value.
                        if (!rootView.isShown()) {
                            return;
                        }
                        if (canceled) {
                            return;
                        }

                        String dateString = DateUtils.formatDateTime(getContext(), date,
                                DateUtils.FORMAT_SHOW_DATE |
                                        DateUtils.FORMAT_SHOW_YEAR |
                                        DateUtils.FORMAT_ABBREV_MONTH);
                        valueView.setText(dateString);

                        hasValue = true;
                        timestampValue = date;
                        updateBullet();
                    }
                };

                final Calendar cal = Calendar.getInstance();
                // The same zone seeds the Calendar that gives the picker its start day and is
                // passed to the listener, so the initial day and the returned date are read in one
                // zone.
                TimeZone timezone = orgTZ;
                if (timezone == null) {
                    timezone = TimeZone.getDefault();
                }
                cal.setTimeZone(timezone);

                // Set initial screen date
                if (initValueOfDate != 0) {
                    cal.setTimeInMillis(initValueOfDate);
                }


                DatePickerDialog datePickerDialog = new DatePickerDialog(activity, new EndOfDayDateSetListener(
                        new WeakReference<FragmentActivity>(activity), timezone, callback), cal.get(Calendar.YEAR),
                        cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.setMessage("");
                // The same callback handles cancel, and any call flagged as canceled is ignored
                // there.
                datePickerDialog.setOnCancelListener(new CancelListener(callback));
                datePickerDialog.show();
            }

        });
    }

    @Override
    public boolean isValid() {
        // A required field is valid only after a date has been loaded or picked.
        return hasValue || !required;
    }

    public final void updateBullet() {
        // Uses the same rule as isValid. When the fragment is detached the bullet is left
        // unchanged until the next call.
        boolean f = hasValue || !required;
        Context context = getContext();
        if (context == null) {
            return;
        }
        Drawable dr = ContextCompat.getDrawable(context, f ? R.drawable.bullet_green : R.drawable.bullet_red);
        bulletImage.setImageDrawable(dr);
        bulletImage.requestLayout();
    }
}
