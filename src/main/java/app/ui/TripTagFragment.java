/*
 * Lets the user label a trip with one of five travel modes. setupView binds five buttons, reads
 * the trip id and current tag from the arguments, turns the tag string into selectedTag, and wires
 * each button to submitTag with a matching enum value and server name. submitTag highlights the
 * choice at once, shows a progress dialog and sends the tag to the trip service with an
 * ActionCallback that carries the chosen enum. highlightTag disables the chosen button and tints
 * it with the accent color, and enables and grays the other four. onResume reapplies selectedTag
 * once the icon ids have been set.
 */
package app.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import app.common.DrawableTintUtils;
import app.common.TypefaceCache;
import app.service.ServiceFactory;

import androidx.core.content.ContextCompat;

import gov.ca.dmv.testbuddy.R;

public class TripTagFragment extends BaseFragment {

    /**
     * The enum values are not tied to server strings; the mapping lives in the switch in setupView
     * and in the strings passed to submitTag.
     */
    public enum TripTag {
        TAG_DRIVER,
        TAG_OTHER,
        TAG_PASSENGER,
        TAG_PUBLIC_TRANSPORTATION,
        TAG_WATER
    }

    /**
     * DRIVER until the arguments say otherwise; submitTag itself does not change it.
     */
    public TripTag selectedTag = TripTag.TAG_DRIVER;

    public Button driverButton;
    public Button otherButton;
    public Button passengerButton;
    public Button publicTransportButton;
    public Button waterButton;

    /**
     * Icon resource ids stay 0 until setupView reaches the button setup, and onResume uses
     * driverIconRes to tell whether that happened.
     */
    public int driverIconRes;
    public int otherIconRes;
    public int passengerIconRes;
    public int publicTransportIconRes;
    public int waterIconRes;

    /**
     * The enum and tag name must name the same mode, as in TAG_WATER with "WATER": the enum drives
     * the local highlight and the string is what is sent to the server.
     */
    public static void submitTag(final TripTagFragment tagFragment, final String tripId, TripTag tag, final String tagName) {
        // The highlight is applied before the request is sent, so the choice shows at once while
        // the progress dialog is up.
        tagFragment.highlightTag(tag);
        tagFragment.showProgressDialog();

        tagFragment.getTripService().tagTrip(tripId, tagName, new ActionCallback(tagFragment, tag));
    }

