package com.renvebex.sdk.server;

import com.renvebex.sdk.model.LinksServerResponse;

/**
 * Answers of SdkServer, on the main thread; callers override the one they wait for.
 */
public abstract class SdkServerListener
{
    public void onRequestServerResponse(int requestId, boolean result)
    {
    }

    public void onLinksServerResponse(LinksServerResponse response)
    {
    }
}
