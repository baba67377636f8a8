/*
 * Builds a screen where the user types a group token and taps join. The join button stays disabled
 * until the trimmed field is non-empty. A tap passes the trimmed token to the listener taken from
 * the host context in onAttach. If the host is not a StringConsumer, the listener stays null and
 * taps do nothing.
 */
package app.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.common.StringConsumer;
import app.common.TypefaceCache;
import app.service.ServiceFactory;
import app.service.ThemeApplier;
import app.ui.callbacks.BaseTTActivity;
import gov.ca.dmv.testbuddy.R;

public class JoinGroupFragment extends BaseFragment {

    /**
     * Set in onAttach; it is null when the host context is not a StringConsumer, and then the join
     * button has no effect.
     */
    public StringConsumer listener = null;

    @Override
    public void setupView(ServiceFactory services, View wrapper) {

        final ThemeApplier theme = getButtonStyler();
        final Typeface typeface = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Regular.ttf");

        final EditText tokenField = (EditText) wrapper.findViewById(R.id.edit_text_token);
        tokenField.setInputType(InputType.TYPE_CLASS_TEXT);
        tokenField.setTypeface(typeface);
        tokenField.clearFocus();

        final Button joinButton = (Button) wrapper.findViewById(R.id.join_group_button);
        joinButton.setTypeface(typeface);
        theme.styleButton(joinButton);
        // Starts disabled because the field starts empty; only the text watcher below turns it on.
        joinButton.setEnabled(false);

        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The token is trimmed here the same way the watcher trims it, so an enabled
                // button never sends an all-blank token.
                String token = tokenField.getText().toString().trim();
                tokenField.clearFocus();
                if (listener != null) {
                    // The keyboard is hidden only when the listener is also a BaseTTActivity; any
                    // other listener skips that step through the caught cast error and still
                    // receives the token.
                    try {
                        ((BaseTTActivity) listener).hideKeyboard();
                    } catch (ClassCastException e) {

                    }
                    listener.onResult(token);
                }
            }
        });

        tokenField.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace alone does not count: "  " trims to length 0 and keeps the button
                // disabled.
                String tokenText = tokenField.getText().toString().trim();
                boolean isEnabled = tokenText.length() > 0;
                joinButton.setEnabled(isEnabled);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement StringConsumer throws here, and the catch leaves the
            // listener null instead of failing the attach.
            listener = (StringConsumer) context;
        } catch (ClassCastException ex) {
            listener = null;
        }

    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_group_join_with_token;
    }
}
