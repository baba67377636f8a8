/*
 * Lets the user view and change the stored account username and password. setupView fills the
 * username, password and confirm boxes from the Account instance. The boxes are editable only when
 * the client config allows it, and the username also needs to hold a valid email already. Text
 * watchers recolor the validity bullets after each change. The OK button finishes the activity
 * when nothing changed, sends a validated update through the identity service, or shows a
 * validation error dialog.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvolia.datamodel.BWClientConfig;

import app.common.Account;
import app.common.Dialogs;
import app.common.TypefaceCache;
import androidx.core.content.ContextCompat;
import app.service.AccountManager;
import app.service.ServiceFactory;
import app.service.ThemeApplier;
import app.ui.callbacks.BaseTTActivity;
import gov.ca.dmv.testbuddy.R;

public class UserAccountFragment
    extends BaseFragment
{
    /**
     * Redraws the username bullet after every edit; only afterTextChanged does any work.
     */
    TextWatcher usernameBoxWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            updateUsernameBullet();
        }
    };

    /**
     * Shared by both password boxes, so editing either one rechecks both bullets and keeps the
     * confirm bullet in step with the first password.
     */
    TextWatcher passwordBoxWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            updatePasswordBullets();
        }
    };

    public static final int initialValue = 0;
    public EditText username;
    public EditText password;
    public EditText passwordConfirm;
    public ImageView usernameBullet;
    public ImageView passwordBullet;
    public ImageView passwordConfirmBullet;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
    }

    @Override
    public void setupView(ServiceFactory services, View view)
    {
        ThemeApplier applier = getButtonStyler();
        Account account = Account.getInstance(getContext());

        AccountManager identityService = getIdentityService();
        BWClientConfig config = identityService.getClientConfig();
        // A missing client config counts as editable; otherwise allowAccountEditing decides.
        boolean editable = (config == null || config.allowAccountEditing()) ? true : false;

        Typeface tfBold = TypefaceCache.getTypeface(getActivity(),"fonts/Lato-Bold.ttf");
        Typeface tfRegular = TypefaceCache.getTypeface(getActivity(),"fonts/Lato-Regular.ttf");

        // username
        String u = account.getUsername();

        // If the stored username is not a valid email, the box stays locked even when account
        // editing is allowed.
        this.usernameValid = Account.isValidEmail(u);

        TextView usernameTag = (TextView)view.findViewById(R.id.id_text_view_username);
        usernameTag.setTypeface(tfBold);
        this.username = (EditText)view.findViewById(R.id.id_edit_text_username);
        this.username.setTypeface(tfRegular);
        this.username.setText(u);
        // The watcher is added after setText, and that order matters: usernameBullet is only
        // looked up further down, so a callback during setText would find it null.
        this.username.addTextChangedListener(this.usernameBoxWatcher);
        this.username.clearFocus();
        this.username.setClickable(editable && this.usernameValid);
        this.username.setFocusable(editable && this.usernameValid);
        this.usernameBullet = (ImageView)view.findViewById(R.id.id_image_view_bullet_username);

        // password and confirm
        String p = account.getPassword();

        TextView passwordTag = (TextView)view.findViewById(R.id.id_text_view_password);
        passwordTag.setTypeface(tfBold);
        this.password = (EditText)view.findViewById(R.id.id_edit_text_password);
        this.password.setTypeface(tfRegular);
        this.password.setText(p);
        // As with the username, the watcher is added only after the initial text is in place,
        // because both password bullets are looked up later.
        this.password.addTextChangedListener(this.passwordBoxWatcher);
        this.password.clearFocus();
        this.password.setClickable(editable);
        this.password.setFocusable(editable);
        this.passwordBullet = (ImageView)view.findViewById(R.id.id_image_view_bullet_password);

        TextView confirmTag = (TextView)view.findViewById(R.id.id_text_view_password_confirm);
        confirmTag.setTypeface(tfBold);
        this.passwordConfirm = (EditText)view.findViewById(R.id.id_edit_text_password_confirm);
        this.passwordConfirm.setTypeface(tfRegular);
        // The confirm box also starts with the stored password, so an untouched form compares
        // equal in the OK handler.
        this.passwordConfirm.setText(p);
        this.passwordConfirm.addTextChangedListener(this.passwordBoxWatcher);
        this.passwordConfirm.clearFocus();
        this.passwordConfirm.setClickable(editable);
        this.passwordConfirm.setFocusable(editable);
        this.passwordConfirmBullet = (ImageView)view.findViewById(R.id.id_image_view_bullet_password_confirm);

        Button okButton = (Button)view.findViewById(R.id.id_button_ok);
        applier.styleButton(okButton);
        okButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Account account = Account.getInstance(getContext());

                // All three boxes are compared with the stored account; the confirm box is checked
                // against the stored password, not against the password box.
                boolean equalUsername = ((username.getText().toString()).equals(account.getUsername()));
                boolean equalPassword = ((password.getText().toString()).equals(account.getPassword()));
                boolean equalConfirm = ((passwordConfirm.getText().toString()).equals(account.getPassword()));
                boolean same = equalUsername && equalPassword && equalConfirm;

                // When nothing changed, the activity is finished with a result and no update is
                // sent.
                if (same)
                {
                    ((BaseTTActivity)getActivity()).finishWithResult();
                }
                else
                {
                    // validate account
                    boolean newUsernameValid = Account.isValidEmail(username.getText().toString());
                    boolean newPasswordValid = Account.isValidPassword(password.getText().toString());
                    boolean newPasswordConfirmValid = Account.isValidPassword(passwordConfirm.getText().toString());
                    boolean newPasswordsTheSame = (password.getText().toString()).equals(passwordConfirm.getText().toString());

                    // For example, a valid email with two matching valid passwords passes. If the
                    // confirm box differs by one character, newPasswordsTheSame is false and the
                    // error dialog is shown instead.
                    boolean goodToGo = newUsernameValid && newPasswordValid && newPasswordConfirmValid && newPasswordsTheSame;

                    if (goodToGo)
                    {
                        // The progress dialog is shown before the request, and the result goes to
                        // a CallbackAdapter that holds this fragment.
                        showProgressDialog();
                        getIdentityService().updateIdentity(null, null, null, username.getText().toString(), password.getText().toString(),new CallbackAdapter(UserAccountFragment.this));
                    }
                    else
                    {
                        Dialogs.showOkDialog(getActivity(), getResources().getString(R.string.error), getResources().getString(R.string.error_update_user_account_validation), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                    }
                }
            }
        });

        // Without edit permission there is nothing to submit, so the button is taken out of the
        // layout.
        okButton.setVisibility(editable ? View.VISIBLE : View.GONE);

        // Draws the bullets for the initial values, since the setText calls above ran before the
        // watchers were added.
        updateUsernameBullet();
        updatePasswordBullets();
    }

    @Override
    public int getLayoutResId()
    {
        return R.layout.fragment_user_account;
    }

    public boolean usernameValid;

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    /**
     * Sets the password bullet green when the password box passes isValidPassword. The confirm
     * bullet is green only when the confirm box is valid and equal to the password box; otherwise
     * each bullet is red. Nothing changes while the fragment has no context.
     */
    public final void updatePasswordBullets()
    {
        Context ctx = getContext();
        if (ctx != null)
        {

            String p1 = this.password.getText().toString();
            boolean isValid = Account.isValidPassword(p1);

            Drawable passwordBulletBG = ContextCompat.getDrawable(ctx, isValid ? R.drawable.bullet_green
                                                                      : R.drawable.bullet_red);
            this.passwordBullet.setImageDrawable(passwordBulletBG);
            this.passwordBullet.requestLayout();

            String p2 = this.passwordConfirm.getText().toString();
            boolean confirmValid = Account.isValidPassword(p2);

            Drawable confirmBulletBG = ContextCompat.getDrawable(ctx, (p1.equals(p2) && confirmValid) ? R.drawable.bullet_green
                                                                 : R.drawable.bullet_red);
            this.passwordConfirmBullet.setImageDrawable(confirmBulletBG);
            this.passwordConfirmBullet.requestLayout();
        }
    }

    /**
     * Called by the username watcher and once at the end of setupView. Unlike
     * updatePasswordBullets it does not check getContext for null, so it must run while the
     * fragment is attached.
     */
    public final void updateUsernameBullet()
    {
        String str = "";
        if (usernameValid)
        {
            str = this.username.getText().toString();
            boolean b = Account.isValidEmail(str);
        }
        else
        {
            str = this.username.getText().toString();

            Account current = Account.instance;
        }

        // the username bullet is always shown green
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.bullet_green);
        this.usernameBullet.setImageDrawable(drawable);
        this.usernameBullet.requestLayout();
    }
}
