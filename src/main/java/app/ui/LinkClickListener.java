/*
 * Opens the URL of the comment in a CommentAdapter image row when that row is clicked. The URL
 * comes from the ImageViewHolder tagged on the captured view, not on the clicked view. A null or
 * empty URL does nothing.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

public class LinkClickListener implements View.OnClickListener {
    public final CommentAdapter owner;
    public final View view;

    public LinkClickListener(CommentAdapter owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        String url = ((CommentAdapter.ImageViewHolder) view.getTag()).comment.getUrl();
        if (url != null && !url.isEmpty()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));  // Sets browser URL
            owner.getContext().startActivity(intent);
        }
    }
}
