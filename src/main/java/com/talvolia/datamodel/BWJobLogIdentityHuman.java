/*
 * Copies one person's id and private keys out of an identity log record when it is built,
 * alongside what BWJobLog takes from it.
 */
package com.talvolia.datamodel;

import com.mivaren.context.IdentityHuman;
import com.mivaren.context.JobLogIdentityHuman;

import java.util.ArrayList;
import java.util.List;

/**
 * An assignee or the customer changed. The log names one person: the one added or changed to
 * (after), or, for a removal, the one removed (before).
 */
public class BWJobLogIdentityHuman extends BWJobLog {
    private int identityId;
    private List<String> privateKeys = new ArrayList<>();

    public BWJobLogIdentityHuman(JobLogIdentityHuman jobLog) {
        super(jobLog);
        IdentityHuman identity = jobLog.Identity();
        // With no identity the id stays 0 and the key list stays empty, so the getters never
        // return null.
        if (identity != null) {
            identityId = identity.Id();
            // The keys are copied into this object's own list, so later changes to the record's
            // list do not show here.
            privateKeys.addAll(identity.PrivateKeys());
        }
    }

    public int getAfterId() {
        return identityId;
    }

    public List<String> getAfterPrivateKeys() {
        return privateKeys;
    }

    public int getBeforeId() {
        return identityId;
    }

    public List<String> getBeforePrivateKeys() {
        return privateKeys;
    }
}
