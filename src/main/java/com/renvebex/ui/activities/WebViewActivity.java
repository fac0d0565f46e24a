/*
 * Opens the SDK web view for a link and tops it with a banner that shows the link's publisher name
 * in the publisher's own background and text colours. getStartIntent builds the start intent with
 * the link and the URL in its extras, and the splash bitmap comes from a drawable.
 */
package com.renvebex.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.TextView;

import com.renvebex.R;
import com.renvebex.sdk.activity.SdkWebViewActivity;
import com.renvebex.sdk.model.Link;
import com.renvebex.sdk.model.LinkContext;

public class WebViewActivity extends SdkWebViewActivity {
    public static Intent getStartIntent(Context context, @NonNull Link link, @NonNull String url) {
        Bundle b = new Bundle();
        b.putParcelable("link", link);
        b.putString("url", url);

        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtras(b);

        return intent;
    }

    @Override
    protected Bitmap getSplashBitmap() {
        return BitmapFactory.decodeResource(getResources(), R.drawable.splash);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // publisher banner in the publisher's colours
        LinkContext publisher = m_link.getLinkContext();
        if (publisher != null) {
            final TextView banner = (TextView) findViewById(R.id.title1);
            banner.setText(publisher.Name);
            // Color.parseColor throws on a malformed value. Because both colours share this try, a
            // bad background colour also skips the text colour, and the banner keeps only the
            // name.
            try {
                String bgColor = publisher.BGColor;
                if (bgColor != null) {
                    // Stored colours may lack a leading hash, which parseColor needs: for example,
                    // FF0000 becomes #FF0000.
                    if (!bgColor.startsWith("#")) {
                        bgColor = "#" + bgColor;
                    }
                    banner.setBackgroundColor(Color.parseColor(bgColor));
                }
                String textColor = publisher.TextColor;
                if (textColor != null) {
                    if (!textColor.startsWith("#")) {
                        textColor = "#" + textColor;
                    }
                    banner.setTextColor(Color.parseColor(textColor));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
