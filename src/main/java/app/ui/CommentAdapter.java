/*
 * Renders a list of BWComment items in one of three row layouts (text, image or file), chosen by
 * each comment's type. getView inflates a layout only when no recycled view is given, and stores a
 * type-specific holder as the view's tag. It then records the row's comment in that holder and
 * calls bindCommentView to write the "name, date" header. When the creator name is empty,
 * bindCommentView starts an asynchronous lookup through FleetService, and CreatorLookupCallback
 * and NameUpdateTask rewrite the header later, but only if the view still holds the same comment.
 */
package app.ui;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvolia.datamodel.BWComment;
import com.squareup.picasso.Picasso;

import app.common.TypefaceCache;
import app.service.FleetService;
import app.service.ServiceFactory;

import gov.ca.dmv.testbuddy.R;

import java.util.List;

public class CommentAdapter extends ArrayAdapter<BWComment>
{

   /**
    * Fields shared by every row holder. comment is the reference NameUpdateTask checks to tell
    * whether a recycled view has moved on to another comment.
    */
   public class ViewHolder
   {
      public BWComment comment;
      public TextView headerView;
   }

   public class FileViewHolder extends ViewHolder
   {
   }

   public class ImageViewHolder extends ViewHolder
   {
      public ImageView imageView;
   }

   public class TextViewHolder extends ViewHolder
   {
      public TextView textView;
   }

   public CommentAdapter(
         androidx.fragment.app.FragmentActivity activity,
         List<BWComment> comments
   )
   {
      // Layout id 0 is never used, because getView builds every row itself. getContext() here
      // returns the application context, which is what the rows are inflated with.
      super (activity.getApplicationContext(), 0, comments);
   }

   /**
    * Expects the view's tag to be a ViewHolder whose comment getView has already set. The header
    * is written at once, so an empty name shows as ", <date>" until the lookup below replaces it.
    */
   public final void bindCommentView (View view, BWComment comment)
   {
      ViewHolder holder = (ViewHolder) view.getTag ();
      String nameString = comment.getCreatorName ();
      holder.headerView.setText (
            new StringBuilder ()
               .append (nameString)
               .append (", ")
               .append (comment.getCreatedDateString (getContext ().getApplicationContext ()))
               .toString ()
      );

      if (!nameString.isEmpty ())
      {
         return ;
      }

      // The creator name is missing, so look it up and fill in the header later
      FleetService organizationService =
            (FleetService) ServiceFactory.getInstance (getContext ())
            .getService (2)
            ;
      // A recycled view may start several lookups. NameUpdateTask drops any result whose comment
      // no longer matches the one in the view's holder.
      organizationService.fetchPersonalInfo
      (
         comment.getCreatorIdentityId (),
         comment.getCreatorPrivateKeys (),
         new CreatorLookupCallback (this, view, comment, holder)
      );
   }

   /**
    * Returning false for every position makes no row selectable as a list item. Only the click
    * listeners set on the image and file icons react to taps.
    */
   @Override
   public boolean isEnabled (int position)
   {
      return false ;
   }

   /**
    * There is one view type per BWComment.Type constant, and getItemViewType returns the
    * constant's ordinal, which is always below this count. The list therefore passes getView a
    * convertView only from rows of the same type, so each holder cast below matches its layout.
    */
   @Override
   public int getViewTypeCount ()
   {
      BWComment.Type[] types = BWComment.Type.values ();
      return types.length;
   }

   @Override
   public int getItemViewType (int position)
   {
      BWComment comment = getItem (position) ;
      BWComment.Type commentType = comment.getType ();
      return commentType.ordinal ();
   }

   @Override
   public View getView (final int position, View convertView, ViewGroup parent)
   {
      final BWComment comment = getItem (position);
      View view = convertView;
      BWComment.Type commentType = comment.getType ();

      switch (commentType)
      {
         case TEXT:
            if (null == view)
            {
               LayoutInflater inflater = LayoutInflater.from (getContext ());
               view = inflater.inflate (R.layout.fragment_comment_text_item, parent, false);
               TextViewHolder textViewHolder = new TextViewHolder ();
               view.setTag (textViewHolder);

               Typeface lato =
                     TypefaceCache.getTypeface (getContext (), "fonts/Lato-Regular.ttf");

               textViewHolder.headerView =
                  (TextView) view.findViewById (R.id.header_text_view);

               textViewHolder.textView =
                  (TextView) view.findViewById (R.id.comment_text_view);

               textViewHolder.headerView.setTypeface (lato);
               textViewHolder.textView.setTypeface (lato);
            }

            TextViewHolder textViewHolder = (TextViewHolder) view.getTag ();
            // The comment must be stored before bindCommentView, because a pending name lookup
            // compares against it.
            textViewHolder.comment = comment;
            bindCommentView (view, comment);

            textViewHolder.textView.setText (comment.getBody ());
            break;

         case IMAGE:
            if (null == view)
            {
               LayoutInflater inflater = LayoutInflater.from (getContext ());
               view = inflater.inflate (R.layout.fragment_comment_image_item, parent, false);
               ImageViewHolder imageViewHolder = new ImageViewHolder ();
               view.setTag (imageViewHolder);

               Typeface lato =
                     TypefaceCache.getTypeface (getContext (), "fonts/Lato-Regular.ttf");

               imageViewHolder.headerView =
                  (TextView) view.findViewById (R.id.header_text_view);

               imageViewHolder.imageView = (ImageView) view.findViewById (R.id.image_image_view);

               imageViewHolder.headerView.setTypeface (lato);
               imageViewHolder.imageView.setOnClickListener (new LinkClickListener (this, view));
            }

            ImageViewHolder imageViewHolder = (ImageViewHolder) view.getTag ();
            imageViewHolder.comment = comment;
            bindCommentView (view, comment);

            // The thumbnail is 70 dp square converted to pixels; at density 2.0 that is 140 by
            // 140. centerCrop fills that square, and the placeholder shows while the image loads.
            float scale = getContext ().getResources ().getDisplayMetrics ().density ;
            String imageUrl = comment.getUrl ();
            if (imageUrl != null && !imageUrl.isEmpty ())
            {
               Picasso.get ()
                  .load (imageUrl)
                  .resize (
                     Math.round (70.0f * scale),
                     Math.round (70.0f * scale)
                  )
                  .centerCrop ()
                  .placeholder (R.drawable.ic_file_image)
                  .into (imageViewHolder.imageView);
            }
            break;

         case FILE:
            if (null == view)
            {
               LayoutInflater inflater = LayoutInflater.from (getContext ());
               view = inflater.inflate (R.layout.fragment_comment_file_item, parent, false);
               FileViewHolder fileViewHolder = new FileViewHolder ();
               view.setTag (fileViewHolder);

               Typeface lato =
                     TypefaceCache.getTypeface (getContext (), "fonts/Lato-Regular.ttf");

               fileViewHolder.headerView =
                  (TextView) view.findViewById (R.id.header_text_view);
               fileViewHolder.headerView.setTypeface (lato);

               ImageView fileImageView = (ImageView) view.findViewById (R.id.file_image_view);
               fileImageView.setOnClickListener (new CommentLinkClickListener (this, view));
            }

            FileViewHolder fileViewHolder = (FileViewHolder) view.getTag ();
            fileViewHolder.comment = comment;
            bindCommentView (view, comment);

            break;

         default:
            break ;
      }

      return view;
   }

}
