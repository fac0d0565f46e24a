/*
 * Splash screen that reports the app start to analytics and then makes server request 2. On
 * success, or on failure when a link context is already saved, it hands over to the subclass's
 * proceed. On failure with no saved context, it shows a toast and sends the same request again.
 */
package com.renvebex.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.renvebex.sdk.R;
import com.renvebex.sdk.SdkApplication;
import com.renvebex.sdk.content.SdkSettingsManager;
import com.renvebex.sdk.model.LinkContext;
import com.renvebex.sdk.server.SdkServer;
import com.renvebex.sdk.server.SdkServerListener;

public abstract class SdkSplashActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        SdkApplication.getGoogleAnalyticsManager().sendEventAppStart("Splash");

        SdkServer.getInstance(this).request(2, m_serverListener);
    }

    protected void retry()
    {
        SdkServer.getInstance(this).request(2, m_serverListener);
    }

    protected abstract void proceed();

    /**
     * Instance initializers run during construction, so the listener exists before onCreate uses
     * it.
     */
    private SdkServerListener m_serverListener = new SdkServerListener()
    {
        @Override
        public void onRequestServerResponse(int requestId, boolean result)
        {
            if (!result)
            {
                Toast.makeText(SdkSplashActivity.this, getString(R.string.error_request_context), Toast.LENGTH_SHORT).show();

                SdkSettingsManager settingsManager = SdkSettingsManager.getInstance(SdkSplashActivity.this);
                LinkContext linkContext = settingsManager.getObject("link_context_selected", LinkContext.class);
                // With no saved context there is nothing to continue with, so the request is sent
                // again with the same listener. Each further failure repeats the toast and the
                // retry.
                if (linkContext == null)
                {
                    retry();
                }
                else
                {
                    proceed();
                }
            }
            else
            {
                proceed();
            }
        }
    };
}
