/*
 * Holds the reports under the JSON key "score". The list has no default value, so getScore returns
 * null when the answer lacks that key.
 */
package com.talvolia.datamodel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The answer to GET v1/me/accuscore, the latest report first.
 */
public class ScoreReportAccuscoreList
{
    @SerializedName("score")
    private ArrayList<ScoreReportAccuscore> score;

    public ArrayList<ScoreReportAccuscore> getScore()
    {
        return this.score;
    }
}
