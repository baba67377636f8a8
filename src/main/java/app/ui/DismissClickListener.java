package app.ui;

import android.view.View;

import app.dialog.ProgressDialogHolder;

/**
 * Dismisses the held progress dialog on click. The owner argument is not kept.
 */
class DismissClickListener implements View.OnClickListener
{
    private final ProgressDialogHolder pgdh;

    DismissClickListener(ActivityOwner owner, ProgressDialogHolder pgdh)
    {
        this.pgdh = pgdh;
    }

    public void onClick(View v)
    {
        pgdh.dismiss();
    }
}
