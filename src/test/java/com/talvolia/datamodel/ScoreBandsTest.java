/*
 * Checks the colour and comment each weekly score gets by band. For default scoring it walks
 * scores down from 80 to 0. For the inverted type it checks four totals and confirms the distance
 * row stays neutral. Expected values are read from the app's colour and string resources, so the
 * test follows the resources rather than fixed values.
 */
package com.talvolia.datamodel;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import gov.ca.dmv.testbuddy.R;

/**
 * The colour and comment bands of the weekly scores: default scoring rises with the score,
 * Lafarge scoring is inverted and leaves the distance row neutral.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScoreBandsTest {

    /**
     * The Robolectric application, used to resolve colour and string resources.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private BWScorePersonalDefault defaultWeek(int total) {
        // Only the total is set; every other score is 0.
        return new BWScorePersonalDefault(BWScoreReportType.DEFAULT, "2026-W50", total, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
    }

    private int color(int id) {
        // Turns a colour resource id into its colour, the form getScoreColor returns.
        return ContextCompat.getColor(context, id);
    }

    @Test
    public void defaultBandsRiseWithTheScore() {
        int total = BWScorePersonalDefault.ScoreTypeDefault.TOTAL.ordinal();
        // The pairs mark the band edges: 80 is the top band, 79 to 70 band 5, 60 band 4, 50 band
        // 3, 40 band 2, 39 down to 1 band 1, and 0 band 0.
        int[] scores = {80, 79, 70, 60, 50, 40, 39, 1, 0};
        int[] colors = {R.color.score_color_6, R.color.score_color_5, R.color.score_color_5, R.color.score_color_4,
                R.color.score_color_3, R.color.score_color_2, R.color.score_color_1, R.color.score_color_1, R.color.score_color_0};
        int[] texts = {R.string.score_text_6, R.string.score_text_5, R.string.score_text_5, R.string.score_text_4,
                R.string.score_text_3, R.string.score_text_2, R.string.score_text_1, R.string.score_text_1, R.string.score_text_0};
        for (int i = 0; i < scores.length; i++) {
            BWScorePersonalDefault week = defaultWeek(scores[i]);
            assertEquals("colour of " + scores[i], color(colors[i]), week.getScoreColor(context, total));
            assertEquals("comment of " + scores[i], context.getString(texts[i]), week.getScoreComment(context, total));
        }
        // The comment reads as the colour shows: a red score is poor, a green one excellent.
        assertEquals("Very poor driving", defaultWeek(38).getScoreComment(context, total));
        assertEquals("Excellent driving!", defaultWeek(80).getScoreComment(context, total));
    }

    @Test
    public void lafargeBandsAreInvertedAndDistanceIsNeutral() {
        int total = BWScorePersonalLafarge.ScoreTypeLafarge.TOTAL.ordinal();
        int distance = BWScorePersonalLafarge.ScoreTypeLafarge.DISTANCE.ordinal();
        // Lower is better here: 20 gets the best colour and 90 and 95 the worst non-zero one,
        // while the comments run from band 4 down to 1, so comment and colour bands differ.
        float[] scores = {20f, 50f, 90f, 95f};
        int[] colors = {R.color.score_color_6, R.color.score_color_4, R.color.score_color_1, R.color.score_color_1};
        int[] texts = {R.string.score_text_4, R.string.score_text_3, R.string.score_text_2, R.string.score_text_1};
        for (int i = 0; i < scores.length; i++) {
            BWScorePersonalLafarge week = new BWScorePersonalLafarge(BWScoreReportType.LAFARGE, "2026-W50", "cat",
                    5000f, scores[i], 0f, 0f, 0f, 0f);
            assertEquals("colour of " + scores[i], color(colors[i]), week.getScoreColor(context, total));
            assertEquals("comment of " + scores[i], context.getString(texts[i]), week.getScoreComment(context, total));
            // Whatever the total, the 5000 distance always gets the band-0 colour and an empty
            // comment.
            assertEquals(color(R.color.score_color_0), week.getScoreColor(context, distance));
            assertEquals("", week.getScoreComment(context, distance));
        }
    }
}
