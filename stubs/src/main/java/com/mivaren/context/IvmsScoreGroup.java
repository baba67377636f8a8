// Stand-in for the telematics and fleet SDK (com.mivaren.context), written from the app's calls.
package com.mivaren.context;

import org.json.JSONObject;

/**
 * One team's IVMS scores for a week. JSON: week, teamName, scoreMain, scoreSub1, scoreSub2,
 * groupRank, groupSize, orgId, orgName.
 */
public class IvmsScoreGroup extends CkBase {
    public IvmsScoreGroup(JSONObject data) {
        super(data);
    }

    public String Week() {
        return s("week");
    }

    public String TeamName() {
        return s("teamName");
    }

    public float ScoreMain() {
        return (float) d("scoreMain");
    }

    public float ScoreSub1() {
        return (float) d("scoreSub1");
    }

    public float ScoreSub2() {
        return (float) d("scoreSub2");
    }

    public int GroupRank() {
        return i("groupRank");
    }

    public int GroupSize() {
        return i("groupSize");
    }

    public int OrgId() {
        return i("orgId");
    }

    public String OrgName() {
        return s("orgName");
    }
}
