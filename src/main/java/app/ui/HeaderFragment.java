/*
 * Builds a screen header with a title in a light font and two side button slots. The factory
 * methods store the title, a back-button flag and two drawable ids in the arguments Bundle, and
 * setupView reads them once the layout is inflated. The left slot shows a tinted back arrow first,
 * otherwise a tinted custom icon. If neither applies and the "bluetooth.tile.enable" config flag
 * is true, it shows a Bluetooth icon instead; that icon's receiver is registered with
 * LocalBroadcastManager and unregistered in onDestroy. The right slot shows a tinted icon that
 * asks a BaseTTActivity host to refresh its content. Icons are gray while pressed and white
 * otherwise.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.common.ConfigReader;
import app.common.DrawableTintUtils;
import app.common.TypefaceCache;
import app.common.ViewUtils;
import app.service.ServiceFactory;
import app.service.ThemeApplier;
import app.ui.callbacks.BaseTTActivity;

import gov.ca.dmv.testbuddy.R;

public class HeaderFragment extends BaseFragment {

    public TextView headerText;
    public RelativeLayout header;
    public FrameLayout headerTextLayout;
    public RelativeLayout leftButtonFrame;
    public ImageButton leftButton;
    public RelativeLayout rightButtonFrame;
    public ImageButton rightButton;
    /**
     * Set only when setupView installs the Bluetooth icon, so onDestroy unregisters it only when
     * it is non-null.
     */
    public BroadcastReceiver btReceiver;


	/**
	 * Both icon ids are 0, so the right slot ends up hidden, and the left slot stays hidden unless
	 * the Bluetooth config flag fills it.
	 */
	public static HeaderFragment newInstance(String title) {
        return createInstance(title, false, 0, 0);
    }

  	public static HeaderFragment newInstanceWithBack(String title, boolean hasBackButton) {
        return createInstance(title, hasBackButton, 0, 0);
    }

    public static HeaderFragment newInstanceWithRightIcon(String title, boolean hasBackButton, @DrawableRes int rightIconDrawableId) {
        return createInstance(title, hasBackButton, 0, rightIconDrawableId);
    }

    /**
     * A null title is stored as an empty string, so setHeaderText never gets null from here. An id
     * of 0 means no icon in either slot, because setupView and setRightButtonIcon test for exactly
     * 0.
     */
    public static HeaderFragment createInstance(String title, boolean hasBackButton, @DrawableRes int leftIconDrawableId, @DrawableRes int rightIconDrawableId) {
        HeaderFragment headerFragment = new HeaderFragment();
        Bundle args = new Bundle();
        args.putString("keyStringHeaderText", title == null ? "" : title);
        args.putBoolean("keyHasBackButton", hasBackButton);
        args.putInt("keyDrawableLeftImageButton", leftIconDrawableId);
        args.putInt("keyDrawableRightImageButton", rightIconDrawableId);
        headerFragment.setArguments(args);
        return headerFragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.tt_fragment_header;
    }

    @Override
    public void setupView(ServiceFactory serviceFactory, View rootView) {

        ThemeApplier buttonStyle = getButtonStyler();

        headerText = rootView.findViewById(R.id.header_text);

        headerTextLayout = rootView.findViewById(R.id.header_text_layout);
        header = rootView.findViewById(R.id.header);
        leftButtonFrame = rootView.findViewById(R.id.header_left_button_frame);
        leftButton = rootView.findViewById(R.id.header_left_image_button);

        rightButtonFrame = rootView.findViewById(R.id.header_right_button_frame);
        rightButton = rootView.findViewById(R.id.header_right_image_button);

        final TextView tv = headerText;
        // The expanders are posted to each frame's queue, so they run after setupView returns
        // rather than inline. The final locals hand them the child view each frame holds.
        headerTextLayout.post(new TouchDelegateExpander(this, headerTextLayout, tv));
        final ImageButton leftImage = leftButton;
        leftButtonFrame.post(new TouchAreaExpander(this, leftButtonFrame, leftImage));
        final ImageButton rightImage = rightButton;
        rightButtonFrame.post(new TouchAreaExpander(this, rightButtonFrame, rightImage));

        // getArguments() is dereferenced with no null check, so the fragment must be created
        // through createInstance or one of its wrappers.
        String str = getArguments().getString("keyStringHeaderText");
        boolean hasBackButton = getArguments().getBoolean("keyHasBackButton");
        int resDrawableLeftId = getArguments().getInt("keyDrawableLeftImageButton");
        int resDrawableRightId = getArguments().getInt("keyDrawableRightImageButton");

        Typeface font = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Light.ttf");
        headerText.setTypeface(font);
        setHeaderText(str);

        header.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.header_background));
        int transparentColor = ContextCompat.getColor(requireContext(), R.color.clear);
        leftButtonFrame.setBackgroundColor(transparentColor);
        leftButton.setBackgroundColor(transparentColor);
        rightButtonFrame.setBackgroundColor(transparentColor);
        rightButton.setBackgroundColor(transparentColor);

        // The left slot starts VISIBLE and is hidden only when there is neither a back button nor
        // a left icon, and the back button wins when both are given. For example,
        // createInstance("T", true, someIcon, 0) shows the arrow and ignores someIcon.
        Context context = getContext();
        if (context != null) {
            leftButtonFrame.setVisibility(View.VISIBLE);

            if (hasBackButton) {
                mBackButton();
            } else if (resDrawableLeftId != 0) {
                mDrawableLeftId(context, resDrawableLeftId);
            } else {
                leftButtonFrame.setVisibility(View.INVISIBLE);
            }

            // Only the back arrow or a custom left icon gets the navigation listener, and a hidden
            // slot gets none.
            if (leftButtonFrame.getVisibility() == View.VISIBLE) {
                ViewUtils.setClickListener(leftButtonFrame, new NavigationClickListener(this));
            }
        }

        // This test reads the visibility set just above, so it must run after that block. A back
        // button or left icon therefore always takes the slot before the Bluetooth icon can.
        if (context != null && leftButtonFrame.getVisibility() != View.VISIBLE && ConfigReader.getBoolean(getContext(), "bluetooth.tile.enable", false)) {
            FragmentActivity activity = getActivity();
            if (activity != null) {

                Drawable resDrawable = ContextCompat.getDrawable(context, R.drawable.btle_off);
                leftButton.setImageDrawable(resDrawable);
                leftButtonFrame.setVisibility(View.VISIBLE);

                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("com.talvolia.broadcast.BROADCAST_VEDAS_BT_LE_STATE_CONNECTED");
                intentFilter.addAction("com.talvolia.broadcast.BROADCAST_VEDAS_BT_LE_STATE_DISCONNECTED");
                btReceiver = new BluetoothStateReceiver(this);
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(activity);
                localBroadcastManager.registerReceiver(btReceiver, intentFilter);
                // The receiver is registered before the state request is sent, so any connected or
                // disconnected broadcast sent in reply reaches btReceiver.
                localBroadcastManager.sendBroadcast(new Intent("com.talvolia.broadcast.BROADCAST_VEDAS_BT_LE_STATE_REQUEST"));

                // This branch runs only when the slot was hidden, so no navigation listener was
                // set on it earlier.
                ViewUtils.setClickListener(leftButtonFrame, new BluetoothScanClickListener(this, localBroadcastManager));
            }
        }
        // This also runs when context is null, in which case setRightButtonIcon returns without
        // touching the right slot.
        setRightButtonIcon(resDrawableRightId);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDestroy() {
        // btReceiver is non-null only when the Bluetooth branch of setupView registered it.
        if (getActivity() != null && btReceiver != null) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
            localBroadcastManager.unregisterReceiver(btReceiver);
        }
        super.onDestroy();
    }

    /**
     * If this is called before setupView binds headerText, it does nothing and the text is not
     * kept for later.
     */
    public void setHeaderText(String str) {
        if (headerText != null) {
            headerText.setText(str);
        }
    }

    /**
     * Must run after setupView has bound rightButtonFrame and rightButton. A 0 id makes the slot
     * INVISIBLE, so it still keeps its layout space. Each non-zero call tints the icon and sets a
     * new click listener that calls refreshContent on a BaseTTActivity host and does nothing for
     * any other host.
     */
    public void setRightButtonIcon(int rightResDrawableId) {
        Context context = getContext();
        if (context == null) {
            return;
        }

        if (rightResDrawableId != 0) {
            ThemeApplier buttonStyle = getButtonStyler();

            rightButtonFrame.setVisibility(View.VISIBLE);
            // A ColorStateList picks its first matching entry, so the pressed entry gives gray,
            // and the empty state set matches every other state and gives white. Putting the empty
            // set first would make the icon white even while pressed.
            Drawable icon = DrawableTintUtils.tintDrawableWithList(ContextCompat.getDrawable(context, rightResDrawableId),
                    new ColorStateList(
                            new int[][]{
                                    new int[]{android.R.attr.state_pressed},
                                    new int[]{}
                            },
                            new int[]{
                                    buttonStyle.grayColor, buttonStyle.whiteColor
                            }
                    ));

            rightButton.setImageDrawable(icon);
            ViewUtils.setClickListener(rightButtonFrame, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getActivity() instanceof BaseTTActivity) {
                        ((BaseTTActivity) getActivity()).refreshContent();
                    }
                }
            });
        } else {
            rightButtonFrame.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Applies the same gray-when-pressed, white-otherwise tint to the caller's drawable and puts
     * it on the left button.
     */
    private void mDrawableLeftId(Context context, int resDrawableId) {
        ThemeApplier buttonStyle = getButtonStyler();

        Drawable d = DrawableTintUtils.tintDrawableWithList(ContextCompat.getDrawable(context, resDrawableId),
                new ColorStateList(
                        new int[][]{
                                new int[]{android.R.attr.state_pressed},
                                new int[]{}
                        },
                        new int[]{
                                buttonStyle.grayColor, buttonStyle.whiteColor
                        }
                ));
        leftButton.setImageDrawable(d);
    }

	/**
	 * requireContext throws when the fragment is detached, but setupView calls this only after
	 * checking that getContext() is non-null.
	 */
	private void mBackButton() {
        ThemeApplier buttonStyle = getButtonStyler();

		final Drawable arrowBackDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.ic_arrow_back_black);

		Drawable d = DrawableTintUtils.tintDrawableWithList(arrowBackDrawable,
                new ColorStateList(
                        new int[][]{
                                new int[]{android.R.attr.state_pressed},
                                new int[]{}
                        },
                        new int[]{
                                buttonStyle.grayColor, buttonStyle.whiteColor
                        }
                 ));
        leftButton.setImageDrawable(d);
	}

}
