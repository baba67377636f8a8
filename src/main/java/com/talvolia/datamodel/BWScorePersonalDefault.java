/*
 * Holds one person's weekly driving scores for the default report as eleven integer categories,
 * and serves them to shared display code by index. An index is a ScoreTypeDefault ordinal, and
 * every index-based method decodes it the same way through values(). The main and sub indexes
 * point at TOTAL, HANDLING and FOCUS. Color and comment both come from getScoreValue through the
 * same six thresholds, so a value lands in the same-numbered color and text bucket.
 */
package com.talvolia.datamodel;

import android.content.Context;

import androidx.core.content.ContextCompat;

import gov.ca.dmv.testbuddy.R;

public class BWScorePersonalDefault extends BWScorePersonal {

    /**
     * Ordinals are the score indexes, so reordering or inserting a constant changes which field
     * each index reads, along with the main and sub index results.
     */
    public enum ScoreTypeDefault {
        TOTAL, HANDLING, FOCUS, ECO, ACC, BRAKE, CORN, JERK, SWERVE, PHONE, SPEED
    }

    /**
     * Eleven constants, so valid indexes run from 0 to 10.
     */
    private static final int ScoreCount = ScoreTypeDefault.values().length;
    private int total, focus, eco, handling, acceleration, brake, swerve, jerk, cornering, phone, speed;
    private String scoreRawWeek;

    /**
     * Parameter order differs from the enum order (focus comes before handling here), so callers
     * must follow this signature, not ScoreTypeDefault. reportType is assigned to the inherited
     * field.
     */
    public BWScorePersonalDefault(BWScoreReportType reportType, String scoreRawWeek, int total, int focus, int handling,
                               int eco, int acceleration, int brake, int cornering, int jerk, int swerve, int phone, int speed) {
        this.reportType = reportType;
        this.scoreRawWeek = scoreRawWeek;
        this.total = total;
        this.focus = focus;
        this.handling = handling;
        this.eco = eco;
        this.acceleration = acceleration;
        this.brake = brake;
        this.cornering = cornering;
        this.jerk = jerk;
        this.swerve = swerve;
        this.phone = phone;
        this.speed = speed;
    }
    
    public int getAcceleration() {
    	return acceleration;
    }
    
    public int getBrake() {
    	return brake;
    }
    
    public int getCornering() {
    	return cornering;
    }
    
    public int getEco() {
    	return eco;
    }
    
    public int getFocus() {
    	return focus;
    }

    public int getHandling() {
        return handling;
    }
    
    public int getJerk() {
    	return jerk;
    }
    
    public int getPhone() {
    	return phone;
    }

    @Override
    public int getScoreColor(Context context, int scoreIndex) {
        float scoreValue = getScoreValue(scoreIndex);
        // Bands run downward from 80: 80 and up gives score_color_6, and each 10-point band below
        // drops one step, down to score_color_2 for 40–49. Any positive value under 40 gives
        // score_color_1; zero or negative gives score_color_0. For example, 65 fails the 80 and 70
        // tests and gets score_color_4.
        int resourceColor = scoreValue >= 80.0f ? R.color.score_color_6 : scoreValue >= 70.0f ? R.color.score_color_5 : 
        	scoreValue >= 60.0f ? R.color.score_color_4 : scoreValue >= 50.0f ? R.color.score_color_3 : scoreValue >= 40.0f ? R.color.score_color_2 : 
        	scoreValue > 0.0f ? R.color.score_color_1 : R.color.score_color_0; 
        return ContextCompat.getColor(context, resourceColor);
    }

    @Override
    public String getScoreComment(Context context, int scoreIndex) {
        float scoreValue = getScoreValue(scoreIndex);
        // Uses the same bands as getScoreColor, so 65 gets score_text_4 and 0 gets score_text_0.
        int resourceString = scoreValue >= 80.0f ? R.string.score_text_6 : scoreValue >= 70.0f ? R.string.score_text_5 : 
        	scoreValue >= 60.0f ? R.string.score_text_4 : scoreValue >= 50.0f ? R.string.score_text_3 : scoreValue >= 40.0f ? R.string.score_text_2 : 
        	scoreValue > 0.0f ? R.string.score_text_1 : R.string.score_text_0; 
        return context.getString(resourceString);
    }

