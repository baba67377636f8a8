/*
 * Gson fills the six fields from the JSON keys of the same names, and the getters only return
 * them. A missing number stays 0 and a missing team name stays null, so callers cannot tell an
 * absent score from a real 0.
 */
package com.talvolia.datamodel;

import com.google.gson.annotations.SerializedName;

/**
 * One week's Accuscore report: the total, distracted and aggressive scores, and the driver's rank
 * in the team.
 */
public class ScoreReportAccuscore
{
    @SerializedName("teamName")
    private String teamName;

    @SerializedName("score")
    private float score;

    @SerializedName("distractedScore")
    private float distractedScore;

    @SerializedName("aggressiveScore")
    private float aggressiveScore;

    /**
     * Read together with teamSize: for example, rank 3 with teamSize 12 places the driver third of
     * twelve.
     */
    @SerializedName("rank")
    private int rank;

    @SerializedName("teamSize")
    private int teamSize;

    public String getTeamName()
    {
        return this.teamName;
    }

    public float getScore()
    {
        return this.score;
    }

    public float getDistractedScore()
    {
        return this.distractedScore;
    }

    public float getAggressiveScore()
    {
        return this.aggressiveScore;
    }

    public int getRank()
    {
        return this.rank;
    }

    public int getTeamSize()
    {
        return this.teamSize;
    }
}
