/*
 * Gives static access to one Gson converter, held by a singleton of a concrete subclass that
 * supplies the LinkContext deserializer.
 */
package com.renvebex.sdk.utils;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.renvebex.sdk.model.LinkContext;

import java.lang.reflect.Type;

public abstract class SdkSingletonGson implements JsonDeserializer<LinkContext> {
	protected Gson m_gson = null;
	/**
	 * Starts null, and getInstance reads its m_gson.
	 */
	protected static SdkSingletonGson m_instance;
	/**
	 * Retrieve the Gson converter of the (static) singleton instance.
	 * 
	 * @return the Gson instance
	 */
	public static Gson getInstance() {
		// Throws NullPointerException if no instance has been assigned yet.
		return m_instance.m_gson;
	}

	@Override
	public abstract LinkContext deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException;
}
