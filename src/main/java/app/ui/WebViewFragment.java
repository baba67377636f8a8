/*
 * Loads the URL passed under "webViewUrl" in a WebView with JavaScript and DOM storage turned on,
 * and shows a progress bar while each page loads. UrlOverrideClient keeps links to the starting
 * URL's host inside the view and passes links to any other host to DialogUtils.openUri. The url
 * field that handleUrl parses is set in setupView before loading starts.
 */
package app.ui;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import app.service.ServiceFactory;
import app.common.DialogUtils;
import gov.ca.dmv.testbuddy.R;

public class WebViewFragment extends BaseFragment
{
    public WebViewFragment()
    {
        this.url = null;
    }

    /**
     * As an inner class it can read the fragment's url, loadingIndicator and getActivity.
     */
    public class UrlOverrideClient extends WebViewClient
    {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);
            loadingIndicator.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            loadingIndicator.setVisibility(View.INVISIBLE);
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // The string-based overload; both overloads share handleUrl, so old and new platform
            // callbacks follow the same host rule.
            return handleUrl(Uri.parse(url));
        }

        // returns true if the url host doesn't match our saved url in WebViewFragment
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
        {
            return handleUrl(request.getUrl());
        }

        /**
         * If the starting URL's host is h, a link whose host is h returns false and loads in
         * place. Any other host, or a starting URL with no host, is opened externally and returns
         * true.
         */
        public final boolean handleUrl(Uri parse)
        {
            String ourUrl = Uri.parse(WebViewFragment.this.url).getHost();
            if((ourUrl == null) || ( ! ourUrl.equals(parse.getHost())))
            {
                // other hosts are opened outside the web view
                DialogUtils.openUri(getActivity(), parse);
                return true;
            }
            return false;
        }
    }

    @Override
    public void setupView(ServiceFactory services, View view)
    {
        WebView webView = (WebView)view.findViewById(R.id.web_view);
        loadingIndicator = (ProgressBar)view.findViewById(R.id.av_loading_indicator);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new UrlOverrideClient());

        // url is cleared before the arguments are read, so it never keeps an address from an
        // earlier setup.
        this.url = null;

        if (getArguments() != null)
        {
            this.url = getArguments().getString("webViewUrl");
        }
        // With no URL, nothing loads and the progress bar keeps its layout state.
        if (url != null)
        {
            webView.loadUrl(this.url);
        }
    }

    @Override
    public int getLayoutResId()
    {
        return R.layout.tl_fragment_webview;
    }

    public String url;

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    public ProgressBar loadingIndicator;
}
