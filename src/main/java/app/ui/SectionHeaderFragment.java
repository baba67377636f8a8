/*
 * Builds a header row from the shared text row layout. The title comes from the fragment
 * arguments, gets an asterisk when marked required, and is drawn bold and gray. Every other part
 * of the row is hidden, and clicks are turned off.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.TypefaceCache;
import app.service.ServiceFactory;
import gov.ca.dmv.testbuddy.R;

/**
 * The title above a group of rows: bold gray text in a row that takes no clicks. A required
 * section gets a trailing asterisk, e.g. "Title" becomes "Title *".
 */
public class SectionHeaderFragment extends BaseFragment {

    public static SectionHeaderFragment newInstance(String title) {
        // A header built from a title alone is never marked required.
        return newInstance(title, false);
    }

    /**
     * A header without a title, as space above a group.
     */
    public static SectionHeaderFragment newInstance(boolean required) {
        // A required header with an empty title shows just " *".
        return newInstance("", required);
    }

    public static SectionHeaderFragment newInstance(String title, boolean required) {
        SectionHeaderFragment fragment = new SectionHeaderFragment();
        // The title and the flag travel in the arguments bundle, which setupView reads back.
        Bundle args = new Bundle();
        args.putString("keyTitle", title);
        args.putBoolean("keyRequired", required);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setupView(ServiceFactory services, View rootView) {
        String title = getArguments().getString("keyTitle");
        if (getArguments().getBoolean("keyRequired")) {
            title = title + " *";
        }
        TextView text = rootView.findViewById(R.id.text_row_text_main);
        text.setTypeface(TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Bold.ttf"));
        text.setText(title);
        text.setTextColor(getResources().getColor(R.color.gray, null));

        // The support text, both images and the arrow are hidden, leaving only the title.
        rootView.findViewById(R.id.text_row_text_support).setVisibility(View.GONE);
        rootView.findViewById(R.id.text_row_image).setVisibility(View.GONE);
        rootView.findViewById(R.id.text_row_image_right).setVisibility(View.GONE);
        rootView.findViewById(R.id.text_row_arrow).setVisibility(View.GONE);

        RelativeLayout layout = rootView.findViewById(R.id.text_row);
        // The row is made non-clickable, so taps on the header do nothing.
        layout.setClickable(false);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_text_row;
    }
}
