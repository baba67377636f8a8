/*
 * Builds a form for reporting a trip, with a title, the trip's start and end times and a
 * description, each a text field under a section header in a scrolling layout. onResumeFragments
 * first requires a stored GitHub token and otherwise shows only a dialog that leaves the screen.
 * With a token it reads the trip named by the intent's trip UUID on a background thread, then
 * builds the form on the UI thread. Times are written by formatDate and read back by parseDate in
 * one pattern, MM/dd/yyyy HH:mm. refreshContent validates the required fields and checks that both
 * times parse.
 */
package com.talvolia.debug.report;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;

import com.talvolia.datamodel.BWTrip;

import gov.ca.dmv.testbuddy.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import app.service.DatabaseHelper;
import app.service.ServiceFactory;

import app.ui.callbacks.BaseTTActivity;
import app.ui.DividerFragment;
import app.ui.HeaderFragment;
import app.ui.SectionHeaderFragment;
import app.ui.TextEditFragment;

import app.common.AppConfig;
import app.common.BackgroundExecutor;
import app.common.Dialogs;

public class ReportActivity extends BaseTTActivity {
    /**
     * Set in onResumeFragments when the intent carries a trip UUID; while it is null, both time
     * fields default to the current time.
     */
    public BWTrip trip;
    /**
     * All four fields are assigned by populateFields, and titleFragment being non-null is what
     * tells populateFields the form already exists.
     */
    public TextEditFragment titleFragment;
    public TextEditFragment descriptionFragment;
    public TextEditFragment startTimeFragment;
    public TextEditFragment endTimeFragment;

    @Override
    public void onServicesReady(ServiceFactory services) {
    }

