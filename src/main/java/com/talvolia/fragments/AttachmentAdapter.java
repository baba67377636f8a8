/*
 * Builds each cell in code: a square frame sized from sizeDp, holding a center-cropped image with
 * a delete button pinned to its top end. Binding loads the attachment's URL with Picasso, or shows
 * a generic icon, and wires both taps to the listener with the bound attachment. The list is read
 * on every call and may be null, which counts as zero items.
 */
package com.talvolia.fragments;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.talvolia.datamodel.BWAttachment;

import gov.ca.dmv.testbuddy.R;

import java.util.List;

/**
 * A horizontal strip of attachment thumbnails of the given size (dp). A tap opens the attachment
 * through the listener; when editing is allowed each thumbnail also gets a delete button.
 */
public class AttachmentAdapter extends RecyclerView.Adapter<AttachmentAdapter.AttachmentViewHolder> {

    /**
     * Each method receives the attachment bound to the tapped cell at the time of binding.
     */
    public interface AttachmentListener {
        public void onAttachmentClicked(BWAttachment attachment);
        public void onDeleteClicked(BWAttachment attachment);
    }

    public final Context context;
    /**
     * This field is public and not final, so it can be replaced. Whoever replaces it or changes
     * its items must notify the adapter, or the shown cells go stale.
     */
    public List<BWAttachment> attachments;
    public final boolean canEdit;
    public final int sizeDp;
    public final AttachmentListener listener;

    public AttachmentAdapter(Context context, List<BWAttachment> attachments, boolean canEdit, int sizeDp, AttachmentListener listener) {
        this.context = context;
        this.attachments = attachments;
        this.canEdit = canEdit;
        this.sizeDp = sizeDp;
        this.listener = listener;
    }

    @NonNull
    @Override
    public AttachmentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Converts dp to pixels with the screen density and truncates the result. For example, 50
        // dp at density 2.625 gives 131 px for both width and height.
        int size = (int) (sizeDp * parent.getResources().getDisplayMetrics().density);
        FrameLayout frame = new FrameLayout(parent.getContext());
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        // These margins are raw pixels rather than dp, so they do not scale with density.
        params.setMargins(4, 4, 4, 4);
        frame.setLayoutParams(params);
        ImageView image = new ImageView(parent.getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The image fills the frame and the delete button is added after it, so the button draws
        // on top of the image.
        frame.addView(image, new FrameLayout.LayoutParams(size, size));
        ImageButton delete = new ImageButton(parent.getContext());
        delete.setImageResource(R.drawable.ic_delete_black);
        delete.setBackground(null);
        frame.addView(delete, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return new AttachmentViewHolder(frame, image, delete);
    }

    @Override
    public void onBindViewHolder(@NonNull AttachmentViewHolder holder, int position) {
        final BWAttachment attachment = attachments.get(position);
        String url = attachment.getUrl();
        // A null or empty URL skips Picasso and shows the generic icon at once. Otherwise the
        // image icon shows while loading and the generic icon shows on a load error.
        if (url == null || url.isEmpty()) {
            holder.imageView.setImageResource(R.drawable.ic_file_generic);
        } else {
            Picasso.get().load(url).placeholder(R.drawable.ic_file_image).error(R.drawable.ic_file_generic).into(holder.imageView);
        }
        // Listeners are set again on every bind because holders are reused. Each listener captures
        // the attachment for this position at bind time.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onAttachmentClicked(attachment);
            }
        });
        // Applied on every bind. With canEdit false the button is GONE and takes no space, though
        // it still gets a listener.
        holder.deleteButton.setVisibility(canEdit ? View.VISIBLE : View.GONE);
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onDeleteClicked(attachment);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list reads as empty instead of throwing.
        return attachments == null ? 0 : attachments.size();
    }

    /**
     * Keeps the two child views so binding does not have to look them up.
     */
    public static class AttachmentViewHolder extends RecyclerView.ViewHolder {
        public final ImageView imageView;
        public final ImageButton deleteButton;

        public AttachmentViewHolder(@NonNull View itemView, ImageView imageView, ImageButton deleteButton) {
            super(itemView);
            this.imageView = imageView;
            this.deleteButton = deleteButton;
        }
    }
}
