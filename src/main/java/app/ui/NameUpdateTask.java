/*
 * Writes a looked-up creator name into a comment row's header as "name, date". It runs on the UI
 * thread after CreatorLookupCallback posts it.
 */
package app.ui;

import android.widget.TextView;

import com.talvolia.datamodel.BWComment;
import com.talvolia.datamodel.BWPersonalInfo;

public class NameUpdateTask implements Runnable
{
   public final CreatorLookupCallback callback;
   public final BWPersonalInfo info;

   public NameUpdateTask(CreatorLookupCallback callback, BWPersonalInfo info)
   {
      this.callback = callback;
      this.info = info;
   }

   @Override
   public void run()
   {
      // Only update the header if the view still shows the same comment
      BWComment comment = ((CommentAdapter.ViewHolder) callback.view.getTag ()).comment;
      // This is a reference comparison. If the list recycled this view for another comment while
      // the lookup ran, the result is discarded so it never overwrites that row's header.
      if (comment == callback.comment)
      {
         TextView headerView = callback.holder.headerView;
         headerView.setText (
               new StringBuilder ()
                  .append (info.getNameString (callback.adapter.getContext ()))
                  .append (", ")
                  .append (
                        callback.comment.getCreatedDateString (callback.adapter.getContext ().
                              getApplicationContext ())
                  )
                  .toString ()
         );
      }
   }
}