    @Override
    public void finishWithResult() {
        // Leaves the screen, then plays the same slide-out animation pair used when the
        // missing-token dialog is dismissed.
        onBackPressed();

        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    @Override
    public void refreshContent() {
        // Guards against running before populateFields: the start and end time fields are created
        // in the same call, between the title and the description, so they are set whenever both
        // of these are.
        if ((titleFragment != null) && (descriptionFragment != null)) {
            // Stops at the first empty required field, with a message naming it; the description
            // is not validated.
            if (!titleFragment.validate("Title is empty", 1))
                return;
            if (!startTimeFragment.validate("User start time is empty", 1))
                return;

            if (!endTimeFragment.validate("User end time is empty", 1))
                return;

            String reportTitle = titleFragment.getText2();
            String reportDescription = descriptionFragment.getText2();
            String imagePath = getIntent().getExtras().getString("keyImagePath");
            // parseDate returns 0 for text that does not match the pattern, so 0 marks an
            // unreadable field: "03/05/2024 14:30" parses, "3pm" gives 0.
            long startTime = parseDate(startTimeFragment.getText2());
            long endTime = parseDate(endTimeFragment.getText2());
            if ((startTime == 0) || (endTime == 0)) {
                String title = getResources().getString(R.string.error);
                String messageString = getResources().getString(R.string.invalid_date_format);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                };
                // The OK listener is empty, so the dialog just closes and the user stays on the
                // form to correct the time.
                Dialogs.showMessageDialog(this, title, messageString, getResources().getString(R.string.ok), listener);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public final String formatDate(long time, TimeZone timeZone) {
        // Locale.US keeps the digits and pattern fixed whatever the device locale; minutes are the
        // finest unit, so seconds are dropped when the text is parsed back.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.US);
        // Formats in the zone passed in, which is the trip's own stored zone; parseDate reads text
        // in the device default zone instead.
        dateFormat.setTimeZone(timeZone);
        // DateFormat.format accepts a Number and treats it as epoch milliseconds, hence the
        // boxing.
        return dateFormat.format(Long.valueOf(time));
    }

    public final void populateFields() {
        // The form is built once; later resumes keep the fields already shown.
        if (titleFragment != null)
            return;
        // Every piece is appended to scrollLayout in call order, so this sequence is the on-screen
        // order: header, divider, field, divider for title, start and end time, then the
        // description header and field.
        SectionHeaderFragment fragment = SectionHeaderFragment.newInstance("Title", true);
        commitFragment(this.scrollLayout.getId(), fragment, null);

        DividerFragment dividerFragment = new DividerFragment();
        commitFragment(this.scrollLayout.getId(), dividerFragment, null);

        // Prefills the title from the keyReportTitle extra; the flags allow multi-line text with
        // capitalized sentences.
        titleFragment = TextEditFragment.newInstance("Ex. Missing/Partial/False drive detected", getIntent().getExtras().getString("keyReportTitle"), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);

        showInScrollable(titleFragment);

        DividerFragment dividerFragmentTitle = new DividerFragment();
        commitFragment(this.scrollLayout.getId(), dividerFragmentTitle, null);

        // This local header shadows the startTimeFragment field, which is why the field below is
        // written with this.
        SectionHeaderFragment startTimeFragment = SectionHeaderFragment.newInstance("Trip Start Time", true);
        commitFragment(this.scrollLayout.getId(), startTimeFragment, null);

        // Without a loaded trip, the current time in the device zone is shown.
        String startString = (trip == null) ? formatDate(System.currentTimeMillis(), TimeZone.getDefault()) : formatDate(trip.getStartTime(), trip.getStartTimeZone());
        this.startTimeFragment = TextEditFragment.newInstance("", startString, InputType.TYPE_CLASS_DATETIME);

        showInScrollable(this.startTimeFragment);
        DividerFragment dividerFragmentTimeStart = new DividerFragment();
        commitFragment(this.scrollLayout.getId(), dividerFragmentTimeStart, null);

        SectionHeaderFragment endTimeFragment = SectionHeaderFragment.newInstance("Trip End Time", true);
        commitFragment(this.scrollLayout.getId(), endTimeFragment, null);

        String endString = (trip == null) ? formatDate(System.currentTimeMillis(), TimeZone.getDefault()) : formatDate(trip.getEndTime(), trip.getEndTimeZone());
        this.endTimeFragment = TextEditFragment.newInstance("", endString, InputType.TYPE_CLASS_DATETIME);

        showInScrollable(this.endTimeFragment);
        DividerFragment dividerFragmentTimeEnd = new DividerFragment();
        commitFragment(this.scrollLayout.getId(), dividerFragmentTimeEnd, null);

        SectionHeaderFragment descriptionHeaderFragment = SectionHeaderFragment.newInstance("Description", true);
        commitFragment(this.scrollLayout.getId(), descriptionHeaderFragment, null);

        // Built from raw arguments rather than newInstance, so it gets a hint and a raw input type
        // but no initial text.
        TextEditFragment descriptionFragment = new TextEditFragment();
        // The capacity of 3 matches the three entries put below.
        Bundle arguments = new Bundle(3);
        arguments.putString("keyHintText", "More details");
        arguments.putInt("keyRawInputType", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
        arguments.putBoolean("keyIsRawInputType", true);

        descriptionFragment.setArguments(arguments);
        this.descriptionFragment = descriptionFragment;

        showInScrollable(descriptionFragment);
    }

    public final long parseDate(String dateString) {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.US);
            // Reading in the default zone makes the returned epoch milliseconds depend on the
            // device's zone setting.
            simpleDateFormat.setTimeZone(TimeZone.getDefault());

            Date date = simpleDateFormat.parse(dateString);
            return date.getTime();
        } catch (ParseException e) {
        }
        // 0 is the failure value that refreshContent checks for.
        return 0;
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();

        // This runs on every resume, so the header area is cleared first to keep headers from
        // stacking.
        this.topLayout.removeAllViews();
        showInHeader(HeaderFragment.newInstanceWithRightIcon("Report", true, R.drawable.debug_report));

        // Null and empty tokens count as missing, and the return below means the form is never
        // built without a token.
        if ((AppConfig.getGitHubToken(getApplicationContext()) == null) || (AppConfig.getGitHubToken(getApplicationContext()).isEmpty())) {
            String title = getResources().getString(R.string.error);
            String messageString = getResources().getString(R.string.report_issue_error_token);
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ReportActivity.this.onBackPressed();

                    ReportActivity.this.overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
                }
            };
            Dialogs.showMessageDialog(this, title, messageString, getResources().getString(R.string.ok), listener);
            return;
        }

        // With no trip UUID, the database read is skipped and the form is built at once with
        // current-time defaults.
        String uuidString = getIntent().getExtras().getString("keyTripUuid");

        if (uuidString != null) {
            // The progress indicator stays up until the UI-thread runnable below dismisses it
            // after the read.
            showProgress();

            BackgroundExecutor.execute(new BackgroundExecutor.Callback() {
                @Override
                public void onComplete() {
                    ServiceFactory serviceFactory = ReportActivity.this.getServiceRegistry();
                    // readTrip runs here, off the UI thread, through the DatabaseHelper cast from
                    // the registry.
                    final DatabaseHelper dbHelper = (DatabaseHelper)serviceFactory.getService(15);

                    // Written on the background thread, but populateFields reads it only after
                    // runOnUi hands control back, so the form sees the loaded value; a null result
                    // falls back to current-time defaults.
                    ReportActivity.this.trip = dbHelper.readTrip(UUID.fromString(uuidString));

                    ReportActivity.this.runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            ReportActivity.this.dismissProgress();

                            // Because populateFields returns early once the title field exists, a
                            // later resume reads the trip again but keeps the fields as first
                            // filled.
                            ReportActivity.this.populateFields();
                        }
                    });
                }
            });

        } else {
            populateFields();
        }
    }
}
