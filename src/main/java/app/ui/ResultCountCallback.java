/*
 * Answers a JobService2 result count by hiding the fragment's progress bar and showing its list
 * through runOnUi. It does this for any count, including zero.
 */
package app.ui;

import android.view.View;

import app.service.JobService2;

public class ResultCountCallback implements JobService2.FilterMarker
{
    public final JobTemplatesFragment fragment;

    public ResultCountCallback(JobTemplatesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResultCount(int count)
    {
        fragment.runOnUi(new Runnable() {
            @Override
            public void run() {
                fragment.progressBar.setVisibility(View.GONE);
                fragment.recyclerView.setVisibility(View.VISIBLE);
            }
        });
    }
}
