/*
 * Runnable that shows a long toast saying the new comment failed, then re-enables the send button,
 * text field and add button so the user can try again.
 */
package app.ui;

import android.widget.Toast;

import com.talvolia.fragments.CommentsFragment;

public class CommentErrorRunnable implements Runnable {
    public final CommentsFragment fragment;

    public CommentErrorRunnable(CommentsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Toast.makeText(this.fragment.getContext(), "Error leaving this new comment", 1).show();
        this.fragment.sendButton.setEnabled(true);
        this.fragment.editText.setEnabled(true);
        this.fragment.addButton.setEnabled(true);
    }
}
