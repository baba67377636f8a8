/*
 * Shows the info text again and hides the progress bar; UploadStateObserver posts it 2000 ms after
 * an upload completes.
 */
package app.chat.ui;

import android.view.View;

public class ShowErrorStateRunnable implements Runnable {
    public final MessagesFragment.UploadStateObserver observer;

    public ShowErrorStateRunnable(
            final MessagesFragment.UploadStateObserver observer
    ) {
        this.observer = observer;
    }

    @Override
    public void run() {
        this.observer.fragment.infoText.setVisibility(View.VISIBLE);
        this.observer.fragment.uploadProgress.setVisibility(View.GONE);
    }
}