    @Override
    public void setupView(final ServiceFactory serviceFactory, View view) {
        driverButton = (Button) view.findViewById(R.id.button_11);
        passengerButton = (Button) view.findViewById(R.id.button_12);
        publicTransportButton = (Button) view.findViewById(R.id.button_21);
        waterButton = (Button) view.findViewById(R.id.button_22);
        otherButton = (Button) view.findViewById(R.id.button_31);

        // apply font
        Typeface regularTypeface = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Regular.ttf");

        driverButton.setTypeface(regularTypeface);
        passengerButton.setTypeface(regularTypeface);
        publicTransportButton.setTypeface(regularTypeface);
        waterButton.setTypeface(regularTypeface);
        otherButton.setTypeface(regularTypeface);

        // init
        Bundle args = getArguments();
        // Without arguments or a trip id the buttons get their font but no text, icons or
        // listeners, and the icon ids stay 0, so onResume does not highlight.
        if (args == null) {
            return;
        }
        final String tripId = args.getString("KeyTripUuid");
        String tripTag = args.getString("KeyTripTag");

        if (tripId == null) {
            return;
        }

        // A missing tag is treated the same as "DRIVER".
        if (tripTag == null) {
            tripTag = "DRIVER";
        }

        // update selected tag based on passed tag
        switch (tripTag) {
            case "DRIVER":
                selectedTag = TripTag.TAG_DRIVER;
                break;
            case "PASSENGER":
                selectedTag = TripTag.TAG_PASSENGER;
                break;
            case "PUBLIC_TRANSPORT":
                selectedTag = TripTag.TAG_PUBLIC_TRANSPORTATION;
                break;
            case "WATER":
                selectedTag = TripTag.TAG_WATER;
                break;
            case "OTHER":
                selectedTag = TripTag.TAG_OTHER;
                break;
            default:
                // assign driver for default case
                selectedTag = TripTag.TAG_DRIVER;
        }

        // Driver Button
        driverButton.setText(getResources().getString(R.string.tagDriver));
        // Each icon id is stored so highlightTag can tint the right drawable; setupView itself
        // does not highlight, and onResume does so afterwards.
        driverIconRes = R.drawable.trip_tag_driver;

        driverButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each button sends its own enum value and server string; the other four listeners
                // follow the same pattern.
                submitTag(TripTagFragment.this, tripId, TripTag.TAG_DRIVER, "DRIVER");
            }
        });

        // Passenger Button
        passengerButton.setText(getResources().getString(R.string.tagPassenger));
        passengerIconRes = R.drawable.trip_tag_passenger;

        passengerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                submitTag(TripTagFragment.this, tripId, TripTag.TAG_PASSENGER, "PASSENGER");
            }
        });

        // Public Transportation Button
        publicTransportButton.setText(getResources().getString(R.string.tagPublicTransportation));
        publicTransportIconRes = R.drawable.trip_tag_public_transportation;

        publicTransportButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                submitTag(TripTagFragment.this, tripId, TripTag.TAG_PUBLIC_TRANSPORTATION, "PUBLIC_TRANSPORT");
            }
        });

        // Water Button
        waterButton.setText(getResources().getString(R.string.tagWater));
        waterIconRes = R.drawable.trip_tag_water;

        waterButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                submitTag(TripTagFragment.this, tripId, TripTag.TAG_WATER, "WATER");
            }
        });

        // Other Button
        otherButton.setText(getResources().getString(R.string.tagOther));
        otherIconRes = R.drawable.trip_tag_other;

        otherButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                submitTag(TripTagFragment.this, tripId, TripTag.TAG_OTHER, "OTHER");
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Highlighting is skipped until setupView has filled in the icon ids, so a screen set up
        // without arguments is not tinted with resource id 0.
        if (driverIconRes != 0) {
            highlightTag(selectedTag);
        }
    }

    /**
     * Marks the chosen tag: the button is disabled so the same tag cannot be sent again, and both
     * its text and icon take the accent color. It returns without change when the fragment has no
     * context.
     */
    public final void disableTagButton(final Button button, final int iconResId) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        int tintColor = getButtonStyler().accent1Color;
        button.setEnabled(false);
        button.setTextColor(tintColor);
        Drawable drawable = ContextCompat.getDrawable(context, iconResId);
        drawable = DrawableTintUtils.tintDrawable(drawable, tintColor);
        // The tinted icon is placed above the button text, and any other compound drawables are
        // cleared.
        button.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        button.setBackgroundColor(ContextCompat.getColor(context, R.color.clear));
    }

    /**
     * Restores a tag the user can still choose: the button is clickable and its text and icon are
     * gray. It returns without change when the fragment has no context.
     */
    public final void enableTagButton(Button button, int iconResId) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        int tintColor = getButtonStyler().grayColor;
        button.setEnabled(true);
        button.setTextColor(tintColor);
        Drawable drawable = ContextCompat.getDrawable(context, iconResId);
        drawable = DrawableTintUtils.tintDrawable(drawable, tintColor);
        button.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        button.setBackgroundColor(ContextCompat.getColor(context, R.color.clear));
    }

    public final void highlightTag(TripTag tripTag) {

        // Each case sets all five buttons, exactly one disabled, so any earlier highlight is fully
        // replaced whatever tag was shown before.
        switch (tripTag) {
            case TAG_DRIVER: {
                disableTagButton(driverButton, driverIconRes);
                enableTagButton(otherButton, otherIconRes);
                enableTagButton(passengerButton, passengerIconRes);
                enableTagButton(publicTransportButton, publicTransportIconRes);
                enableTagButton(waterButton, waterIconRes);
                break;
            }
            case TAG_OTHER: {
                enableTagButton(driverButton, driverIconRes);
                disableTagButton(otherButton, otherIconRes);
                enableTagButton(passengerButton, passengerIconRes);
                enableTagButton(publicTransportButton, publicTransportIconRes);
                enableTagButton(waterButton, waterIconRes);
                break;
            }
            case TAG_PASSENGER: {
                enableTagButton(driverButton, driverIconRes);
                enableTagButton(otherButton, otherIconRes);
                disableTagButton(passengerButton, passengerIconRes);
                enableTagButton(publicTransportButton, publicTransportIconRes);
                enableTagButton(waterButton, waterIconRes);
                break;
            }
            case TAG_PUBLIC_TRANSPORTATION: {
                enableTagButton(driverButton, driverIconRes);
                enableTagButton(otherButton, otherIconRes);
                enableTagButton(passengerButton, passengerIconRes);
                disableTagButton(publicTransportButton, publicTransportIconRes);
                enableTagButton(waterButton, waterIconRes);
                break;
            }
            case TAG_WATER: {
                enableTagButton(driverButton, driverIconRes);
                enableTagButton(otherButton, otherIconRes);
                enableTagButton(passengerButton, passengerIconRes);
                enableTagButton(publicTransportButton, publicTransportIconRes);
                disableTagButton(waterButton, waterIconRes);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_tag;
    }

}
