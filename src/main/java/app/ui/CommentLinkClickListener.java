/*
 * Opens the URL of the comment bound to a list row when that row is clicked.
 */
package app.ui;

import android.view.View;

import app.common.DialogUtils;

import com.talvolia.datamodel.BWComment;

public class CommentLinkClickListener implements View.OnClickListener
{
    private final CommentAdapter adapter;
    private final View view;

    CommentLinkClickListener(CommentAdapter adapter, View view)
    {
        this.adapter = adapter;
        this.view = view;
    }

    public void onClick(View v)
    {
        // The comment is read from the tag of the row view given at construction, not from the
        // clicked view v, so that tag must already hold a FileViewHolder.
        CommentAdapter.FileViewHolder holder = (CommentAdapter.FileViewHolder) view.getTag();
        BWComment c = holder.comment;

        DialogUtils.openUrl(adapter.getContext(), c.getUrl());
    }
}
