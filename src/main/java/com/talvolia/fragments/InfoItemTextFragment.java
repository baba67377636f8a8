/*
 * Shows one info row made of a title, a text line, an optional trailing icon or spinner and an
 * optional bottom button, all driven by the fragment's argument Bundle. The factory methods and
 * updateArguments write that Bundle under the Key constants, and refreshViews reads it back to
 * bind and style the views. Taps on the row or on the bottom button are not handled here. They are
 * sent as local broadcasts carrying an integer click id, for whichever receiver registered for
 * that action. The showLoadingState, showReadyState and updateText methods post their work to the
 * main thread and change only view state, never the Bundle.
 */
package com.talvolia.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.ui.callbacks.BaseTTActivity;

import gov.ca.dmv.testbuddy.R;

import app.service.ServiceFactory;

import app.ui.BaseFragment;

import app.common.TypefaceCache;

public class InfoItemTextFragment extends BaseFragment
{
    /**
     * View references bound in setupView; refreshViews and the state methods write to them and
     * assume they are set.
     */
    public TextView titleTextView;
    public TextView textTextView;
    public TextView bottomButton;
    public ImageView disclosureImageView;
    public ProgressBar loadingIndicator;
    public LinearLayout cellLayout;

    /**
     * Color resource ids, not resolved colors. They are cached by refreshViews so showReadyState
     * and updateText can restore the normal colors after the loading gray.
     */
    public int titleColor;
    public int textColor;

    /**
     * Builds a plain row with dark gray title and text. It has no bottom button because the button
     * title is empty, and no linkify because the mask is 0.
     */
    public static InfoItemTextFragment create(final CharSequence title,
                                              final CharSequence text,
                                              final int clickId,
                                              final ItemStyle itemStyle)
    {
        return createWithArguments(
                title,
                text,
                clickId,
                itemStyle,
                R.color.dark_gray,
                R.color.dark_gray,
                "",
                0,
                R.color.dark_gray,
                0);
    }

    /**
     * Packs every display setting into a new argument Bundle; nothing is drawn until setupView
     * calls refreshViews. The style is stored by ordinal, so reordering ItemStyle changes how
     * stored arguments are read back. A clickId or bottomButtonClickId below 0 leaves that target
     * without a click broadcast.
     */
    public static InfoItemTextFragment createWithArguments(final CharSequence title,
                                                           final CharSequence text,
                                                           final int clickId,
                                                           final ItemStyle itemStyle,
                                                           final int titleColor,
                                                           final int textColor,
                                                           final String bottomButtonTitle,
                                                           final int bottomButtonClickId,
                                                           final int bottomButtonTextColor,
                                                           final int textLinkifyMask)
    {
        final InfoItemTextFragment result = new InfoItemTextFragment();
        Bundle newArgs = new Bundle();
        newArgs.putCharSequence(KeyTitle, title);
        newArgs.putInt(KeyTitleColor, titleColor);
        newArgs.putCharSequence(KeyText, text);
        newArgs.putInt(KeyTextColor, textColor);
        newArgs.putInt(KeyType, itemStyle.ordinal());
        newArgs.putInt(KeyClickId, clickId);
        newArgs.putString(KeyButtonText, bottomButtonTitle);
        newArgs.putInt(KeyButtonClickId, bottomButtonClickId);
        newArgs.putInt(KeyButtonTextColor, bottomButtonTextColor);
        newArgs.putInt(KeyTextLinkifyMask, textLinkifyMask);
        result.setArguments(newArgs);
        return result;
    }
    /**
     * Bundle keys shared by the writers and by refreshViews; renaming one stops arguments stored
     * under the old name from being read.
     */
    public static final String KeyTitle = "KeyTitle";
    public static final String KeyTitleColor = "KeyTitleColor";
    public static final String KeyText = "KeyText";
    public static final String KeyTextColor = "KeyTextColor";
    public static final String KeyType = "KeyType";
    public static final String KeyClickId = "KeyClickId";
    public static final String KeyButtonText = "KeyButtonText";
    public static final String KeyButtonClickId = "KeyButtonClickId";
    public static final String KeyButtonTextColor = "KeyButtonTextColor";
    public static final String KeyTextLinkifyMask = "KeyTextLinkifyMask";

    /**
     * Stored by ordinal, and a missing style key reads as 0, which is _none_. Every style except
     * _none_ makes the row clickable. _arrow_ and _pen_ show an icon, and _button_ hides the text
     * and centers the title.
     */
    public enum ItemStyle
    {
        _none_,
        _clickable_,
        _arrow_,
        _pen_,
        _button_
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_info_item_text;
    }

    /**
     * Binds the views from the inflated layout before the first refresh, since refreshViews writes
     * to all of them.
     */
    @Override
    public void setupView(ServiceFactory services, View mainView) {
        titleTextView = mainView.findViewById(R.id.title_text_view);
        textTextView = mainView.findViewById(R.id.text_text_view);
        bottomButton = mainView.findViewById(R.id.bottom_button);
        disclosureImageView = mainView.findViewById(R.id.disclosure_image_view);
        loadingIndicator = mainView.findViewById(R.id.av_loading_indicator);
        cellLayout = mainView.findViewById(R.id.cell_linear_layout);
        refreshViews();
    }

