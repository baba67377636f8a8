/*
 * Shows one score row read from the arguments bundle: a name, the score text on a background of
 * the given color, and an optional comment. The comment view is taken out of the layout when the
 * comment is null or empty.
 */
package app.ui;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import app.common.TypefaceCache;
import app.service.ServiceFactory;
import gov.ca.dmv.testbuddy.R;

public class WeekScoreDetailFragment
    extends BaseFragment
{
    @Override
    public void setupView(ServiceFactory services, View view)
    {
        final Typeface tfRegular = TypefaceCache.getTypeface(getActivity(),"fonts/Lato-Regular.ttf");

        // getArguments() is used without a null check, so the fragment must be given a bundle with
        // these keys.
        String _key_score_name = getArguments().getString("KEY_SCORE_NAME");
        String _key_my_score = getArguments().getString("KEY_MY_SCORE");
        String _key_my_comment = getArguments().getString("KEY_MY_COMMENT");
        // A missing KEY_MY_COLOR gives 0, which as an ARGB color is fully transparent.
        int _key_my_color = getArguments().getInt("KEY_MY_COLOR");

        TextView tvScoreName = (TextView)view.findViewById(R.id.textview_score_name);
        tvScoreName.setTypeface(tfRegular);
        tvScoreName.setText(_key_score_name);

        TextView tvScore = (TextView)view.findViewById(R.id.textview_my_score);
        tvScore.setTypeface(tfRegular);
        tvScore.setBackgroundColor(_key_my_color);
        tvScore.setText(_key_my_score);

        TextView tvComment = (TextView)view.findViewById(R.id.textview_comment);
        tvComment.setTypeface(tfRegular);
        // GONE rather than INVISIBLE, so a row without a comment takes up no space for it.
        if (_key_my_comment==null || _key_my_comment.isEmpty()){
            tvComment.setVisibility(View.GONE);
        }else{
           tvComment.setVisibility(View.VISIBLE);
           tvComment.setText(_key_my_comment);
        }

    }

    @Override
    public int getLayoutResId()
    {
        return R.layout.fragment_week_score_detail_row;
    }

}
