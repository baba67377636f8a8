package app.ui;

import android.app.Activity;

import app.api.ApiCallback;
import app.api.ApiError;
import app.background.CallbackTask;

/**
 * Passes API results to the UI thread together with the activity and text. Failure and success use
 * different runnables.
 */
public class ActivityTaskListener implements ApiCallback<Object> {
    public final ActivityOwner owner;
    public final Activity activity;
    public final String text;

    public ActivityTaskListener(ActivityOwner owner, Activity activity, String text) {
        this.owner = owner;
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void onFailure(ApiError apiError) {
        owner.runOnUi(new CallbackTask(this, activity, text));
    }

    @Override
    public void onSuccess(Object o) {
        owner.runOnUi(new androidx.emoji2.text.e_2(this, activity, text, 2));
    }
}
