/*
 * Finishes posting a comment on the UI side: it re-enables the send, add and text controls, clears
 * the input and hides the keyboard, then adds the comment to the list's adapter and re-sorts it
 * with the reversed comparator.
 */
package app.ui;

import android.widget.ArrayAdapter;

import com.talvolia.datamodel.BWComment;
import com.talvolia.fragments.CommentsFragment;

import app.ui.callbacks.BaseTTActivity;

public class CommentAddRunnable implements Runnable {

    public final CommentsFragment fragment;
    public final BWComment comment;

    public CommentAddRunnable(CommentsFragment fragment, BWComment comment) {

        this.fragment = fragment;
        this.comment = comment;
        
    }

    @Override
    public void run() {
        fragment.sendButton.setEnabled(true);
        fragment.editText.setEnabled(true);
        fragment.addButton.setEnabled(true);
        fragment.editText.setText("");
        ((BaseTTActivity)fragment.getActivity()).hideKeyboard();

        ArrayAdapter adapter = (CommentAdapter) fragment.listView.getAdapter();
        adapter.add(comment);
        adapter.sort(BWComment.COMPARATOR_REVERSED);
        adapter.notifyDataSetChanged();

        // The listener is registered for the next layout pass, once the re-sorted rows have been
        // laid out.
        fragment.listView.getViewTreeObserver().addOnGlobalLayoutListener(new CommentsLayoutListener(fragment));
    }
}
