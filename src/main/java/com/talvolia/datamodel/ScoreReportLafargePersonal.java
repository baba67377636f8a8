/*
 * Copies one week's personal values out of the score context object, narrowed to float, and later
 * turns them into the history's row type.
 */
package com.talvolia.datamodel;

import com.mivaren.context.IvmsScorePersonal;

/**
 * One week of the user's IVMS scores (lower is better), as the Lafarge scoring reports them.
 */
public class ScoreReportLafargePersonal {
    private String week;
    private float distance;
    private float total;
    private float brake;
    private float acc;
    private float speed;
    private float fatigue;

    public ScoreReportLafargePersonal(IvmsScorePersonal score) {
        week = score.Week();
        // The cast to float keeps about seven significant digits, so for example 12345.678901 is
        // held as about 12345.679.
        distance = (float) score.Distance();
        total = (float) score.Total();
        brake = (float) score.Brake();
        acc = (float) score.Acc();
        speed = (float) score.Speed();
        fatigue = (float) score.Fatigue();
    }

    /**
     * The week as the history shows it.
     */
    BWScorePersonalLafarge toScorePersonal() {
        // The week string is passed on unchanged, and the third argument is always null here.
        return new BWScorePersonalLafarge(BWScoreReportType.LAFARGE, week, null, distance, total, brake, acc, speed, fatigue);
    }

    public String getWeek() {
        return week;
    }
}
