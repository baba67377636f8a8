/*
 * Fills the header row of the weekly score table in bold Lato. The row has a fixed week label from
 * resources, three column titles taken from the fragment arguments and an empty coach column. Each
 * title that is missing from the arguments shows as an empty string instead of null.
 */
package app.ui;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import app.common.TypefaceCache;
import app.service.ServiceFactory;
import gov.ca.dmv.testbuddy.R;

public class WeekHeaderFragment extends BaseFragment {

    @Override
    public void setupView(ServiceFactory services, View parentView) {

        final Typeface lato_bold = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Bold.ttf");
        TextView weekTextView = (TextView) parentView.findViewById(R.id.textview_week);
        weekTextView.setTypeface(lato_bold);
        // The week label comes from string resources, so it is the same for every header and needs
        // no argument.
        weekTextView.setText(getString(R.string.Week));

        String mainTitle = getArguments().getString("KEY_SCORE_MAIN_TITLE");
        TextView mainTextView = (TextView) parentView.findViewById(R.id.textview_score_main);
        mainTextView.setTypeface(lato_bold);
        // The null check lets callers leave out any column title and still get a blank cell.
        mainTextView.setText(mainTitle == null ? "" : mainTitle);

        String sub1Title = getArguments().getString("KEY_SCORE_SUB1_TITLE");
        TextView sub1TextView = (TextView) parentView.findViewById(R.id.textview_score_sub1);
        sub1TextView.setTypeface(lato_bold);
        sub1TextView.setText(sub1Title == null ? "" : sub1Title);

        String sub2Title = getArguments().getString("KEY_SCORE_SUB2_TITLE");
        TextView sub2TextView = (TextView) parentView.findViewById(R.id.textview_score_sub2);
        sub2TextView.setTypeface(lato_bold);
        sub2TextView.setText(sub2Title == null ? "" : sub2Title);

        TextView coachTextView = (TextView) parentView.findViewById(R.id.textview_coach);
        coachTextView.setTypeface(lato_bold);
        // The coach cell is set to blank, so any placeholder text from the layout does not show in
        // the header.
        coachTextView.setText("");
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_weekly_score_header;
    }
}
