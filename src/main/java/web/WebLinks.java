/*
 * Both entry points hand the URL and context to DialogUtils.openUrl; openLink only forwards to
 * open.
 */
package web;

import android.content.Context;

import app.common.DialogUtils;

/**
 * Opens the legal pages (terms of use, privacy policy) in the browser. The title names the page
 * for the caller; the browser shows the page's own.
 */
public class WebLinks {

    public static void open(Context context, String title, String url) {
        DialogUtils.openUrl(context, url);
    }

    public static void openLink(Context context, String title, String url) {
        open(context, title, url);
    }
}
