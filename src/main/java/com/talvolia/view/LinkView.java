/*
 * A compound row that previews a link with its title, description, image and a shortened url. load
 * either shows the bare url with a disclosure icon, or fills the row from a process-wide
 * CacheManager. On a cache miss it fetches metadata with a PreviewLoader and caches the result. A
 * view may be loaded with another url before its fetch returns, so the callback checks the current
 * url before applying content.
 */
package com.talvolia.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import app.common.CacheManager;
import app.common.TypefaceCache;

import gov.ca.dmv.testbuddy.R;

import java.net.URI;

import linkpreview.PreviewLoader;

public class LinkView extends LinearLayout
{

    public View rootView;
    public ImageView imageView;
    public TextView titleView;
    public TextView descriptionView;
    public ImageView disclosureView;
    public TextView urlView;

    public CacheManager linkCache;
    public String url;
    public PreviewLoader loader;

    public LinkView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        rootView = inflate(context, R.layout.view_link, this);
        imageView = rootView.findViewById(R.id.iv_image);
        titleView = rootView.findViewById(R.id.tv_title);
        urlView = rootView.findViewById(R.id.tv_url);
        descriptionView = rootView.findViewById(R.id.tv_description);
        disclosureView = rootView.findViewById(R.id.iv_disclosure);

        Typeface regular = TypefaceCache.getTypeface(context, "fonts/Lato-Regular.ttf");
        Typeface bold = TypefaceCache.getTypeface(context, "fonts/Lato-Bold.ttf");
        titleView.setTypeface(bold);
        urlView.setTypeface(regular);
        descriptionView.setTypeface(regular);

        // shared cache, created on first use
        CacheManager cache;
        // The lock ensures that concurrent constructors create a single CacheManager, so every
        // LinkView reads and writes the same entries.
        synchronized (CacheManager.lock)
        {
            if (CacheManager.instance == null)
                CacheManager.instance = new CacheManager();
            cache = CacheManager.instance;
        }
        linkCache = cache;
        loader = new PreviewLoader();
    }

    public static void applyContent(LinkView view, CacheManager.CacheEntry cached)
    {
        view.setContent(cached);
    }

    public void load(String url, boolean loadMetadata)
    {
        this.url = url;

        if (loadMetadata)
        {
            showContent(true);
            CacheManager.CacheEntry cached = linkCache.entries.get(url);
            if (cached != null) cached.timestamp = System.currentTimeMillis(); // Keeps entry "fresh"
            if (cached != null)
            {
                setContent(cached);
            }
            else
            {
                // On a miss the previous text and image are cleared first, so a view that showed
                // another link does not keep it while the preview loads.
                setUrl(this.url);
                titleView.setText(null);
                descriptionView.setText(null);
                imageView.setImageDrawable(null);

                PreviewLoader previewLoader = this.loader;
                String pendingUrl = this.url;
                // The result is cached under the requested url and shown only if this view still shows it.
                PreviewLoader.Callback callback = preview ->
                {
                    CacheManager.CacheEntry entry = new CacheManager.CacheEntry(preview.url, preview.title,
                            preview.description, preview.imageUrl);
                    linkCache.entries.put(pendingUrl, entry);
                    if (pendingUrl.equals(this.url)) applyContent(this, entry);
                };
                previewLoader.makePreview(callback, pendingUrl);
            }
        }
        else
        {
            // Without metadata only the url and the disclosure icon stay visible, and any earlier
            // title, description and image are cleared.
            showContent(false);
            setUrl(this.url);
            titleView.setText(null);
            descriptionView.setText(null);
            imageView.setImageDrawable(null);
        }
    }

    /**
     * The title comes from the entry's subtitle, the description from its url field, and the image
     * from its path, which Picasso loads into imageView asynchronously.
     */
    private void setContent(CacheManager.CacheEntry cached)
    {
        setUrl(this.url);
        titleView.setText(cached.subtitle);
        descriptionView.setText(cached.url);
        Picasso.get().load(cached.path).into(imageView);
    }

    /**
     * Shows the host followed by the path, dropping the scheme, port, query and fragment. A string
     * that URI cannot parse is shown unchanged.
     */
    private void setUrl(String linkUrl)
    {
        try
        {
            URI url = new URI(linkUrl);
            urlView.setText(url.getHost() + url.getPath());
        }
        catch (Exception ignored)
        {
            urlView.setText(linkUrl);
        }
    }

    public final void showContent(boolean show)
    {
        // 0 and 8 are the values of View.VISIBLE and View.GONE, so hidden views take no layout
        // space. The disclosure icon is always set opposite to the details.
        final int SUCCESS = 0;
        final int FAIL = 8;

        titleView.setVisibility(show ? SUCCESS : FAIL);
        descriptionView.setVisibility(show ? SUCCESS : FAIL);
        imageView.setVisibility(show ? SUCCESS : FAIL);
        disclosureView.setVisibility(show ? FAIL : SUCCESS);
    }

    @Override
    public void finalize()
    {
        // The pending preview request is cancelled only when this object is finalized by the
        // garbage collector.
        loader.cancel();
    }
}
