/*
 * Provides a reusable single-field text editor. Its hint, prefilled text and input type come from
 * arguments built by newInstance. setupView styles the field and chooses keyboard behavior from
 * the input type. The owning screen later reads the text with getText2 and checks it with
 * validate, which puts an error on the field; the next edit clears that error again.
 */
package app.ui;

import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;

import app.common.TypefaceCache;
import app.format.DurationFormatter;
import app.service.ServiceFactory;
import gov.ca.dmv.testbuddy.R;

public class TextEditFragment extends BaseFragment {

    /**
     * The title becomes the field's hint, not a separate label.
     */
    public static TextEditFragment newInstance(String titleText, String initialText, int inputType) {
        final TextEditFragment fragment = new TextEditFragment();

        Bundle args = new Bundle(4);
        args.putString("keyHintText", titleText);
        args.putString("keyPreFillText", initialText);
        args.putInt("keyRawInputType", inputType);
        // The raw flag is always true here, so fragments made by newInstance always take the
        // setRawInputType path in setupView.
        args.putBoolean("keyIsRawInputType", true);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setupView(ServiceFactory services, View view) {
        final EditText editText = (EditText) view.findViewById(R.id.edit_text_view);

        editText.setTypeface(TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Regular.ttf"));
        float sizeToSet = getResources().getDimension(R.dimen.text_size_15_sp);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToSet);

        final int inputType = getArguments().getInt("keyRawInputType");
        final boolean isRawInputType = getArguments().getBoolean("keyIsRawInputType", true);
        if (isRawInputType) {
            int typeToSet = inputType;
            // Phone input gets live number formatting and a 14-character cap that also counts the
            // formatting characters: "(555) 123-4567" is exactly 14.
            if (InputType.TYPE_CLASS_PHONE == inputType) {
                editText.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(14)});
            } else if (InputType.TYPE_CLASS_TEXT == inputType) {
                // Plain text also capitalizes the first letter of each word; other types are
                // passed through unchanged.
                typeToSet |= InputType.TYPE_TEXT_FLAG_CAP_WORDS;
            }

            // setRawInputType changes only the content type integer, keeping the field's other
            // state, whereas the setInputType branch below applies the type fully.
            editText.setRawInputType(typeToSet);
        } else {
            editText.setInputType(inputType);
        }

        editText.setHint(getArguments().getString("keyHintText"));

        final String preFillText = getArguments().getString("keyPreFillText");
        // A null or empty prefill leaves the field blank so the hint stays visible.
        if (preFillText != null && !preFillText.isEmpty()) {
            editText.setText(preFillText);
        }

        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Clearing the error before each change removes a message from validate as soon as
                // the user edits the field.
                editText.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Reads the field from the current view, so it works only while the view exists; the text
     * comes back untrimmed.
     */
    public String getText2() {
        final EditText editText = (EditText) getView().findViewById(R.id.edit_text_view);
        return editText.getText().toString();
    }

    public boolean validate(String errMsg, int inputType) {
        final EditText editText = (EditText) getView().findViewById(R.id.edit_text_view);

        // The check uses the input type passed to this method, which can differ from the one
        // stored in the arguments. A null text counts as invalid.
        if (editText.getText() != null && DurationFormatter.isValid(editText.getText().toString(), inputType)) {
            return true;
        }

        editText.setError(errMsg);
        return false;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.tt_fragment_text_edit;
    }

}