    @Override
    public int getScoreCount() {
        return ScoreCount;
    }
    
    @Override
    public int getScoreMainIndex() {
        return ScoreTypeDefault.TOTAL.ordinal();
    }

    @Override
    public String getScoreName(Context context, int scoreIndex) {
        // An index outside 0 to 10 throws ArrayIndexOutOfBoundsException from values(). Each
        // constant has a case, so resourceName never stays 0.
        ScoreTypeDefault score = ScoreTypeDefault.values()[scoreIndex];
        int resourceName = 0;
        switch (score) {
            case TOTAL:
                resourceName = R.string.Total;
                break;
            case FOCUS:
                resourceName = R.string.Focus;
                break;
            case HANDLING:
                resourceName = R.string.Handling;
                break;
            case ECO:
                resourceName = R.string.Eco;
                break;
            case ACC:
                resourceName = R.string.Acceleration;
                break;
            case BRAKE:
                resourceName = R.string.Brake;
                break;
            case CORN:
                resourceName = R.string.Cornering;
                break;
            case JERK:
                resourceName = R.string.Jerk;
                break;
            case SWERVE:
                resourceName = R.string.Swerve;
                break;
            case PHONE:
                resourceName = R.string.PhoneHandling;
                break;
            case SPEED:
            	resourceName = R.string.Speed;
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
        return ScoreTypeDefault.HANDLING.ordinal();
    }
    
    @Override
    public int getScoreSub2Index() {
        return ScoreTypeDefault.FOCUS.ordinal();
    }
    
    public int getSwerve() {
    	return swerve;
    }

    @Override
    public String getScoreText(Context context, int scoreIndex) {
        ScoreTypeDefault score = ScoreTypeDefault.values()[scoreIndex];
        switch (score) {
            // Zero prints as "-" instead of "0", and the same value falls in the lowest color and
            // comment bucket.
            case FOCUS:     return focus != 0 ? String.valueOf(focus) : "-";
            case TOTAL:     return total != 0 ? String.valueOf(total) : "-";
            case HANDLING:  return handling != 0 ? String.valueOf(handling) : "-";
            case ECO:       return eco != 0 ? String.valueOf(eco) : "-";
            case ACC:       return acceleration != 0 ? String.valueOf(acceleration) : "-";
            case BRAKE:     return brake != 0 ? String.valueOf(brake) : "-";
            case CORN:      return cornering != 0 ? String.valueOf(cornering) : "-";
            case JERK:      return jerk != 0 ? String.valueOf(jerk) : "-";
            case SWERVE:    return swerve != 0 ? String.valueOf(swerve) : "-";
            case PHONE:     return phone != 0 ? String.valueOf(phone) : "-";
            case SPEED:     return speed != 0 ? String.valueOf(speed) : "-";
        }
        // Reached only if no case matches, and every constant has one.
        return "";
    }

    @Override
    public float getScoreValue(int scoreIndex) {
        // Returns the int field widened to float, e.g. handling 72 at index 1 returns 72.0f.
        int returnVal = 0;
        ScoreTypeDefault score = ScoreTypeDefault.values()[scoreIndex];
        switch (score) {
            case FOCUS:     returnVal = focus; break;
            case TOTAL:     returnVal = total; break;
            case HANDLING:  returnVal = handling; break;
            case ECO:       returnVal = eco; break;
            case ACC:       returnVal = acceleration; break;
            case BRAKE:     returnVal = brake; break;
            case CORN:      returnVal = cornering; break;
            case JERK:      returnVal = jerk; break;
            case SWERVE:    returnVal = swerve; break;
            case PHONE:     returnVal = phone; break;
            case SPEED:     returnVal = speed; break;
        }
        return returnVal;
    }
    
    public int getSpeed() {
    	return speed;
    }
    
    public int getTotal() {
    	return total;
    }
}
