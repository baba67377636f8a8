/*
 * Shows one team score page built entirely from fragment arguments: a title, a main score, two sub
 * scores and a rank, all in one typeface. Left and right arrows appear only when their argument
 * flags are set. Taps on the arrows go to the host context, tagged with the listenerId argument,
 * but only when that context implements StatusListener2.
 */
package app.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.common.StatusListener2;
import app.common.TypefaceCache;
import app.service.ServiceFactory;

import gov.ca.dmv.testbuddy.R;

public class TeamScoreFragment extends BaseFragment {
    /**
     * Null when the host context does not implement StatusListener2; both arrow handlers check for
     * null before using it.
     */
    public StatusListener2 listener;

    @Override
    public void setupView(ServiceFactory serviceFactory, View rootView) {
        //fonts
        Typeface lato = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Regular.ttf");



        //Arrow button
        boolean hasLeftArrow = getArguments().getBoolean("hasLeftArrow", false);
        // A missing flag defaults to false, so each arrow stays hidden unless asked for. A missing
        // listenerId comes back as 0, which is Bundle.getInt's default.
        boolean hasRightArrow = getArguments().getBoolean("hasRightArrow", false);
        final int listenerId = getArguments().getInt("listenerId");

        //Left arrow button
        ImageView leftArrow =  (ImageView)rootView.findViewById(R.id.image_view_left_arrow);
        // INVISIBLE rather than GONE keeps the arrow's space in the layout.
        leftArrow.setVisibility(hasLeftArrow? View.VISIBLE: View.INVISIBLE);
        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    // The left arrow reports onStateChanged and the right arrow onProgress, both
                    // with the same listenerId. The host can therefore tell one page from another
                    // only by that id.
                    listener.onStateChanged(listenerId);
                }
            }
        });

        //Right arrow button
        ImageView rightArrow =  (ImageView)rootView.findViewById(R.id.image_view_right_arrow);
        rightArrow.setVisibility(hasRightArrow? View.VISIBLE: View.INVISIBLE);
        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) listener.onProgress(listenerId);
            }
        });

        // A missing key gives null here, and setText(null) below shows an empty text rather than
        // failing.
        String fragmentTitle = getArguments().getString("fragmentTitleKey");
        String scoreMainTitle = getArguments().getString("scoreMainTitleKey");
        String scoreMainText = getArguments().getString("scoreMainTextKey");
        String scoreSub1Title = getArguments().getString("scoreSub1TitleKey");
        String scoreSub1Text = getArguments().getString("scoreSub1TextKey");
        String scoreSub2Title = getArguments().getString("scoreSub2TitleKey");
        String scoreSub2Text = getArguments().getString("scoreSub2TextKey");
        String rankText = getArguments().getString("rankTextKey");


        //Texts
        TextView teamNameText = (TextView) rootView.findViewById(R.id.team_name_text);
        // The eight texts are filled the same way: each gets the shared typeface and then its
        // argument string.
        teamNameText.setTypeface(lato);
        teamNameText.setText(fragmentTitle);

        TextView teamSub1Title = (TextView) rootView.findViewById(R.id.team_score_sub1_title);
        teamSub1Title.setTypeface(lato);
        teamSub1Title.setText(scoreSub1Title);

        TextView teamSub1Text = (TextView) rootView.findViewById(R.id.team_score_sub1_text);
        teamSub1Text.setTypeface(lato);
        teamSub1Text.setText(scoreSub1Text);

        TextView teamMainTitle = (TextView) rootView.findViewById(R.id.team_score_main_title);
        teamMainTitle.setTypeface(lato);
        teamMainTitle.setText(scoreMainTitle);

        TextView teamMainText = (TextView) rootView.findViewById(R.id.team_score_main_text);
        teamMainText.setTypeface(lato);
        teamMainText.setText(scoreMainText);

        TextView teamSub2Title = (TextView) rootView.findViewById(R.id.team_score_sub2_title);
        teamSub2Title.setTypeface(lato);
        teamSub2Title.setText(scoreSub2Title);

        TextView teamSub2Text = (TextView) rootView.findViewById(R.id.team_score_sub2_text);
        teamSub2Text.setTypeface(lato);
        teamSub2Text.setText(scoreSub2Text);

        TextView teamRankText = (TextView) rootView.findViewById(R.id.team_rank_text);
        teamRankText.setTypeface(lato);
        teamRankText.setText(rankText);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try{
            // A host that does not implement StatusListener2 is allowed; the failed cast just
            // leaves listener null, and the arrows do nothing when tapped.
            listener = (StatusListener2)context;
        }
        catch(ClassCastException e)
        {
            listener = null;
        }

    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_score_team;
    }
}
