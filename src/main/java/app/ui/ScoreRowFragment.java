/*
 * Renders one weekly score row from its fragment arguments. The row shows a week label and three
 * score cells, each with its own text and background color, all in the regular Lato face. Tapping
 * anywhere on the row reports the row's click id to the host. The host is used as the listener in
 * onAttach when it implements AccountPickListener; otherwise taps are ignored.
 */
package app.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import app.common.AccountPickListener;
import app.common.TypefaceCache;
import app.service.ServiceFactory;
import gov.ca.dmv.testbuddy.R;

public class ScoreRowFragment extends BaseFragment {

    /**
     * Filled in onAttach; it stays null when the host is not an AccountPickListener.
     */
    public AccountPickListener listener = null;

    @Override
    public void setupView(ServiceFactory services, View view) {

        final Typeface typeface = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Regular.ttf");

        // An absent int argument reads as 0, so a missing click id reports 0. Likewise, a missing
        // color key gives color 0, a fully transparent background.
        final int clickId = getArguments().getInt("KEY_CLICK_ID");
        final String week = getArguments().getString("KEY_WEEK");

        final String main = getArguments().getString("KEY_MAIN");
        final int mainColor = getArguments().getInt("KEY_MAIN_COLOR");

        final String subOne = getArguments().getString("KEY_SUB1");
        final int sub1Color = getArguments().getInt("KEY_SUB1_COLOR");

        final String subTwo = getArguments().getString("KEY_SUB2");
        final int sub2Color = getArguments().getInt("KEY_SUB2_COLOR");

        final TextView weekView = (TextView) view.findViewById(R.id.textview_week);
        weekView.setTypeface(typeface);
        weekView.setText(week);

        final TextView mainView = (TextView) view.findViewById(R.id.textview_score_main);
        mainView.setTypeface(typeface);
        // Each cell's color applies to its background only; the text color comes from the layout.
        mainView.setBackgroundColor(mainColor);
        mainView.setText(main);

        final TextView subOne1 = (TextView) view.findViewById(R.id.textview_score_sub1);
        subOne1.setTypeface(typeface);
        subOne1.setBackgroundColor(sub1Color);
        subOne1.setText(subOne);

        final TextView subTwoView = (TextView) view.findViewById(R.id.textview_score_sub2);
        subTwoView.setTypeface(typeface);
        subTwoView.setBackgroundColor(sub2Color);
        subTwoView.setText(subTwo);

        // The whole row view is the click target, so a tap on any cell or on the week label
        // reports the same id.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemSelected(clickId);
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host of another type throws the cast error, and the catch turns that into a null
            // listener.
            listener = (AccountPickListener) context;
        } catch (ClassCastException ex) {
            listener = null;
        }

    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_weekly_score_row;
    }

}
