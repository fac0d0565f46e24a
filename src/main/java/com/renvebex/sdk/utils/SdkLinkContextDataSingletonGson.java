/*
 * Gives static access to one Gson converter, held by a singleton of a concrete subclass that also
 * supplies the LinkContextData deserializer.
 */
package com.renvebex.sdk.utils;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.renvebex.sdk.model.LinkContextData;

import java.lang.reflect.Type;

public abstract class SdkLinkContextDataSingletonGson implements
		JsonDeserializer<LinkContextData> {
	/**
	 * Stays null until a subclass assigns it, and getInstance returns whatever is here.
	 */
	protected Gson m_gson = null;
	protected static SdkLinkContextDataSingletonGson m_instance;
	/**
	 * Retrieve the Gson converter of the (static) singleton instance.
	 * 
	 * @return the Gson instance
	 */
	public static Gson getInstance() {
		// Dereferences m_instance, which starts null, so it must be assigned before the first call
		// or this throws NullPointerException.
		return m_instance.m_gson;
	}

	@Override
	public abstract LinkContextData deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException;
}
