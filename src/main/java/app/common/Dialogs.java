/*
 * Builds Android AlertDialogs: a view dialog with OK and Cancel, message dialogs with one or two
 * buttons, and a spinner progress dialog. Every dialog built here is non-cancelable, so back or an
 * outside touch does not close it; only a button or the caller does. Several public methods are
 * aliases that forward to buildDialog, buildProgressDialog, showCustomDialog or showMessageDialog.
 * Button labels come from string resources unless the caller passes them.
 */
package app.common;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import gov.ca.dmv.testbuddy.R;

public class Dialogs {

  /**
   * Returns the dialog without showing it, so the caller can adjust it or keep a reference;
   * showDialog shows it at once.
   */
  public static AlertDialog buildDialog(Context context, View view, String title,
      DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {

    AlertDialog.Builder builder = new AlertDialog.Builder(context);

    builder.setView(view);
    builder.setTitle(title);
    builder.setCancelable(false);

    String button = context.getResources().getString(R.string.ok);

    builder.setPositiveButton(button, positiveListener);
    builder.setNegativeButton(context.getResources().getString(R.string.cancel), negativeListener);

    AlertDialog dialog = builder.create();

    return dialog;
  }

  /**
   * Shows the dialog before returning it. It has no buttons and cannot be cancelled, so the caller
   * must keep the result and dismiss it.
   */
  public static AlertDialog buildProgressDialog(Context context, String title, String message) {

    // The 16dip margin pads the row on every side and separates the spinner from the text.
    int padding = (int) context.getResources().getDimension(R.dimen.margin_16_dip);

    LinearLayout layout = new LinearLayout(context);

    layout.setOrientation(LinearLayout.HORIZONTAL);
    layout.setPadding(padding, padding, padding, padding);

    ProgressBar progress = new ProgressBar(context);

    progress.setPadding(0, 0, padding, 0);
    progress.setIndeterminate(true);
    layout.addView(progress);

    TextView text = new TextView(context);
    text.setText(message);
    text.setGravity(Gravity.CENTER);
    // Matching the row's height, with centered gravity, keeps the message level with the spinner.
    text.setLayoutParams(new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.MATCH_PARENT));
    layout.addView(text);

    AlertDialog.Builder builder = new AlertDialog.Builder(context);

    builder.setView(layout);
    builder.setTitle(title);
    builder.setCancelable(false);

    AlertDialog dialog = builder.create();

    dialog.show();

    return dialog;
  }

  /**
   * Shows the dialog but does not return it, so the caller can react only through the two
   * listeners.
   */
  public static void showCustomDialog(Context context, String title, String message, String positiveText,
      DialogInterface.OnClickListener positiveListener, String negativeText,
      DialogInterface.OnClickListener negativeListener) {

    AlertDialog.Builder builder = new AlertDialog.Builder(context);

    builder.setTitle(title);
    builder.setMessage(message);
    builder.setCancelable(false);

    builder.setPositiveButton(positiveText, positiveListener);
    builder.setNegativeButton(negativeText, negativeListener);

    AlertDialog dialog = builder.create();

    dialog.show();
  }

  /**
   * Same as buildDialog: the dialog comes back unshown.
   */
  public static AlertDialog createCustomDialog(Context context, View view, String title,
      DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
    return buildDialog(context, view, title, positiveListener, negativeListener);
  }

  /**
   * Same as buildProgressDialog, so the dialog is already showing when it is returned.
   */
  public static AlertDialog showProgressDialog(Context context, String title, String message) {
    return buildProgressDialog(context, title, message);
  }

  /**
   * OK and Cancel buttons.
   */
  public static void showConfirm(Context context, String title, String message,
      DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
    showCustomDialog(context, title, message,
        context.getResources().getString(R.string.ok), okListener,
        context.getResources().getString(R.string.cancel), cancelListener);
  }

  /**
   * Forwards to showMessageDialog with the caller's button label.
   */
  public static void showMessage(Context context, String title, String message, String button,
      DialogInterface.OnClickListener listener) {
    showMessageDialog(context, title, message, button, listener);
  }

  /**
   * Forwards to showDialog, which builds the view dialog and shows it at once.
   */
  public static void showViewDialog(Context context, View view, String title,
      DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
    showDialog(context, view, title, positiveListener, negativeListener);
  }

  public static void showDialog(Context context, View view, String title,
      DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
    buildDialog(context, view, title, positiveListener, negativeListener).show();
  }

  /**
   * A null listener still gives a working button; a tap closes the dialog without a callback.
   */
  public static void showMessageDialog(Context context, String title, String message, String button,
      DialogInterface.OnClickListener listener) {

    AlertDialog.Builder builder = new AlertDialog.Builder(context);

    builder.setTitle(title);
    builder.setMessage(message);
    builder.setCancelable(false);
    builder.setPositiveButton(button, listener);

    AlertDialog dialog = builder.create();

    dialog.show();
  }

  /**
   * A single OK button with no listener, so the dialog only informs.
   */
  public static void showNetworkError(Context context) {

    String title = context.getResources().getString(R.string.network_error);
    String message = context.getResources().getString(R.string.check_nw_connectivity);
    String button = context.getResources().getString(R.string.ok);

    showMessageDialog(context, title, message, button, null);
  }

  public static void showOkDialog(Context context, String title, String message,
      DialogInterface.OnClickListener listener) {

    String button = context.getResources().getString(R.string.ok);

    showMessageDialog(context, title, message, button, listener);
  }

  /**
   * A message_id of 0 selects the default progress message; any other value is used as a string
   * resource id.
   */
  public static AlertDialog showProgress(Context context, int message_id) {

    String title = context.getResources().getString(R.string.progress_dialog_title);
    String message = context.getResources()
        .getString(message_id == 0 ? R.string.progress_dialog_message : message_id);

    return buildProgressDialog(context, title, message);
  }

  /**
   * Same as showConfirm but with Yes and No labels.
   */
  public static void showYesNoDialog(Context context, String title, String message,
      DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {

    showCustomDialog(context, title, message,
        context.getResources().getString(R.string.yes),
        positiveListener,
        context.getResources().getString(R.string.no),
        negativeListener);
  }
}
