package com.renvebex.sdk.model;

/**
 * The server's answer to a picture: the links found on it, or a message instead.
 */
public class LinksServerResponse
{
    public LinksArray Links;
    public String Message;
}
