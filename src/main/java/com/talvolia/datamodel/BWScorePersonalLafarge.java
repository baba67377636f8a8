/*
 * Holds one person's weekly scores for the Lafarge report as float values plus a total distance in
 * meters. Shared display code reads them by ScoreTypeLafarge ordinal. The DISTANCE entry is stored
 * with the scores but handled apart: it gets a fixed color, an empty comment and a formatted
 * distance instead of a two-decimal number. For the other entries, color and comment come from
 * getScoreValue through thresholds where lower values map to higher-numbered resources, the
 * reverse of the default variant.
 */
package com.talvolia.datamodel;

import android.content.Context;

import androidx.core.content.ContextCompat;

import gov.ca.dmv.testbuddy.R;

import app.service.Units;

public class BWScorePersonalLafarge extends BWScorePersonal {

    /**
     * Ordinals are the score indexes, so the main and sub index getters return TOTAL 1, BRAKE 2
     * and ACC 3. DISTANCE sits at 0 and is counted in ScoreCount.
     */
    public enum ScoreTypeLafarge {
        DISTANCE, TOTAL, BRAKE, ACC, SPEED, FATIGUE
    }

    private static final int ScoreCount = ScoreTypeLafarge.values().length;


    private float total, braking, acceleration, timeOfSpeed, fatigue, totalDistanceMeters;
    private String scoreRawWeek, tripCategoryId;

    public BWScorePersonalLafarge(
    		BWScoreReportType reportType, String scoreRawWeek, String tripCategoryId, float totalDistanceMeters, float total, float braking,
            float acceleration, float timeOfSpeed, float fatigue) {
        this.reportType = reportType;
        this.scoreRawWeek = scoreRawWeek;
        this.tripCategoryId = tripCategoryId;
        this.totalDistanceMeters = totalDistanceMeters;
        this.total = total;
        this.braking = braking;
        this.acceleration = acceleration;
        this.timeOfSpeed = timeOfSpeed;
        this.fatigue = fatigue;
    }

    @Override
    public int getScoreColor(Context context, int scoreIndex) {
    	ScoreTypeLafarge score = ScoreTypeLafarge.values()[scoreIndex];
    	// Distance is not scored, so it skips the thresholds and always uses score_color_0.
    	if (score == ScoreTypeLafarge.DISTANCE) {
    		return ContextCompat.getColor(context, R.color.score_color_0);
    	}
        float scoreValue = getScoreValue(scoreIndex);
        float badScore = 20.0f;
        float neutralScore = 50.0f;
        // Two inclusive thresholds give three buckets: 20 or less gives score_color_6, above 20 up
        // to 50 gives score_color_4, and above 50 gives score_color_1. For example, 35 gives
        // score_color_4.
        int resourceColor =
                scoreValue <= badScore ?
                        R.color.score_color_6
                        :
                        scoreValue <= neutralScore ?
                                R.color.score_color_4
                                :
                                R.color.score_color_1;
        return ContextCompat.getColor(context, resourceColor);
    }

    @Override
    public String getScoreComment(Context context, int scoreIndex) {
    	ScoreTypeLafarge score = ScoreTypeLafarge.values()[scoreIndex];
    	// Distance gets an empty comment rather than having its meters judged against score
    	// thresholds.
    	if (score == ScoreTypeLafarge.DISTANCE) {
    		return "";
    	}
        float scoreValue = getScoreValue(scoreIndex);
        float badScore = 20.0f;
        float neutralScore = 50.0f;
        float goodScore = 90.0f;

        // Three inclusive thresholds give four buckets, finer than getScoreColor's three. For
        // example, 20 gives score_text_4, 35 gives score_text_3, 70 gives score_text_2 and 95
        // gives score_text_1.
        int resourceString =
                scoreValue <= badScore?
                        R.string.score_text_4
                        :
                        scoreValue <= neutralScore ?
                                R.string.score_text_3
                                :
                                scoreValue <= goodScore ?
                                        R.string.score_text_2
                                        :
                                        R.string.score_text_1;
        return context.getString(resourceString);
    }

    @Override
    public int getScoreCount() {
        return ScoreCount;
    }
    
    @Override
    public int getScoreMainIndex() {
        return ScoreTypeLafarge.TOTAL.ordinal();
    }

    @Override
    public String getScoreName(Context context, int scoreIndex) {
        ScoreTypeLafarge score = ScoreTypeLafarge.values()[scoreIndex];
        int resourceName = 0;
        switch (score) {
            case DISTANCE:
                resourceName = R.string.TotalDistance;
                break;
            case TOTAL:
                resourceName = R.string.Total;
                break;
            case BRAKE:
                resourceName = R.string.HarshBrakes;
                break;
            case ACC:
                resourceName = R.string.HarshAccelerations;
                break;
            case SPEED:
                resourceName = R.string.TimeOfSpeed;
                break;
            case FATIGUE:
                resourceName = R.string.Fatigue;
                break;
        }
        return context.getString(resourceName);
    }

    @Override
    public String getScoreRawWeek() {
    	return scoreRawWeek;
    }

    @Override
    public int getScoreSub1Index() {
        return ScoreTypeLafarge.BRAKE.ordinal();
    }

    @Override
    public int getScoreSub2Index() {
        return ScoreTypeLafarge.ACC.ordinal();
    }

    @Override
    public String getScoreText(Context context, int scoreIndex) {
    	ScoreTypeLafarge score = ScoreTypeLafarge.values()[scoreIndex];
    	switch (score) {
    		case DISTANCE:
    			// Distance is formatted by Units with zero fraction digits, unlike every other
    			// entry, which prints as a two-decimal number.
    			return Units.formatDistanceWithDigits(context, totalDistanceMeters, 0);
    		case ACC:
    			// "%1.2f" rounds to two decimals with the default locale's separator, e.g. 3.456
    			// gives "3.46".
    			return String.format("%1.2f", acceleration);
    		case BRAKE:
    			return String.format("%1.2f", braking);
    		case FATIGUE:
    			return String.format("%1.2f", fatigue);
    		case SPEED:
    			return String.format("%1.2f", timeOfSpeed);
    		case TOTAL:
    			return String.format("%1.2f", total);
    		default:
    			return "";
    	}
    }

    @Override
    public float getScoreValue(int scoreIndex) {
        // DISTANCE returns raw meters, so values at index 0 are in a different unit from every
        // other index.
        float returnVal = 0;
        ScoreTypeLafarge score = ScoreTypeLafarge.values()[scoreIndex];
        switch (score) {
            case DISTANCE:  returnVal = totalDistanceMeters; break;
            case TOTAL:     returnVal = total; break;
            case BRAKE:     returnVal = braking; break;
            case ACC:       returnVal = acceleration; break;
            case SPEED:     returnVal = timeOfSpeed; break;
            case FATIGUE:   returnVal = fatigue; break;
        }
        return returnVal;
    }
}
