/*
 * Placeholder trip card: shows the themed logo, gives three text lines the same regular font, and
 * fills only the first line from the keyLineOneText argument.
 */
package app.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.common.TypefaceCache;
import app.service.ServiceFactory;

import gov.ca.dmv.testbuddy.R;

public class TripCardPlaceholderFragment extends BaseFragment {
    @Override
    public int getLayoutResId() {
        return R.layout.tt_fragment_trip_card_place_holder;
    }

    @Override
    public void setupView(ServiceFactory serviceFactory, View view) {
        Typeface latoRegular = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Regular.ttf");

        ImageView logoImage = (ImageView) view.findViewById(R.id.logo);
        logoImage.setImageDrawable(getButtonStyler().logo);

        TextView keyLineOneTextView = (TextView) view.findViewById(R.id.text_view_1);
        keyLineOneTextView.setTypeface(latoRegular);

        TextView keyLineTwoTextView = (TextView) view.findViewById(R.id.text_view_2);
        keyLineTwoTextView.setTypeface(latoRegular);

        TextView keyLineThreeTextView = (TextView) view.findViewById(R.id.text_view_3);
        keyLineThreeTextView.setTypeface(latoRegular);

        // getArguments is used without a null check, so the fragment needs an arguments bundle; a
        // missing key only gives null text.
        Bundle args = getArguments();

        // The second and third lines keep whatever text the layout defines.
        keyLineOneTextView.setText(args.getString("keyLineOneText"));
    }
}
