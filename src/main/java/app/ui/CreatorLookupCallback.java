/*
 * Receives the result of a creator-name lookup started by CommentAdapter.bindCommentView. It holds
 * the adapter, row view, comment and holder needed to apply that result to the row.
 */
package app.ui;

import android.view.View;

import com.talvolia.datamodel.BWComment;
import com.talvolia.datamodel.BWPersonalInfo;

import app.service.FleetService;

public class CreatorLookupCallback implements FleetService.PersonalInfoListener
{

   public final BWComment comment;
   public final View view;
   public final CommentAdapter adapter;
   public final CommentAdapter.ViewHolder holder;

   public CreatorLookupCallback(
         CommentAdapter adapter,
         View view,
         BWComment comment,
         CommentAdapter.ViewHolder holder
   )
   {
      this.adapter = adapter ;
      this.view = view ;
      this.comment = comment ;
      this.holder = holder ;
   }

   @Override
   public void onPersonalInfoError(String errorMessage)
   {
   }

   @Override
   public void onPersonalInfoLoaded(BWPersonalInfo personalInfo)
   {
      // Posting to the view queues NameUpdateTask on the main thread, whichever thread delivers
      // the result.
      view.post (
            new NameUpdateTask (this, personalInfo)
      );
   }
}
