/*
 * Holds one team's aggregate scores, rank and organization, and turns them into display strings
 * whose labels and number formats depend on the report type set at construction. The methods
 * ending in Name, Text or Title switch on that report type and read localized strings through the
 * passed Context. The plain getters and setters expose the raw values. COMPARATOR orders groups by
 * team name, ignoring case.
 */
package com.talvolia.datamodel;

import android.content.Context;

import gov.ca.dmv.testbuddy.R;

import java.util.Comparator;

/**
 * Scores that come back for an entire group, rather than an individual
 */
public class BWScoreGroup {

	/**
	 * Sorts alphabetically by team name without regard to case. A null team name, possible only
	 * through the full constructor or setTeamName, throws NullPointerException here.
	 */
	public static final Comparator<BWScoreGroup> COMPARATOR = new Comparator<BWScoreGroup>() {
		@Override
		public int compare(BWScoreGroup lhs, BWScoreGroup rhs) {
			return lhs.getTeamName().compareToIgnoreCase(rhs.getTeamName());
		}
	};
	/**
	 * Both constructors overwrite this DEFAULT initializer, so a null passed to either makes every
	 * switch on reportType throw NullPointerException.
	 */
	private BWScoreReportType reportType = BWScoreReportType.DEFAULT;
	private int groupRank, groupSize, orgId;
	private float scoreMain, scoreSub1, scoreSub2;
	private String orgName, teamName;

	/**
	 * Starts with empty team and organization names and all numbers zero, so the comparator and
	 * title text work before any setter runs.
	 */
	public BWScoreGroup(BWScoreReportType reportType) {
		this.reportType = reportType;
		teamName = "";
		scoreMain = 0.0f;
		scoreSub1 = 0.0f;
		scoreSub2 = 0.0f;
		groupRank = 0;
		groupSize = 0;
		orgId = 0;
		orgName = "";
	}
	
	public BWScoreGroup(BWScoreReportType reportType, String teamName, float scoreMain, float scoreSub1, float scoreSub2, int groupRank, int groupSize, int orgId, String orgName) {
		this.reportType = reportType;
		this.teamName = teamName;
		this.scoreMain = scoreMain;
		this.scoreSub1 = scoreSub1;
		this.scoreSub2 = scoreSub2;
		this.groupRank = groupRank;
		this.groupSize = groupSize;
		this.orgId = orgId;
		this.orgName = orgName;
	}

	public int getGroupRank() {
		return groupRank;
	}
	
	public int getGroupSize() {
		return groupSize;
	}

	/**
	 * ACCUSCORE ignores the team name entirely. Every other type prefixes the localized team word
	 * and a space, e.g. "<team> Blue".
	 */
	public String getGroupTitle(Context context) {
		switch (reportType) {
			case ACCUSCORE:
				return context.getString(R.string.your_score_last_week);
			case DEFAULT:
			default:
				return context.getString(R.string.team) + " " + teamName;
		}
	}

	public int getOrgId() {
		return orgId;
	}

	public String getOrgName() {
		return orgName;
	}
	
	public String getRankText(Context context) {
		String rank = context.getString(R.string.Rank);
		String total = context.getString(R.string.total);
		String drivers = context.getString(R.string.drivers);
		switch (reportType) {
			case ACCUSCORE:
				// ACCUSCORE with a rank of 0 or below shows only the team name. Otherwise, for
				// rank 3 of 12, it gives the team name, a newline, then "<Rank>: #3(<total>: 12
				// <drivers>)" from the localized strings.
				return groupRank <= 0 ? teamName : new StringBuilder()
						.append(teamName).append("\n")
						.append(rank).append(": #")
						.append(groupRank).append("(")
						.append(total).append(": ")
						.append(groupSize).append(" ").append(drivers).append(")").toString();
			case DEFAULT:
				default:
			// The default form always prints the rank, so a group without one shows "#0".
			return rank + ": #" + groupRank + "(" + total + ": " + groupSize + " " + drivers + ")";
		}
	}

	public float getScoreMain() {
		return scoreMain;
	}

	/**
	 * Every report type, including any reaching default, gets the same label.
	 */
	public String getScoreMainName(Context context) {
		switch (reportType) {
			case LAFARGE:
			case DEFAULT:
			case ACCUSCORE:
			default:
				return context.getString(R.string.total_score);
		}
	}

	/**
	 * LAFARGE rounds to two decimals using the default locale's separator. The others cast to int,
	 * which truncates toward zero, e.g. 87.9 gives "87".
	 */
	public String getScoreMainText() {
		switch (reportType) {
			case LAFARGE:
				return String.format("%1.2f", scoreMain);
			case ACCUSCORE:
			case DEFAULT:
			default:
				return String.valueOf((int)scoreMain);
		}
	}
	
	public float getScoreSub1() {
		return scoreSub1;
	}
	
	/**
	 * Sub-score labels depend on the report type. The matching value text comes from
	 * getScoreSub1Text and getScoreSub2Text, which format the same way as the main score.
	 */
	public String getScoreSub1Name(Context context) {
		switch (reportType) {
			case LAFARGE:
				return context.getString(R.string.HarshBrakes);
			case ACCUSCORE:
				return context.getString(R.string.distracted_score);
			case DEFAULT:
			default:
				return context.getString(R.string.handling_score);
		}
	}
	
	public String getScoreSub1Text() {
		switch (reportType) {
			case LAFARGE:
				return String.format("%1.2f", scoreSub1);
			case DEFAULT:
			case ACCUSCORE:
			default:
				return String.valueOf((int)scoreSub1);
		}
	}

	public float getScoreSub2() {
		return scoreSub2;
	}

	public String getScoreSub2Name(Context context) {
		switch (reportType) {
			case LAFARGE:
				return context.getString(R.string.HarshAccelerations);
			case ACCUSCORE:
				return context.getString(R.string.aggressive_score);
			case DEFAULT:
			default:
				return context.getString(R.string.focus_score);
		}
	}
	
	public String getScoreSub2Text() {
		switch (reportType) {
			case LAFARGE:
				return String.format("%1.2f", scoreSub2);
			case DEFAULT:
			case ACCUSCORE:
			default:
				return String.valueOf((int)scoreSub2);
		}
	}

	public String getTeamName() {
		return teamName;
	}
	
	public void setGroupRank(int groupRank) {
		this.groupRank = groupRank;
	}
	
	public void setGroupSize(int groupSize) {
		this.groupSize = groupSize;
	}

	public void setOrgId(int orgId) {
		this.orgId = orgId;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	/**
	 * These score setters accept int, so values set here are whole numbers. Fractional scores can
	 * only arrive through the full constructor.
	 */
	public void setScoreMain(int scoreMain) {
		this.scoreMain = scoreMain;
	}

	public void setScoreSub1(int scoreSub1) {
		this.scoreSub1 = scoreSub1;
	}
	
	public void setScoreSub2(int scoreSub2) {
		this.scoreSub2 = scoreSub2;
	}

	public void setTeamName(String teamName) {
		this.teamName = teamName;
	}
}
