/*
 * Runs each server call as a blocking HTTP request on a new thread, parses the JSON body with Gson
 * and posts the outcome to a handler on the main looper, where settings are written and the
 * listener is called. Links requests are numbered by m_linksRequest: a posted answer is delivered
 * only if no later request or cancelLinksRequest has changed the number since, so only the newest
 * request can be answered.
 */
package com.renvebex.sdk.server;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.renvebex.sdk.R;
import com.renvebex.sdk.content.SdkSettingsManager;
import com.renvebex.sdk.model.Link;
import com.renvebex.sdk.model.LinkContext;
import com.renvebex.sdk.model.LinkContextArray;
import com.renvebex.sdk.model.LinksServerResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Talks to the recognition server: each call works on a thread of its own and answers its
 * listener on the main thread. The staging setting switches to the staging server.
 */
public class SdkServer
{
    private static final String TAG = "SdkServer";
    private static SdkServer m_instance = null;

    private final Context m_context;
    private final Gson m_gson = new Gson();
    private final Handler m_mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Number of the latest links request; an answer to any other one goes to nobody.
     */
    private int m_linksRequest = 0;

    private SdkServer(Context context)
    {
        // The singleton outlives any activity, so it keeps only the application context.
        m_context = context.getApplicationContext();
    }

    public static SdkServer getInstance(Context context)
    {
        if (m_instance == null)
        {
            m_instance = new SdkServer(context);
        }
        return m_instance;
    }

    /**
     * Request 2, the only one there is: downloads the link contexts (publishers), stores them as "link_contexts" and marks them downloaded, then
     * answers true; any failure answers false and stores nothing.
     */
    public void request(final int requestId, final SdkServerListener listener)
    {
        // The URL, and with it the staging choice, is fixed on the calling thread before the
        // worker starts.
        final String url = getBaseUrl() + "linkcontexts";
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                LinkContextArray linkContexts = null;
                try
                {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    linkContexts = m_gson.fromJson(readResponse(connection), LinkContextArray.class);
                }
                catch (Exception e)
                {
                    // On any failure linkContexts stays null, which the main thread turns into a
                    // false answer; a null parse result ends the same way.
                    Log.e(TAG, "request(" + requestId + ")", e);
                }

                final LinkContextArray result = linkContexts;
                // Settings are stored before the listener is called, so the listener already sees
                // the new link contexts.
                m_mainHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (result != null)
                        {
                            SdkSettingsManager settingsManager = SdkSettingsManager.getInstance(m_context);
                            settingsManager.setObject("link_contexts", result);
                            settingsManager.set("link_context_downloaded", true);
                        }
                        listener.onRequestServerResponse(requestId, result != null);
                    }
                });
            }
        }).start();
    }

    /**
     * Sends the picture as JPEG with the link context's ID. The answer is the server's, each link
     * carrying linkContext, or null on any failure.
     */
    public void requestLinks(Bitmap image, final LinkContext linkContext, final SdkServerListener listener)
    {
        // Numbers start at 1. With two calls, the first gets 1 and the second 2; when the first
        // answer arrives m_linksRequest is 2, so that answer is dropped.
        final int request = ++m_linksRequest;
        final String url = getBaseUrl() + "links?linkContextId=" + linkContext.ID;

        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // The JPEG bytes are made on the calling thread, so the picture sent is the bitmap as it
        // was at the call.
        image.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        final byte[] body = jpeg.toByteArray();

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                LinksServerResponse response = null;
                try
                {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "image/jpeg");
                    connection.setDoOutput(true);
                    OutputStream out = connection.getOutputStream();
                    out.write(body);
                    out.close();

                    response = m_gson.fromJson(readResponse(connection), LinksServerResponse.class);
                    // Each link is tagged with the context it was requested for, so the listener
                    // can tell which context it belongs to.
                    for (Link link : response.Links)
                    {
                        link.linkContext = linkContext;
                    }
                }
                catch (Exception e)
                {
                    Log.e(TAG, "requestLinks()", e);
                    // Cleared again because an exception thrown after parsing, for example inside
                    // the loop, would otherwise leave a half-filled response to be delivered.
                    response = null;
                }

                final LinksServerResponse result = response;
                m_mainHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The number is compared on the main thread at delivery time; a dropped
                        // answer calls nothing, not even with null.
                        if (request == m_linksRequest)
                        {
                            listener.onLinksServerResponse(result);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * The pending links request, if any, then answers nobody.
     */
    public void cancelLinksRequest()
    {
        m_linksRequest++;
    }

    private String getBaseUrl()
    {
        boolean staging = SdkSettingsManager.getInstance(m_context).get("staging");
        return m_context.getString(staging ? R.string.server_url_staging : R.string.server_url);
    }

    private static String readResponse(HttpURLConnection connection) throws IOException
    {
        // Any status other than 200, other 2xx codes included, becomes an IOException, which both
        // callers log and turn into a failed answer.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
        {
            throw new IOException("HTTP " + connection.getResponseCode());
        }

        StringBuilder text = new StringBuilder();
        InputStream in = connection.getInputStream();
        // The body is decoded as UTF-8 and read in 4096-character chunks until the end of the
        // stream.
        Reader reader = new InputStreamReader(in, "UTF-8");
        char[] buffer = new char[4096];
        int count;
        while ((count = reader.read(buffer)) != -1)
        {
            text.append(buffer, 0, count);
        }
        reader.close();
        return text.toString();
    }
}
