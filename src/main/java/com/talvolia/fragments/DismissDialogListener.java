/*
 * Dialog button listener built from a JobListAdapter; it keeps neither the adapter nor reacts to
 * the click.
 */
package com.talvolia.fragments;

import android.content.DialogInterface;

public class DismissDialogListener implements DialogInterface.OnClickListener {

    public DismissDialogListener(JobListAdapter listFragment) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
