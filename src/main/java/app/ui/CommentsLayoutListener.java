/*
 * Sizes the comments list after a layout pass. It reveals the list and measures adapter item views
 * from the last one up. It sets the list height to their total plus dividers, capped at 180 dp,
 * then scrolls the fragment to the bottom.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.talvolia.fragments.CommentsFragment;

public class CommentsLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final CommentsFragment fragment;

    public CommentsLayoutListener(CommentsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGlobalLayout() {
        // Removing itself first makes this run once; the setLayoutParams call below causes another
        // layout pass that would otherwise call it again.
        this.fragment.listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        this.fragment.listView.setVisibility(View.VISIBLE);

        CommentAdapter adapter = (CommentAdapter) this.fragment.listView.getAdapter();

        // Cap of 180 dp in pixels, e.g. 360 at density 2; with 100 px items and 2 px dividers the
        // total starts at 4, three items give 310 and keep that height, while four reach 412 and
        // keep the 360 cap.
        int listViewHeight = Math.round(this.fragment.getContext().getResources().getDisplayMetrics().density * 180.0F);
        int listCount = adapter.getCount();
        int elementListViewHeight;

        if (listCount > 0) {
            elementListViewHeight = this.fragment.listView.getDividerHeight() * 2;
        } else {
            elementListViewHeight = 0;
        }

        // Measure items from the last one; all of them fitting shrinks the list to their height
        do {
            // An empty adapter gets here at once and sets the height to 0.
            if (--listCount < 0) {
                listViewHeight = elementListViewHeight;
                break;
            }
            View listItem = adapter.getView(listCount, null, this.fragment.listView);
            listItem.measure(0, 0);
            int measuredHeight = listItem.getMeasuredHeight();
            elementListViewHeight += this.fragment.listView.getDividerHeight() + measuredHeight;
        } while (elementListViewHeight <= listViewHeight);

        ViewGroup.LayoutParams layoutParams = this.fragment.listView.getLayoutParams();
        layoutParams.height = listViewHeight;
        this.fragment.listView.setLayoutParams(layoutParams);
        this.fragment.scrollToBottom();
    }
}
