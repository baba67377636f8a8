/*
 * Fills a JobTemplatesFragment's template list from a JobService2 result, doing the view work
 * through runOnUi. A result replaces the list, refreshes the adapter and swaps the progress bar
 * for the list. An empty result or an error leaves the list empty and shows a centered "nothing to
 * display" toast.
 */
package app.ui;

import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import app.service.JobService2;

import com.talvolia.datamodel.BWJobTemplate;

import gov.ca.dmv.testbuddy.R;

import java.util.ArrayList;

public class JobTemplateCallback implements JobService2.TemplatesCallback {
    public final JobTemplatesFragment fragment;

    public JobTemplateCallback(JobTemplatesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTemplates(final ArrayList<BWJobTemplate> array) {
        fragment.runOnUi(new Runnable() {
            @Override
            public void run() {
                // Clearing before addAll makes each result replace the list rather than add to it,
                // so repeated results never duplicate templates.
                fragment.templates.clear();
                fragment.templates.addAll(array);
                fragment.adapter.notifyDataSetChanged();
                fragment.progressBar.setVisibility(View.GONE);
                fragment.recyclerView.setVisibility(View.VISIBLE);
                // This toast is the same one onError shows, so an empty result and a failure look
                // alike, and the error message is not displayed.
                if (fragment.templates.size() == 0) {
                    Toast toast = Toast.makeText(fragment.getActivity(), fragment.getText(R.string.Nothing_to_display), Toast.LENGTH_LONG);
                    // The positive y offset of 100 moves the toast down from the exact center.
                    toast.setGravity(Gravity.CENTER, 0, 100);
                    toast.show();
                }
            }
        });
    }

    @Override
    public void onError(String message) {
        fragment.runOnUi(new Runnable() {
            @Override
            public void run() {
                fragment.templates.clear();
                fragment.adapter.notifyDataSetChanged();
                fragment.progressBar.setVisibility(View.GONE);
                fragment.recyclerView.setVisibility(View.VISIBLE);
                Toast toast = Toast.makeText(fragment.getActivity(), fragment.getText(R.string.Nothing_to_display), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 100);
                toast.show();
            }
        });
    }
}
