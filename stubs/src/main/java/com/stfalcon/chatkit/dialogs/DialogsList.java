// Stand-in for ChatKit's com.stfalcon.chatkit.dialogs.DialogsList, written from the app's callers.
package com.stfalcon.chatkit.dialogs;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.models.IDialog;

/** A vertical RecyclerView for a DialogsListAdapter. */
public class DialogsList extends RecyclerView {

    public DialogsList(Context context) {
        super(context);
    }

    /**
     * Here attrs reach only RecyclerView; ChatKit also reads its dialog-list style attributes from
     * them.
     */
    public DialogsList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DialogsList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public <DIALOG extends IDialog> void setAdapter(DialogsListAdapter<DIALOG> adapter) {
        setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        super.setAdapter(adapter);
    }
}
