/*
 * Dismisses the given dialog when a view is clicked; the owner passed in is not kept.
 */
package app.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

class DismissClickListener implements View.OnClickListener
{
    private final AlertDialog pgdh;

    DismissClickListener(LoginFragment owner, AlertDialog pgdh)
    {
        this.pgdh = pgdh;
    }

    public void onClick(View v)
    {
        pgdh.dismiss();
    }
}
