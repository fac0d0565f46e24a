/*
 * Keeps the app's settings in the process-wide default SharedPreferences and tells listeners when
 * one changes. getInstance returns the single m_instance; the constructor sets it, so a subclass
 * made first takes its place. get reads a value or its default, set stores a plain value by its
 * type, and setObject stores any object as Gson JSON. Each write applies its change and then calls
 * every registered listener with the setting's name.
 */
package com.renvebex.sdk.content;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Settings kept in the default SharedPreferences: plain values as they are, objects as Gson JSON.
 * One instance per process; set and setObject tell the registered listeners the setting's name.
 */
public class SdkSettingsManager
{
    /**
     * Set by the constructor, so whichever instance was built last is the one getInstance returns.
     */
    protected static SdkSettingsManager m_instance = null;

    /**
     * Defaults of the settings that callers read without giving one.
     */
    private static final Map<String, Object> DEFAULTS = new HashMap<String, Object>();

    /**
     * Only these three names have defaults; get(name) returns null for any other name that has not
     * been stored.
     */
    static
    {
        DEFAULTS.put("link_context_downloaded", false);
        DEFAULTS.put("debug_image_send", false);
        DEFAULTS.put("staging", false);
    }

    private final SharedPreferences m_preferences;
    private final Gson m_gson = new Gson();
    private final List<ISettingsListener> m_listeners = new ArrayList<ISettingsListener>();

    protected SdkSettingsManager(Context context)
    {
        m_preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        m_instance = this;
    }

    /**
     * A plain SdkSettingsManager is made only if none exists yet; a subclass instance made earlier
     * is returned as it is.
     */
    public static SdkSettingsManager getInstance(Context context)
    {
        if (m_instance == null)
        {
            new SdkSettingsManager(context);
        }
        return m_instance;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String name)
    {
        // The unchecked cast means a default of the wrong type fails with a ClassCastException
        // only where the caller uses the result.
        return get(name, (T) DEFAULTS.get(name));
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String name, T defaultValue)
    {
        // Values are looked up in the full map, whatever type they were stored as, and cast to the
        // caller's type without a check.
        Object value = m_preferences.getAll().get(name);
        return value == null ? defaultValue : (T) value;
    }

    public void set(String name, Object value)
    {
        SharedPreferences.Editor editor = m_preferences.edit();
        // value must not be null, because the fallback branch calls toString on it.
        if (value instanceof Boolean)
        {
            editor.putBoolean(name, (Boolean) value);
        }
        else if (value instanceof Integer)
        {
            editor.putInt(name, (Integer) value);
        }
        else if (value instanceof Long)
        {
            editor.putLong(name, (Long) value);
        }
        else if (value instanceof Float)
        {
            editor.putFloat(name, (Float) value);
        }
        else
        {
            // Types without their own branch, such as Double, come back from get as a String, so
            // 1.5 is read back as "1.5".
            editor.putString(name, value.toString());
        }
        // apply updates the in-memory values at once and writes to disk in the background, so
        // listeners that read right after see the new value.
        editor.apply();
        notifyListeners(name);
    }

    public <T> T getObject(String name, Class<T> type)
    {
        String json = m_preferences.getString(name, null);
        // An absent setting gives null, not a default object.
        return json == null ? null : m_gson.fromJson(json, type);
    }

    public void setObject(String name, Object value)
    {
        m_preferences.edit().putString(name, m_gson.toJson(value)).apply();
        notifyListeners(name);
    }

    public void registerSettingsListener(ISettingsListener listener)
    {
        // Adding the same listener twice has no effect, so each change reaches each listener once.
        if (!m_listeners.contains(listener))
        {
            m_listeners.add(listener);
        }
    }

    public void unregisterSettingsListener(ISettingsListener listener)
    {
        m_listeners.remove(listener);
    }

    private void notifyListeners(String name)
    {
        // A copy, so a listener may unregister itself while being told.
        for (ISettingsListener listener : new ArrayList<ISettingsListener>(m_listeners))
        {
            listener.onSettingChanged(name);
        }
    }

    public interface ISettingsListener
    {
        void onSettingChanged(String name);
    }
}
