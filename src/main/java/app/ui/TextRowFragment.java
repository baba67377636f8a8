/*
 * Draws a single tappable row: an optional icon on the left or right, a main label, an optional
 * supporting label and an optional arrow. The factories pack every setting into the fragment's
 * arguments Bundle, and setupView reads them back from there to build the row. The icon comes from
 * a resource id or is downloaded from a URL on a background executor. Clicks report the row's key
 * to the host activity when the host implements TextRowOptionListener. A negative key makes the
 * row a plain, non-clickable line.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import gov.ca.dmv.testbuddy.R;
import app.common.TextRowOptionListener;
import app.common.TypefaceCache;
import app.common.BackgroundExecutor;
import app.service.ServiceFactory;
import app.ui.callbacks.BaseTTActivity;
import androidx.core.content.ContextCompat;
import app.images.BitmapLoadListener;
import app.images.ImageCache;
import app.images.ImageDownloadTask;
import app.images.ImageLoader;

public class TextRowFragment extends BaseFragment {

    /**
     * Set in onAttach from the host context; it stays null when the host does not implement the
     * interface, and then rows get no click handler.
     */
    public TextRowOptionListener listener = null;

    //this will create a row with the icon on the left and a text label
    public static TextRowFragment newInstance(int keyClickValue, String textMain, boolean showArrow) {
        // Defaults: regular black text, no URL and icon id 0, so the icon is hidden. The icon size
        // resources are 15 dip each and there is no supporting text. The arrow follows showArrow,
        // and the left-side icon slot is used.
        return TextRowFragment.newInstanceWithArgs(keyClickValue, textMain, false, R.color.black, false, "", 0, R.dimen.view_size_15_dip, R.dimen.view_size_15_dip, "", 0, showArrow, true);
    }

    /**
     * Every value is stored under a string key, and setupView must read it back with the same key;
     * renaming one side alone silently yields a default such as 0, false or null.
     */
    public static TextRowFragment newInstanceWithArgs(int keyClickValue, String textMain, boolean showBold, int textMainColorId, boolean useUrl, String url,
                                                      int iconDrawableId, int imageHeightId, int imageWidthId, String textSupport, int textSupportColorId, boolean showArrow,
                                                      boolean iconDrawableLeft) {
        TextRowFragment fragment = new TextRowFragment();
        Bundle args = new Bundle();
        args.putInt("keyClickId", keyClickValue);
        args.putString("textMain", textMain);
        args.putBoolean("showInBold", showBold);
        args.putInt("textMainColorId", textMainColorId);
        args.putInt("iconDrawableId", iconDrawableId);
        args.putBoolean("iconDrawableLeft", iconDrawableLeft);
        args.putInt("imageHeightId", imageHeightId);
        args.putInt("imageWidthId", imageWidthId);
        args.putString("textSupport", textSupport);
        args.putInt("textSupportColorId", textSupportColorId);
        args.putBoolean("hasArrow", showArrow);
        args.putBoolean("iconUseUrl", useUrl);
        args.putString("iconUrl", url);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that is not a TextRowOptionListener makes the cast throw, which is caught so
            // the row still works, just without click reporting.
            listener = (TextRowOptionListener ) context;
        } catch (ClassCastException ignored) {
            listener = null;
        }
    }

    @Override
    public void setupView(ServiceFactory factory, View rootView) {
        Typeface regularFont = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Regular.ttf");
        Typeface boldFont = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Bold.ttf");

        // These reads assume a factory set the arguments; a fragment built without them would have
        // no Bundle to read.
        String textMain = getArguments().getString("textMain");
        int textMainColorId = getArguments().getInt("textMainColorId");
        boolean useUrl = getArguments().getBoolean("iconUseUrl");
        boolean showInBold = getArguments().getBoolean("showInBold");
        String url = getArguments().getString("iconUrl");

        int iconDrawableId = getArguments().getInt("iconDrawableId");
        final int imageHeightId = getArguments().getInt("imageHeightId");
        final int imageWidthId = getArguments().getInt("imageWidthId");
        boolean iconDrawableLeft = getArguments().getBoolean("iconDrawableLeft");

        String textSupport = getArguments().getString("textSupport");
        int textSupportColorId = getArguments().getInt("textSupportColorId");
        boolean hasArrow = getArguments().getBoolean("hasArrow");

        final ImageView iconImageView = rootView.findViewById(R.id.text_row_image);
        ImageView iconImageViewRight = rootView.findViewById(R.id.text_row_image_right);

        final ImageView imageView;
        // Only one icon view holds the image. The other is hidden, and imageView then points at
        // the chosen one for the branches below.
        if (iconDrawableLeft) {
            iconImageView.setVisibility(View.VISIBLE);
            iconImageViewRight.setVisibility(View.GONE);
            imageView = iconImageView;
        } else {
            // The unused left view is INVISIBLE rather than GONE, so it keeps its space and the
            // text stays aligned whichever side the icon is on.
            iconImageView.setVisibility(View.INVISIBLE);
            iconImageViewRight.setVisibility(View.VISIBLE);
            imageView = iconImageViewRight;
        }

        // The URL path ignores iconDrawableId; the image size is applied only when the bitmap
        // arrives.
        if (useUrl) {
            BitmapLoadListener listener = new BitmapLoadListener() {
                @Override
                public void onBitmapLoaded(Bitmap result) {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageBitmap(result);
                    // getDimension turns the dimension resources into pixels and the int cast
                    // drops the fraction; requestLayout is needed for the new size to take effect.
                    imageView.getLayoutParams().height = (int) imageView.getResources().getDimension(imageHeightId);
                    imageView.getLayoutParams().width = (int) imageView.getResources().getDimension(imageWidthId);
                    imageView.requestLayout();
                }
                // Download failures are ignored, so the view keeps whatever visibility and image
                // it already had.
                @Override
                public void onBitmapError(String message) {
                    // NOOP
                }
            };

            BaseTTActivity baseActivity = (BaseTTActivity) getActivity();
            ImageLoader imageUrlTask = new ImageLoader(ImageCache.getInstance(getActivity()), listener, baseActivity);
            // Without a host activity the download is not started, and the icon view keeps the
            // visibility chosen above.
            if (baseActivity != null) {
                BackgroundExecutor.execute(new ImageDownloadTask(imageUrlTask, url));
            }

        } else if (iconDrawableId == 0) {
            // Do not display the image view
            imageView.setVisibility(View.INVISIBLE);
        } else {
            // Resource icons get the same pixel sizing as downloaded ones, but it is applied at
            // once.
            imageView.setImageDrawable(ContextCompat.getDrawable(requireContext(), iconDrawableId));
            imageView.getLayoutParams().height = (int) getResources().getDimension(imageHeightId);
            imageView.getLayoutParams().width = (int) getResources().getDimension(imageWidthId);
            imageView.requestLayout();
        }

        TextView textViewMain = rootView.findViewById(R.id.text_row_text_main);
        if (showInBold) {
            textViewMain.setTypeface(boldFont);
        } else {
            textViewMain.setTypeface(regularFont);
        }
        textViewMain.setText(textMain);
        textViewMain.setTextColor(ContextCompat.getColor(requireContext(), textMainColorId));

        TextView textViewSupport = rootView.findViewById(R.id.text_row_text_support);
        // Null and empty supporting text both hide the view; INVISIBLE keeps its space in the
        // layout.
        if (textSupport != null && !textSupport.equals("")) {
            textViewSupport.setTypeface(regularFont);
            textViewSupport.setText(textSupport);
            textViewSupport.setTextColor(ContextCompat.getColor(requireContext(), textSupportColorId));
        } else {
            textViewSupport.setVisibility(View.INVISIBLE);
        }

        ImageView arrow = rootView.findViewById(R.id.text_row_arrow);
        // The arrow is only ever hidden here, so it shows according to the layout's own default
        // when hasArrow is true.
        if (!hasArrow) {
            arrow.setVisibility(View.INVISIBLE);
        }

        final int keyClickId = getArguments().getInt("keyClickId");
        // A negative key turns the row into a static line: a white background and no clicks. No
        // listener is attached, even if the host has one.
        if (keyClickId < 0) {
            RelativeLayout layout = rootView.findViewById(R.id.text_row);
            layout.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white));
            layout.setClickable(false);
        } else {
            // The handler is attached only when a listener existed at setup time. A host that is
            // not a TextRowOptionListener therefore leaves the row without any click handler.
            if (listener != null) {
                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The listener is checked again at click time, so a click only reports the
                        // key while the field still holds a listener.
                        if (listener != null) {
                            listener.onRowClicked(keyClickId);
                        }
                    }
                });
            }
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_text_row;
    }

}
