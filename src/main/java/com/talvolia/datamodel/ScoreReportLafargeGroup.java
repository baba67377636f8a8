/*
 * Copies one team's values out of the score context object when it is built, and later turns them
 * into the form the team pages use.
 */
package com.talvolia.datamodel;

import com.mivaren.context.IvmsScoreGroup;

/**
 * The IVMS scores of one team for a week, as the Lafarge scoring reports them.
 */
public class ScoreReportLafargeGroup {
    private String teamName;
    private float scoreMain;
    private float scoreSub1;
    private float scoreSub2;
    private int groupRank;
    private int groupSize;
    private int orgId;
    private String orgName;

    /**
     * Each value is read once here, so later changes to group do not reach this object.
     */
    public ScoreReportLafargeGroup(IvmsScoreGroup group) {
        teamName = group.TeamName();
        scoreMain = group.ScoreMain();
        scoreSub1 = group.ScoreSub1();
        scoreSub2 = group.ScoreSub2();
        groupRank = group.GroupRank();
        groupSize = group.GroupSize();
        orgId = group.OrgId();
        orgName = group.OrgName();
    }

    /**
     * The team as the team pages show it.
     */
    BWScoreGroup toScoreGroup() {
        // A null team or organization name becomes "", so the built score group never holds null
        // strings. The report type is the same fixed value for every instance.
        return new BWScoreGroup(BWScoreReportType.LAFARGE, teamName == null ? "" : teamName, scoreMain, scoreSub1,
                scoreSub2, groupRank, groupSize, orgId, orgName == null ? "" : orgName);
    }
}
