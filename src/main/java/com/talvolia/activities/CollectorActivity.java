/*
 * Drives a screen that starts and stops manual activity recording and shows the current recording
 * settings. onServicesReady sets the header, the bottom tab buttons and the startup warnings once.
 * onResumeFragments rebuilds the scroll rows on every resume from ActivityManager's active manual
 * drives, its rate and its dotted activity label, and registers a CollectorInfoReceiver.
 * onToggleChanged reacts to the start row: it either starts a single manual trip, or stops all
 * manual trips and asks whether to keep the record. manualTripId holds the id being recorded and
 * is reloaded from the first active drive on resume.
 */
package com.talvolia.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Handler;

import app.common.ActionListener;
import app.common.AppMode;
import app.common.Dialogs;
import app.service.ServiceFactory;
import app.ui.DividerFragment;
import app.ui.HeaderFragment;
import app.ui.TopGapFragment;
import app.ui.TabButtonsFragment;
import app.ui.TextWithToggleFragment;
import app.ui.callbacks.BaseTTActivity;
import app.ui.callbacks.CollectorLabelUpdater;

import com.talvolia.fragments.InfoItemTextFragment;
import com.mivaren.context.ActivityManager;
import com.mivaren.context.CompletionListener;
import com.mivaren.context.Drive;

import gov.ca.dmv.testbuddy.R;

import java.util.ArrayList;
import java.util.Objects;
import java.util.UUID;

public class CollectorActivity extends BaseTTActivity implements ActionListener {
    /**
     * Row ordinals double as fragment positions: START 0, RATE 1, MOVEMENT 2, POSITION 3, COUNT 4.
     */
    public enum RowKind {START, RATE, MOVEMENT, POSITION, COUNT};
    public static final int DEFAULT_INDEX = 0;
    public BroadcastReceiver infoReceiver;
    /**
     * Set when a trip starts and restored on resume from the first active drive; cleared once the
     * stop dialog is answered.
     */
    public UUID manualTripId;
    public InfoItemTextFragment rateField;
    public InfoItemTextFragment movementField;
    public InfoItemTextFragment positionField;
    public InfoItemTextFragment countField;

    /**
     * Throws NullPointerException for a null activity before creating the Handler. Runs
     * CollectorLabelUpdater on the main looper after 500 ms, the same delay used when a trip starts.
     */
    public static void postStartCallback(CollectorActivity activity) {
        Objects.requireNonNull(activity);
        // Same effect as the start branch of onToggleChanged, but callable from outside the
        // activity.
        new Handler(activity.getMainLooper()).postDelayed(new CollectorLabelUpdater(activity), 500L);
    }

    @Override
    public void onServicesReady(ServiceFactory services) {
        // The scroll rows are not built here; onResumeFragments rebuilds them each time the
        // activity resumes.
        screenState = AppMode.COLLECTOR;
        topLayout.removeAllViews();
        HeaderFragment menu = HeaderFragment.newInstance(getResources().getString(R.string.Activity));
        showInHeader(menu);

        bottomLayout.removeAllViews();
        DividerFragment divider1 = new DividerFragment();
        commitFragment(bottomLayout.getId(), divider1, null);

        TabButtonsFragment messages = new TabButtonsFragment();
        commitFragment(bottomLayout.getId(), messages, null);

        // The four startup checks run after the bottom bar is committed, in this fixed order.
        reloginIfStale();
        warnPowerSaving();
        warnGpsDisabled();
        showPushWarning();
    }

    @Override
    public void refreshContent() {
    }

