// Stand-in for ChatKit's com.stfalcon.chatkit.dialogs.DialogsListAdapter, written from the app's callers.
package com.stfalcon.chatkit.dialogs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.ViewHolder;
import com.stfalcon.chatkit.commons.models.IDialog;
import com.stfalcon.chatkit.utils.DateFormatter;

import java.util.ArrayList;
import java.util.List;

/** Shows the items (conversations) with the given row layout and holder class; taps go to the listeners. */
public class DialogsListAdapter<DIALOG extends IDialog> extends RecyclerView.Adapter<DialogsListAdapter.BaseDialogViewHolder> {
    public List<DIALOG> items = new ArrayList<>();
    public OnDialogClickListener<DIALOG> dialogClickListener;
    public OnDialogLongClickListener<DIALOG> dialogLongClickListener;
    public DateFormatter.Formatter dateFormatter;
    protected final int itemLayoutId;
    protected final Class<? extends BaseDialogViewHolder> holderClass;
    protected final ImageLoader imageLoader;

    public DialogsListAdapter(int itemLayoutId, Class<? extends BaseDialogViewHolder> holderClass,
                              ImageLoader imageLoader) {
        this.itemLayoutId = itemLayoutId;
        this.holderClass = holderClass;
        this.imageLoader = imageLoader;
    }

    public interface OnDialogClickListener<DIALOG extends IDialog> {
        void onDialogClick(DIALOG dialog);
    }

    public interface OnDialogLongClickListener<DIALOG extends IDialog> {
        void onDialogLongClick(DIALOG dialog);
    }

    /** Base of a row holder; the adapter hands it the image loader and the date formatter before each bind. */
    public abstract static class BaseDialogViewHolder<DIALOG extends IDialog> extends ViewHolder<DIALOG> {
        protected ImageLoader imageLoader;
        protected DateFormatter.Formatter dateFormatter;

        public BaseDialogViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public BaseDialogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false);
        try {
            // getConstructor finds only a public constructor taking a View, so a holder with a
            // non-public one fails here. ChatKit's adapter looks up the declared constructor and
            // makes it accessible.
            return holderClass.getConstructor(View.class).newInstance(view);
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + holderClass.getName(), e);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(BaseDialogViewHolder holder, int position) {
        DIALOG dialog = items.get(position);
        holder.imageLoader = imageLoader;
        holder.dateFormatter = dateFormatter;
        holder.itemView.setOnClickListener(view -> {
            if (dialogClickListener != null) {
                dialogClickListener.onDialogClick(dialog);
            }
        });
        holder.itemView.setOnLongClickListener(view -> {
            if (dialogLongClickListener != null) {
                dialogLongClickListener.onDialogLongClick(dialog);
                return true;
            }
            return false;
        });
        holder.onBind(dialog);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
