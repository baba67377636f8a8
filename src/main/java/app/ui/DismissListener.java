/*
 * Runs when a filter dialog is dismissed. While the weakly referenced JobFilterFragment2 still
 * exists, it removes the FilterListFragment from the owner's child fragment manager and clears the
 * fragment's dialog field.
 */
package app.ui;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.lang.ref.WeakReference;

public class DismissListener implements DialogInterface.OnDismissListener
{
    public final FilterListFragment target;
    public final JobFilterFragment2 owner;
    public final WeakReference reference;

    public DismissListener(final JobFilterFragment2 owner, final WeakReference reference, final FilterListFragment jobFilter)
    {
        this.owner = owner;
        this.reference = reference;
        this.target = jobFilter;
    }

    @Override
    public void onDismiss(final DialogInterface dialog)
    {
        JobFilterFragment2 f = (JobFilterFragment2) reference.get();
        if (f != null)
        {
            FragmentManager manager = owner.getChildFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.remove(target);
            transaction.commit();
            // executePendingTransactions applies the removal now rather than on a later main-loop
            // pass, so the child fragment is already gone when dialog is set to null.
            manager.executePendingTransactions();
            f.dialog = null;
        }
    }
}
