/*
 * A row with a text and an on/off image button whose selected state holds the toggle value.
 * newInstance stores a click id, the text and the initial state in the arguments, and setupView
 * reads them back under the same keys. Each tap flips the selected state, restyles the button and
 * reports the click id and the new state to the hosting activity when it implements
 * ActionListener. setToggled sets the state from code and does not notify anyone.
 */
package app.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import app.common.ActionListener;
import app.common.TypefaceCache;
import app.service.ServiceFactory;
import app.service.ThemeApplier;

import gov.ca.dmv.testbuddy.R;

public class TextWithToggleFragment extends BaseFragment {

  /**
   * Null when the hosting context does not implement ActionListener; taps then change only the
   * button.
   */
  public ActionListener listener;
  public TextView textView;
  public ImageButton toggleButton;

  public TextWithToggleFragment() {
    // Do nothing.
  }

  public static TextWithToggleFragment newInstance(int clickId, String text, boolean checked) {
    TextWithToggleFragment fragment = new TextWithToggleFragment();
    Bundle args = new Bundle();
    args.putInt("keyClickId", clickId);
    args.putString("keyMainText", text);
    args.putBoolean("keyToggleChecked", checked);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public int getLayoutResId() {
    return R.layout.tt_fragment_text_with_toggle_button_row;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    try {
      this.listener = (ActionListener) context;
    } catch (ClassCastException e) {
      this.listener = null;
    }
  }

  @Override
  public void setupView(ServiceFactory factory, View v) {
    final ThemeApplier themeApplier = this.getButtonStyler();
    Typeface typeface = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Regular.ttf");
    this.textView = (TextView) v.findViewById(R.id.text_row_text);
    this.textView.setText(getArguments().getString("keyMainText"));
    this.textView.setTypeface(typeface);
    this.toggleButton = (ImageButton) v.findViewById(R.id.on_off_toggle_button);
    // The initial state comes from the arguments and is applied before the first styleToggleButton
    // call.
    this.toggleButton.setSelected(getArguments().getBoolean("keyToggleChecked"));
    themeApplier.styleToggleButton(this.toggleButton);
    final int clickId = getArguments().getInt("keyClickId");
    this.toggleButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The flipped value is read from the button itself, so it stays correct after setToggled
        // has changed the state.
        boolean selected = !toggleButton.isSelected();
        toggleButton.setSelected(selected);
        themeApplier.styleToggleButton(toggleButton);
        if (listener != null)
          listener.onAction(clickId, selected);
      }
    });
  }

  /**
   * Looks the button up again through getView, so it needs the fragment's view to exist. It does
   * not call the listener.
   */
  public void setToggled(boolean toggled) {
    toggleButton = (ImageButton) getView().findViewById(R.id.on_off_toggle_button);
    toggleButton.setSelected(toggled);
    this.getButtonStyler().styleToggleButton(toggleButton);
  }
}
