/*
 * Builds the landing screen: it applies the themed background and logo, sizes and styles the
 * welcome text by its length, and shows or hides the login, signup, guest and device buttons by
 * config flags. Each visible button reports its WelcomeAction to the host activity when that
 * activity implements WelcomeListener.
 */
package app.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.common.TypefaceCache;
import app.service.ServiceFactory;
import app.service.ThemeApplier;

import gov.ca.dmv.testbuddy.R;

public class WelcomeFragment extends BaseFragment {

	public interface WelcomeListener {
		/**
		 * One action per entry button, telling the listener which route the user chose.
		 */
		enum WelcomeAction { _anonymous_, _register_, _login_, _device }
		void onOptionSelected(WelcomeAction welcomeAction);
	}

	/**
	 * Null when the host activity does not implement WelcomeListener; every click handler checks
	 * this, so clicks then do nothing.
	 */
	public WelcomeListener listener;
	
	@Override public void onAttach(Context activity) {
		super.onAttach(activity);
		
		try {
		    listener = (WelcomeListener)activity;
		}
		catch(ClassCastException e) {
		    listener = null;
		}
	}
	
	/**
	 * Android recreates fragments through a public no-argument constructor, so this one must stay.
	 */
	public WelcomeFragment()
	{
	}



	@Override
    public void setupView(ServiceFactory serviceFactory, View view) {

		Context context = getContext();

        ThemeApplier themeApplier = getButtonStyler();

		// This sets the background of the whole activity window, not just this fragment's view.
		requireActivity().getWindow().setBackgroundDrawable(themeApplier.landingBackground);
		Typeface boldFont = TypefaceCache.getTypeface(getActivity(),"fonts/Lato-Bold.ttf");
		Typeface regularFont = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Regular.ttf");
        ((ImageView)view.findViewById(R.id.logo_welcome)).setImageDrawable(themeApplier.landingLogo);
		TextView welcome = ((TextView)view.findViewById(R.id.text_view_welcome));
		// The string resource is parsed as HTML, and the movement method makes any links in it
		// clickable.
		welcome.setText(Html.fromHtml(getString(R.string.welcome)));
		welcome.setMovementMethod(LinkMovementMethod.getInstance());
        // Length is measured on the rendered text after HTML parsing; over 20 characters gets bold
        // at 18sp, otherwise regular at 28sp, e.g. a 12-character greeting shows large and
        // regular.
        welcome.setTypeface(welcome.getText().toString().length() > 20 ? boldFont : regularFont);
		float scale = welcome.getText().toString().length() > 20 ? getResources().getDimension(R.dimen.text_size_18_sp) : getResources().getDimension(R.dimen.text_size_28_sp);
		// getDimension already returns pixels, so the size is set in PX to avoid scaling twice.
		welcome.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale);


        boolean loginEnabled = app.common.ConfigReader.getBoolean(context, "login.signin.enable", true);
        Button button = view.findViewById(R.id.already_have_an_account);

        if (loginEnabled) {
            button.setTypeface(regularFont);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onOptionSelected(WelcomeListener.WelcomeAction._login_);
                }
            });
            button.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE keeps the button's space in the layout, unlike the guest button, which
            // uses GONE.
            button.setVisibility(View.INVISIBLE);
        }

        boolean signupEnabled = app.common.ConfigReader.getBoolean(context, "login.signup.enable", true);
        button = view.findViewById(R.id.get_Started_now_button);

        if (signupEnabled){
            button.setTypeface(regularFont);

            // Only the signup button gets the theme's landing style.
            themeApplier.styleLandingButton(button);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onOptionSelected(WelcomeListener.WelcomeAction._register_);
                }
            });
            button.setVisibility(View.VISIBLE);
        }else{
            button.setVisibility(View.INVISIBLE);
        }

        boolean anonymousSignupEnabled = app.common.ConfigReader.getBoolean(context, "login.anonymous.enable", false);
        Button guestButton = view.findViewById(R.id.guest_button);
        if (anonymousSignupEnabled) {
            guestButton.setTypeface(regularFont);
            guestButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onOptionSelected(WelcomeListener.WelcomeAction._anonymous_);
                }
            });
            guestButton.setVisibility(View.VISIBLE);
        } else {
            guestButton.setVisibility(View.GONE);
        }

        boolean deviceLoginEnabled = app.common.ConfigReader.getBoolean(context, "login.device.enable", false);
        button = view.findViewById(R.id.device_account_button);

        if (deviceLoginEnabled) {
            button.setTypeface(regularFont);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onOptionSelected(WelcomeListener.WelcomeAction._device);
                }
            });
            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.INVISIBLE);
        }

        // When neither login nor signup is offered but anonymous or device access is, the guest
        // button takes the get-started label.
        if ((anonymousSignupEnabled || deviceLoginEnabled) && (!signupEnabled && !loginEnabled)) {
            guestButton.setText(R.string.get_started_now);
        }
	}
	
	@Override
	public int getLayoutResId() {
		return R.layout.tt_fragment_welcome;
	}


}
