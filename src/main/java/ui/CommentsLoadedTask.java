/*
 * Runnable that passes loaded comments to CommentsFragment.updateList and then makes the
 * fragment's list view visible; it touches views, so it must run on the main thread.
 */
package ui;

import android.view.View;

import com.talvolia.datamodel.BWComment;
import com.talvolia.fragments.CommentsFragment;

import java.util.List;

/**
 * Shows loaded comments: the list gets them, newest first, and becomes visible again.
 */
public class CommentsLoadedTask implements Runnable {
    public final CommentsFragment fragment;
    public final List<BWComment> comments;

    public CommentsLoadedTask(CommentsFragment fragment, List<BWComment> comments) {
        this.fragment = fragment;
        this.comments = comments;
    }

    @Override
    public void run() {
        CommentsFragment.updateList(fragment, comments);
        fragment.listView.setVisibility(View.VISIBLE);
    }
}
