/*
 * Receives a map of personal info keyed by identity id from FleetService. It writes names into
 * three child rows of a JobGroupInfoFragment, looked up through detailsTag with 2, 3 and 4. These
 * are paired with the job's customer, creator and dispatcher identity. A name is written only when
 * both the row fragment and its map entry exist, so a missing row or id leaves that row's text as
 * it was.
 */
package app.ui;

import android.content.Context;
import android.util.LongSparseArray;

import app.service.FleetService;

import com.talvolia.datamodel.BWPersonalInfo;
import com.talvolia.fragments.InfoItemTextFragment;
import com.talvolia.fragments.JobGroupInfoFragment;

/**
 * Updates the customer, creator and dispatcher names in the job details
 * rows once the personal info has been loaded.
 */
public class PersonNameUpdater implements FleetService.PersonalInfoMapListener {
    public final JobGroupInfoFragment jobFragment;
    /**
     * Passed to getNameString to build each displayed name.
     */
    public final Context context;

    public PersonNameUpdater(JobGroupInfoFragment jobFragment, Context context) {
        this.jobFragment = jobFragment;
        this.context = context;
    }

    /**
     * Errors are ignored, and every row keeps its current text.
     */
    @Override
    public void onPersonalInfoMapError(String errorString) {
    }

    @Override
    public void onPersonalInfoMapLoaded(LongSparseArray<BWPersonalInfo> mapData) {
        InfoItemTextFragment customerFragment = (InfoItemTextFragment) jobFragment.getChildFragmentManager()
                .findFragmentByTag(jobFragment.detailsTag(2));
        if (customerFragment != null) {
            // LongSparseArray.get returns null for an id without an entry, which the next check
            // skips.
            BWPersonalInfo customer = mapData.get(jobFragment.job.getCustomerIdentity().getId());
            if (customer != null)
                customerFragment.updateText(customer.getNameString(context));
        }

        InfoItemTextFragment creatorFragment = (InfoItemTextFragment) jobFragment.getChildFragmentManager()
                .findFragmentByTag(jobFragment.detailsTag(3));
        if (creatorFragment != null) {
            BWPersonalInfo creator = mapData.get(jobFragment.job.getCreatorIdentity().getId());
            if (creator != null)
                creatorFragment.updateText(creator.getNameString(context));
        }

        InfoItemTextFragment dispatcherFragment = (InfoItemTextFragment) jobFragment.getChildFragmentManager()
                .findFragmentByTag(jobFragment.detailsTag(4));
        if (dispatcherFragment != null) {
            BWPersonalInfo dispatcher = mapData.get(jobFragment.job.getDispatcherIdentity().getId());
            if (dispatcher != null)
                dispatcherFragment.updateText(dispatcher.getNameString(context));
        }
    }
}
