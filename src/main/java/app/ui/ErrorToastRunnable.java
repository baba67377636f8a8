/*
 * Ends a loading state after a failure: hides the holder fragment's progress bar, shows its list
 * again and shows a long error toast centred on screen, shifted 100 pixels on the y axis.
 */
package app.ui;

import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import gov.ca.dmv.testbuddy.R;

public class ErrorToastRunnable implements Runnable {

    public final ResultCountCallback holder;

    public ErrorToastRunnable(ResultCountCallback callback) {
        holder = callback;
    }

    @Override
    public void run() {

        holder.fragment.progressBar.setVisibility(View.GONE);
        holder.fragment.recyclerView.setVisibility(View.VISIBLE);

        Toast errorToast = Toast.makeText(holder.fragment.getActivity(),
                holder.fragment.getText(R.string.error), Toast.LENGTH_LONG);
        errorToast.setGravity(Gravity.CENTER, 0, 100);
        errorToast.show();

    }
}
