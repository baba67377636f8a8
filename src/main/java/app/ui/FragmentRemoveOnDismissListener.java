/*
 * When a dialog is dismissed, removes a given JobTemplatesFragment through the JobLinksFragment's
 * parent fragment manager and clears that fragment's dialog field.
 */
package app.ui;

import android.content.DialogInterface;

import com.talvolia.fragments.JobLinksFragment;

import java.lang.ref.WeakReference;

public class FragmentRemoveOnDismissListener implements DialogInterface.OnDismissListener {
    /**
     * Held weakly so the listener does not keep the fragment alive; if it has been collected,
     * dismissal does nothing.
     */
    public final WeakReference<JobLinksFragment> fragmentRef;
    public final JobTemplatesFragment fragmentToRemove;

    /**
     * The fragment argument is not stored; only the weak reference is used.
     */
    public FragmentRemoveOnDismissListener(JobLinksFragment fragment, WeakReference<JobLinksFragment> ref, JobTemplatesFragment fToRemove) {
        this.fragmentRef = ref;
        this.fragmentToRemove = fToRemove;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        JobLinksFragment f = fragmentRef.get();
        if (f == null) return;
        androidx.fragment.app.FragmentManager fm = f.getParentFragmentManager();
        androidx.fragment.app.FragmentTransaction fragTran = fm.beginTransaction();
        fragTran.remove(fragmentToRemove);
        fragTran.commit();
        // Runs the removal at once instead of leaving it queued for later.
        fm.executePendingTransactions();
        f.dialog = null;
    }
}
