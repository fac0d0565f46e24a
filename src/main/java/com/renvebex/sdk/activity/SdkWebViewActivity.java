/*
 * Shows one link's content in a WebView inside the app. It can also build intents that view
 * content or send email from elsewhere. onCreate reads the "link" extra for the title and share
 * data, and loads the "url" extra. A splash image from the subclass covers the page until the
 * first load finishes. Sharing records the link with the SDK links manager, then opens the system
 * chooser.
 */
package com.renvebex.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.renvebex.sdk.R;
import com.renvebex.sdk.SdkApplication;
import com.renvebex.sdk.model.Link;

/**
 * Shows the "url" extra in a WebView, with the splash over it until the page has loaded. Share
 * counts the "link" extra in the shared list and offers the share chooser.
 */
public abstract class SdkWebViewActivity extends ActionbarActivity
{
    /**
     * Set in onCreate from the "link" extra, and read again by share().
     */
    protected Link m_link;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_view);

        // The intent must carry a "link" extra, because its Description is read on the next line.
        m_link = getIntent().getParcelableExtra("link");
        setTitle(m_link.Description);

        // The image view is final because the WebViewClient below hides it.
        final ImageView ivSplash = (ImageView) findViewById(R.id.iv_splash);
        ivSplash.setImageBitmap(getSplashBitmap());

        WebView webView = (WebView) findViewById(R.id.web_view);
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                // Only the first finished load changes anything, since a view that is already GONE
                // stays GONE.
                ivSplash.setVisibility(View.GONE);
            }
        });
        // An intent from getLaunchIntent has this extra only when useWebInAppView was true.
        webView.loadUrl(getIntent().getStringExtra("url"));

        findViewById(R.id.share).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                share();
            }
        });
    }

    private void share()
    {
        // The link is counted as shared before the chooser shows, so it is counted even if the
        // user cancels.
        SdkApplication.getLinksManager().addSharedLink(m_link);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, m_link.Description);
        // The shared text is the link's Link field, and its Description becomes the subject.
        intent.putExtra(Intent.EXTRA_TEXT, m_link.Link);
        startActivity(Intent.createChooser(intent, getString(R.string.share_title)));
    }

    @Override
    protected String getAnalyticsScreenName()
    {
        return "Link view";
    }

    /**
     * The subclass supplies the image that covers the WebView while the page loads.
     */
    protected abstract Bitmap getSplashBitmap();

    /**
     * Views the content outside the app; in-app viewers read it from the "url" extra.
     */
    public static Intent getLaunchIntent(String content, boolean useWebInAppView)
    {
        // The content is used as the view URI, so without the extra any app that handles the URI
        // can open it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(content));
        if (useWebInAppView)
        {
            intent.putExtra("url", content);
        }
        return intent;
    }

    public static Intent newEmailIntent(Context context, String to, String subject, String body, String cc)
    {
        // The address is URI-encoded after "mailto:", so special characters such as "@" or "+"
        // stay inside the URI.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + Uri.encode(to)));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        // EXTRA_CC takes a String array, so the single address is wrapped in a one-element array.
        intent.putExtra(Intent.EXTRA_CC, new String[]{cc});
        return intent;
    }
}
