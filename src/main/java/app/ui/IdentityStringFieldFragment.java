/*
 * Edits one string-valued identity field. setupView reads the field's name, current value and
 * validation rules from the arguments, shows them, and recolors a bullet after each edit. isValid
 * trims the text and checks it against required, the length bounds and the regex. It copies
 * accepted text into stringValue, so the stored value changes only when the input passes.
 * refreshBullet turns that check into a green or red bullet.
 */
package app.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.common.TypefaceCache;
import app.service.ServiceFactory;

import androidx.core.content.ContextCompat;

import gov.ca.dmv.testbuddy.R;

public class IdentityStringFieldFragment extends IdentityFieldFragment {
    // String field has the following properties to consider:
    // stringValue - chars to display inside EditText
    // required - if true, EditText cannot be empty
    // regex - specifies pattern and/or character set allowed
    // minLength, maxLength - correspond to min or max length of regex match (maxLength ignored if 0)

    public ImageView bulletView; // turns red or green based on isValid()
    public EditText valueEdit;
    public String regex;
    public int minLength;
    public int maxLength;


    @Override
    public void setupView(ServiceFactory settings, View root) {
        Bundle args = getArguments();
        // With no arguments nothing is bound: the fields keep their defaults and no listeners are
        // attached.
        if (args == null) {
            return;
        }

        identityId = args.getInt("KeyIdentifier", 0);
        stringValue = args.getString("KeyStringValue", "");
        name = args.getString("KeyName", "");
        required = args.getBoolean("KeyRequired", false);
        regex = args.getString("KeyRegex", "");
        minLength = args.getInt("KeyMinLength", 0);
        maxLength = args.getInt("KeyMaxLength", 0);

        Typeface regularTypeface = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Regular.ttf");
        Typeface boldTypeface = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Bold.ttf");

        TextView nameText = (TextView)root.findViewById(R.id.id_text_view);
        nameText.setTypeface(boldTypeface);
        nameText.setText(name);

        bulletView = (ImageView)root.findViewById(R.id.id_image_view_bullet);

        valueEdit = (EditText)root.findViewById(R.id.id_edit_text);
        valueEdit.setTypeface(regularTypeface);
        valueEdit.setText(stringValue);

        // The first color is computed here because the setText above runs before the watcher is
        // added and so does not trigger it.
        refreshBullet();

        valueEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void afterTextChanged(Editable editable) {
                refreshBullet();
            }
        });
        // clicking in whitespace focuses edit text
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // Taps anywhere on the root view move focus to the edit text.
                    valueEdit.requestFocus();
            }
        });
    }

    @Override
    public boolean isValid() {
        // Trimming means surrounding spaces count toward neither the length nor the regex, and the
        // stored value is the trimmed text.
        String text = valueEdit.getText().toString().trim();
        if (text.isEmpty()) {
            if (required) {
                return false;
            }

            // An empty optional field is valid and also clears stringValue.
            stringValue = text;
            return true;
        }
        else {
            // Example: with minLength 3 and maxLength 0, "ab" fails and "abcdef" passes the length
            // check; with maxLength 5, "abcdef" fails.
            if ((text.length() >= minLength) && ((text.length() <= maxLength) || (maxLength == 0))) {
                // String.matches requires the whole text to match the pattern, not just part of
                // it.
                if (text.matches(regex)) {
                    // Checking validity also saves the value: stringValue is updated only on this
                    // passing path.
                    stringValue = text;
                    return true;
                }
            }
            return false;
        }
    }

    public final void refreshBullet() {
        // The fragment may be detached when the watcher fires; without a context no drawable can
        // be loaded, so the bullet is left as it is.
        Context context = getContext();
        if (context == null) {
            return;
        }
        Drawable drawable;
        if (isValid()) {
            drawable = ContextCompat.getDrawable(context, R.drawable.bullet_green);
        }
        else {
            drawable = ContextCompat.getDrawable(context, R.drawable.bullet_red);
        }
        bulletView.setImageDrawable(drawable);
        bulletView.requestLayout();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_identity_field_string;
    }
}
