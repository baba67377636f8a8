/*
 * Defines what every kind of weekly personal score offers: a count of scores, and a value, name,
 * text, color and comment for each index, plus which indices are the main score and the two sub
 * scores. BWScoreReport reads every index to serialize a week, and reads the three chosen indices
 * for the current and previous scores.
 */
package com.talvolia.datamodel;

import android.content.Context;

/**
 * One week of the user's own scores. Each kind of report has its own list of scores, addressed
 * by index.
 */
public abstract class BWScorePersonal {
    protected BWScoreReportType reportType;

    public abstract int getScoreColor(Context context, int scoreIndex);

    public abstract String getScoreComment(Context context, int scoreIndex);

    public abstract int getScoreCount();

    public abstract int getScoreMainIndex();

    public abstract String getScoreName(Context context, int scoreIndex);

    /**
     * The week as cached; BWScoreReport writes and restores it unchanged, and it may be null.
     */
    public abstract String getScoreRawWeek();

    public abstract int getScoreSub1Index();

    public abstract int getScoreSub2Index();

    public abstract String getScoreText(Context context, int scoreIndex);

    public abstract float getScoreValue(int scoreIndex);
}
