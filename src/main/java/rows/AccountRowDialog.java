/*
 * Fragment for one text row whose text, click id, font size and icon travel in its arguments
 * Bundle and are applied in setupView. Rows made with newTextRow are display-only. Action rows
 * report their click id to accountPickListener, which the host activity provides on attach or the
 * picker assigns afterwards.
 */
package rows;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.common.AccountPickListener;
import app.common.TypefaceCache;
import app.service.ServiceFactory;
import app.ui.BaseFragment;
import gov.ca.dmv.testbuddy.R;

/**
 * A row of text in the given size, with an optional icon on the right. Clicks on a row with a
 * click id of 0 or more go to accountPickListener (the host when it implements
 * AccountPickListener, or the listener set after the row is added); a negative id makes the row
 * display-only.
 */
public class AccountRowDialog extends BaseFragment {

    public AccountPickListener accountPickListener = null;

    /**
     * Set by the account picker for its rows.
     */
    public boolean showAsterisk = false;

    public static AccountRowDialog newTextRow(String text, int fontSize) {
        // -1 makes the row display-only, and icon 0 means no icon.
        return newActionRow(-1, text, fontSize, 0);
    }

    public static AccountRowDialog newActionRow(int clickId, String text, int fontSize, int iconDrawableId) {
        AccountRowDialog row = new AccountRowDialog();
        Bundle args = new Bundle();
        args.putString("keyText", text);
        args.putInt("keyClickId", clickId);
        args.putInt("keyFontSize", fontSize);
        args.putInt("keyIconDrawableId", iconDrawableId);
        row.setArguments(args);
        return row;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A listener assigned later replaces this one, and a host that does not implement the
        // interface leaves it null until then.
        if (context instanceof AccountPickListener) {
            accountPickListener = (AccountPickListener) context;
        }
    }

    @Override
    public void setupView(ServiceFactory services, View rootView) {
        Bundle args = getArguments();

        TextView text = rootView.findViewById(R.id.text_row_text_main);
        text.setTypeface(TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Regular.ttf"));
        text.setText(args.getString("keyText"));
        // The 15 sp default applies only to arguments built without this key; newActionRow always
        // sets it.
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, args.getInt("keyFontSize", 15));

        // The layout's secondary text, left image and arrow are not used by this row.
        rootView.findViewById(R.id.text_row_text_support).setVisibility(View.GONE);
        rootView.findViewById(R.id.text_row_image).setVisibility(View.GONE);
        rootView.findViewById(R.id.text_row_arrow).setVisibility(View.GONE);

        ImageView icon = rootView.findViewById(R.id.text_row_image_right);
        int iconDrawableId = args.getInt("keyIconDrawableId");
        // 0 is the no-icon value that newTextRow passes.
        if (iconDrawableId == 0) {
            icon.setVisibility(View.GONE);
        } else {
            icon.setImageResource(iconDrawableId);
        }

        final int clickId = args.getInt("keyClickId");
        if (clickId < 0) {
            // A display-only row gets no click listener, and its inner row view is marked
            // non-clickable.
            rootView.findViewById(R.id.text_row).setClickable(false);
            return;
        }
        // The listener goes on the root view, so a tap anywhere on the row counts.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read at click time: the account picker sets the listener after adding the row.
                if (accountPickListener != null) {
                    accountPickListener.onItemSelected(clickId);
                }
            }
        });
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_text_row;
    }
}