    /**
     * Overwrites only the title, text, colors, style and click id, creating the Bundle if the
     * fragment has none, then redraws. Button and linkify keys keep their earlier values. On a
     * fresh Bundle they are absent, so refreshViews hides the bottom button. Needs setupView to
     * have bound the views first.
     */
    public void updateArguments(final String title,
                                final CharSequence text,
                                final int clickId,
                                final ItemStyle itemStyle,
                                final int titleColor,
                                final int textColor)
    {
        Bundle newArgs = getArguments();
        if (newArgs == null) {
            setArguments((newArgs = new Bundle()));
        }
        newArgs.putCharSequence(KeyTitle, title);
        newArgs.putInt(KeyTitleColor, titleColor);
        newArgs.putCharSequence(KeyText, text);
        newArgs.putInt(KeyTextColor, textColor);
        newArgs.putInt(KeyType, itemStyle.ordinal());
        newArgs.putInt(KeyClickId, clickId);
        refreshViews();
    }

    /**
     * Rebuilds the whole row from the argument Bundle and does nothing when there are no
     * arguments. Defaults apply per missing key: click id -1 (no row broadcast), empty title and
     * text, dark gray colors, _none_ style and no linkify.
     */
    public final void refreshViews()
    {
        final Bundle args = getArguments();
        if (args == null) {
            return;
        }
        int actionClickId = args.getInt(KeyClickId, -1);
        CharSequence titleText = args.getCharSequence(KeyTitle, "");
        titleColor = args.getInt(KeyTitleColor, R.color.dark_gray);
        CharSequence text = args.getCharSequence(KeyText, "");
        textColor = args.getInt(KeyTextColor, R.color.dark_gray);
        ItemStyle itemStyle = ItemStyle.values()[args.getInt(KeyType, 0)];
        String bottomButtonText = args.getString(KeyButtonText, "");
        // When no button click id is stored, the bottom button falls back to the row's click id.
        int bottomButtonClickId = args.getInt(KeyButtonClickId, actionClickId);
        int buttonTextColor = args.getInt(KeyButtonTextColor, R.color.dark_gray);
        int textLinkifyMask = args.getInt(KeyTextLinkifyMask, 0);

        Typeface regularTf = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Regular.ttf");
        Typeface mediumTf = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Bold.ttf");
        titleTextView.setTypeface(regularTf);
        titleTextView.setText(titleText);
        titleTextView.setTextColor(ContextCompat.getColor(requireContext(), titleColor));
        textTextView.setTypeface(mediumTf);
        textTextView.setText(text);
        textTextView.setTextColor(ContextCompat.getColor(requireContext(), textColor));

        // A mask of exactly phone numbers uses an explicit pattern that links matches as tel: URIs
        // through the standard phone match and transform filters. Any other positive mask goes
        // through the view's auto-link mask, which only takes effect on the next setText, so the
        // text is set again.
        if (textLinkifyMask > 0) {
            if (textLinkifyMask == Linkify.PHONE_NUMBERS) {
                Linkify.addLinks(
                        textTextView,
                        Patterns.PHONE,
                        "tel:",
                        Linkify.sPhoneNumberMatchFilter,
                        Linkify.sPhoneNumberTransformFilter);
            }
            else {
                textTextView.setLinksClickable(true);
                textTextView.setAutoLinkMask(textLinkifyMask);
                textTextView.setText(text);
            }
        }

        // A refresh always ends any loading state started by showLoadingState.
        loadingIndicator.setVisibility(View.GONE);

        // A tap sends a local broadcast with action InfoItemTextFragmentAction and the click id as
        // an int extra; the job fragments' receivers register for that action. The id is captured
        // at this refresh, so a later refresh with a new id of 0 or more installs a new listener.
        if (actionClickId > -1) {
            cellLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap that arrives after the fragment is detached has no context for the
                    // broadcast manager, so it is dropped.
                    if (InfoItemTextFragment.this.getContext() == null) {
                        return;
                    }
                    Intent intent = new Intent("InfoItemTextFragmentAction");
                    intent.putExtra(
                            "InfoItemTextFragmentExtraClickId",
                            actionClickId);
                    LocalBroadcastManager
                            .getInstance(InfoItemTextFragment.this.getContext())
                            .sendBroadcast(intent);
                }
            });
        }

        // Runs after setOnClickListener because setting a listener also makes the view clickable.
        // The explicit setClickable here decides the final state, so a _none_ row with a click id
        // still ignores taps.
        switch (itemStyle) {
            case _none_:
                disclosureImageView.setVisibility(View.INVISIBLE);
                cellLayout.setClickable(false);
                break;
            case _clickable_:
                disclosureImageView.setVisibility(View.INVISIBLE);
                cellLayout.setClickable(true);
                break;
            // Button rows show only the centered title; updateText skips them and
            // getVisibleTextView returns the title for them.
            case _button_:
                disclosureImageView.setVisibility(View.INVISIBLE);
                textTextView.setVisibility(View.GONE);
                titleTextView.setGravity(Gravity.CENTER_HORIZONTAL);
                cellLayout.setClickable(true);
                break;
            case _arrow_: {
                Drawable disclosure = ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.disclosure);
                disclosureImageView.setImageDrawable(disclosure);
                disclosureImageView.setVisibility(View.VISIBLE);
                cellLayout.setClickable(true);
                break;
            }
            case _pen_: {
                Drawable pen = ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.ic_edit_32_black);
                disclosureImageView.setImageDrawable(pen);
                disclosureImageView.setVisibility(View.VISIBLE);
                cellLayout.setClickable(true);
                break;
            }
        }

        // The bottom button appears only with a non-empty title and a click id of 0 or more. For
        // example, the create factory's empty title always hides it.
        if (!bottomButtonText.isEmpty() && bottomButtonClickId > -1) {
            bottomButton.setTypeface(regularTf);
            bottomButton.setText(bottomButtonText);
            bottomButton.setTextColor(ContextCompat.getColor(requireContext(), buttonTextColor));
            bottomButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (InfoItemTextFragment.this.getContext() == null) {
                        return;
                    }
                    Intent intent = new Intent("InfoItemTextFragmentAction");
                    intent.putExtra(
                            "InfoItemTextFragmentExtraClickId",
                            bottomButtonClickId);
                    LocalBroadcastManager
                            .getInstance(InfoItemTextFragment.this.getContext())
                            .sendBroadcast(intent);
                }
            });
            bottomButton.setVisibility(View.VISIBLE);
        }
        else {
            bottomButton.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the view that carries the row's visible content: the title for _button_ rows, whose
     * text view is hidden, and the text view otherwise. It reads the style from the arguments, so
     * it expects them to be set.
     */
    public View getVisibleTextView()
    {
        final Bundle args = getArguments();
        ItemStyle itemStyle = ItemStyle.values()[args.getInt(KeyType, 0)];
        return itemStyle == ItemStyle._button_ ? titleTextView : textTextView;
    }

    /**
     * Gives the text view's current content, which can differ from the stored argument after
     * updateText. Before setupView it returns an empty string.
     */
    public String getTextContent()
    {
        return textTextView != null
                ? textTextView.getText().toString()
                : "";
    }

    /**
     * Grays the text, swaps the icon for the spinner and blocks taps. Posting to the main looper
     * lets callers use it from any thread. The work is skipped if the activity is gone or its
     * created flag is false.
     */
    public void showLoadingState()
    {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                BaseTTActivity activity = (BaseTTActivity)InfoItemTextFragment.this.getActivity();
                if (activity == null || !activity.created) {
                    return;
                }
                disclosureImageView.setVisibility(View.GONE);
                loadingIndicator.setVisibility(View.VISIBLE);
                textTextView.setTextColor(ContextCompat.getColor(activity, R.color.light_gray));
                cellLayout.setClickable(false);
            }
        });
    }

    /**
     * Undoes showLoadingState: it restores the cached text color and the icon, hides the spinner,
     * and re-enables taps for every style except _none_.
     */
    public void showReadyState()
    {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                BaseTTActivity activity = (BaseTTActivity)InfoItemTextFragment.this.getActivity();
                if (activity == null || !activity.created) {
                    return;
                }
                disclosureImageView.setVisibility(View.VISIBLE);
                loadingIndicator.setVisibility(View.GONE);
                textTextView.setTextColor(ContextCompat.getColor(activity, textColor));
                Bundle args = getArguments();
                if (args == null) {
                    return;
                }
                ItemStyle itemStyle = ItemStyle.values()[args.getInt(KeyType, 0)];
                cellLayout.setClickable(itemStyle != ItemStyle._none_);
            }
        });
    }

    /**
     * Replaces the displayed text without touching the arguments, so a later refreshViews brings
     * back the stored text. Like the loading methods it posts to the main thread, and it ignores
     * _button_ rows whose text view is hidden. It also clears any loading state and restores both
     * cached colors.
     */
    public void updateText(final String newText)
    {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                BaseTTActivity activity = (BaseTTActivity)InfoItemTextFragment.this.getActivity();
                if (activity == null || !activity.created) {
                    return;
                }
                final Bundle args = getArguments();
                if (args == null) {
                    return;
                }
                ItemStyle itemStyle = ItemStyle.values()[args.getInt(KeyType, 0)];
                if (itemStyle == ItemStyle._button_) {
                    return;
                }
                textTextView.setText(newText);
                textTextView.setTextColor(ContextCompat.getColor(activity, textColor));
                titleTextView.setTextColor(ContextCompat.getColor(activity, titleColor));
                disclosureImageView.setVisibility(View.VISIBLE);
                loadingIndicator.setVisibility(View.GONE);
                cellLayout.setClickable(itemStyle != ItemStyle._none_);
            }
        });
    }
}