    @Override
    public void onToggleChanged(int position, boolean visible) {
        // Only the START row (position 0) is handled; toggles from other positions are ignored.
        if (position == RowKind.START.ordinal()) {
            // An empty active list means no recording is running, so the toggle starts one;
            // otherwise it stops every manual trip.
            if (ActivityManager.ActiveManualDrives().isEmpty()) {
                manualTripId = ActivityManager.StartSingleManualTrip();
                Handler handler = new Handler(getMainLooper());
                // The label refresh is delayed 500 ms on the main looper rather than run at once.
                handler.postDelayed(new CollectorLabelUpdater(this), 500);
            } else {
                ActivityManager.StopAllManualTrips();
                // Stopping happens before the dialog opens, so the trip has already ended
                // whichever button is pressed.
                Dialogs.showCustomDialog(
                        this,
                        getString(R.string.ValidateRecordTitle),
                        getString(R.string.ValidateRecordText),
                        getString(R.string.ValidateRecordSave), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                // Save keeps the stopped trip and only forgets its id.
                                manualTripId = null;
                            }
                        },
                        getString(R.string.ValidateRecordDelete),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                // Delete tags the stopped trip with a fixed tag string; the id is
                                // cleared on both success and failure, so no retry is possible
                                // from this screen.
                                ActivityManager.TagDrive(manualTripId, "WATER", new CompletionListener() {
                                    @Override
                                    public void OnSuccess() {
                                        manualTripId = null;
                                    }
                                    @Override
                                    public void OnFail(int errorCode, String errorDescription) {
                                        manualTripId = null;
                                    }
                                });
                            }
                        });
            }
        }
    }

    @Override
    public void finishWithResult() {
    }

    @Override
    public void onPause() {
        Context context = getApplicationContext();
        if(context != null) {
            androidx.localbroadcastmanager.content.LocalBroadcastManager localBroadcastHelper = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context);
            if(infoReceiver != null) {
                localBroadcastHelper.unregisterReceiver(infoReceiver);
                infoReceiver = null;
            }
        }
        super.onPause();
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
        // All scroll rows are recreated on each resume, so the start toggle state matches whether
        // any manual drive is currently active.
        scrollLayout.removeAllViews();
        {
            TopGapFragment header = new TopGapFragment();
            commitFragment(scrollLayout.getId(), header, null);
        }
        Resources res = getResources();
        ArrayList<Drive> manualDrives = ActivityManager.ActiveManualDrives();
        String startText = getResources().getString(R.string.ActivityRecording);
        TextWithToggleFragment startRow = TextWithToggleFragment
                .newInstance(RowKind.START.ordinal(), startText, !manualDrives.isEmpty());
        commitFragment(scrollLayout.getId(), startRow, null);
        DividerFragment divider10 = DividerFragment.newInstance(R.dimen.margin_10_dip);
        commitFragment(scrollLayout.getId(), divider10, null);
        if (!manualDrives.isEmpty()) {
            // Only the first active drive's id is kept, even if several are active.
            manualTripId = manualDrives.get(0).Id();
        }

        // Low is the starting label, so a rate that matches none of the three cases shows as low.
        String ratelabel = res.getString(R.string.RateLow);
        switch (ActivityManager.GetActivityRate()) {
            case LOW:
                ratelabel = res.getString(R.string.RateLow);
                break;
            case MEDIUM:
                ratelabel = res.getString(R.string.RateMedium);
                break;
            case HIGH:
                ratelabel = res.getString(R.string.RateHigh);
                break;
        }
        rateField = InfoItemTextFragment.create(res.getString(R.string.SamplingRate), ratelabel, RowKind.RATE.ordinal(), InfoItemTextFragment.ItemStyle._arrow_);
        commitFragment(scrollLayout.getId(), rateField, null);
        String label = ActivityManager.GetActivityLabel();
        // The label is split on literal dots into movement, position and count; for example "X..4"
        // gives movement "X", position "" and count "4", and "X" alone keeps count at "1".
        String[] labelTokens = label.split("\\.");
        String movement = "";
        String position = "";
        String count = "1";
        if (labelTokens.length > 0) {
            movement = labelTokens[0];
        }
        if (labelTokens.length > 1) {
            position = labelTokens[1];
        }
        if (labelTokens.length > 2) {
            count = labelTokens[2];
        }
        String movementTitle = getResources().getString(R.string.MovementType);
        String[] movementNames = getString(R.string.MovementTypeNames).split(",");
        String[] movementValues = getString(R.string.MovementTypeValues).split(",");
        // When no value matches, the first name is shown; the names and values resources are
        // paired by index.
        String movementDisplayValue = movementNames[0];
        for (int i = 0; i < movementValues.length; i++) {
            if (movementValues[i].equals(movement)) {
                movementDisplayValue = movementNames[i];
                break;
            }
        }
        movementField = InfoItemTextFragment.create(movementTitle, movementDisplayValue,
                RowKind.MOVEMENT.ordinal(), InfoItemTextFragment.ItemStyle._arrow_);
        commitFragment(scrollLayout.getId(), movementField, null);

        String positionTitle = getResources().getString(R.string.DevicePosition);
        String[] positionNames = getString(R.string.DevicePositionNames).split(",");
        String[] positionValues = getString(R.string.DevicePositionValues).split(",");
        // Same matching as for movement: position is looked up in the values list and shown by the
        // name at the same index.
        String positionDisplayValue = positionNames[0];
        for (int i = 0; i < positionValues.length; i++) {
            if (positionValues[i].equals(position)) {
                positionDisplayValue = positionNames[i];
                break;
            }
        }
        positionField = InfoItemTextFragment.create(positionTitle, positionDisplayValue,
                RowKind.POSITION.ordinal(), InfoItemTextFragment.ItemStyle._arrow_);
        commitFragment(scrollLayout.getId(), positionField, null);

        String countTitle = getResources().getString(R.string.MovementCount);
        countField = InfoItemTextFragment.create(countTitle, count,
                RowKind.COUNT.ordinal(), InfoItemTextFragment.ItemStyle._arrow_);
        commitFragment(scrollLayout.getId(), countField, null);

        DividerFragment divider30 = DividerFragment.newInstance(R.dimen.margin_150_dip);
        commitFragment(scrollLayout.getId(), divider30, null);

        String disclaimerLabel = getResources().getString(R.string.Disclaimer);
        // The disclaimer button uses DEFAULT_INDEX, which equals the START ordinal 0.
        InfoItemTextFragment disclaimerBoard = InfoItemTextFragment.create(
                disclaimerLabel, "", DEFAULT_INDEX, InfoItemTextFragment.ItemStyle._button_);
        commitFragment(scrollLayout.getId(), disclaimerBoard, null);

        Context context = getApplicationContext();
        if(context != null) {
            androidx.localbroadcastmanager.content.LocalBroadcastManager localBroadcastHelper = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context);
            if(infoReceiver != null) {
                // A receiver held from an earlier resume goes to unregisterReceiver before a new
                // CollectorInfoReceiver replaces it.
                localBroadcastHelper.unregisterReceiver(infoReceiver);
            }
            // Registered only while resumed; onPause unregisters it and nulls the field.
            infoReceiver = new CollectorInfoReceiver(this);
            localBroadcastHelper.registerReceiver(infoReceiver, new IntentFilter("InfoItemTextFragmentAction"));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
