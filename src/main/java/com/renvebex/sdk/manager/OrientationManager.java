/*
 * Shares one sensor-driven orientation listener among any number of subscribers. The first
 * startListen enables it, and the stopListen that removes the last subscriber disables and drops
 * it. Each raw reading is rounded to the nearest quarter turn, and subscribers are called only
 * when that value differs from the one kept in m_orientation, which getRealOrientation returns.
 */
package com.renvebex.sdk.manager;

import android.content.Context;
import android.view.OrientationEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the device orientation from the sensors while anyone listens, rounded to 0, 90, 180 or
 * 270 degrees; listeners hear of each change.
 */
public class OrientationManager
{
    private static OrientationManager m_instance = null;

    private final List<IOrientationListener> m_listeners = new ArrayList<IOrientationListener>();
    private OrientationEventListener m_eventListener = null;
    /**
     * Starts at 0 and is kept across stop and start, so a first reading that rounds to the stored
     * value is not reported.
     */
    private int m_orientation = 0;

    public static OrientationManager getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new OrientationManager();
        }
        return m_instance;
    }

    public void startListen(Context context, IOrientationListener listener)
    {
        // A listener added twice is kept once, so a single stopListen removes it.
        if (!m_listeners.contains(listener))
        {
            m_listeners.add(listener);
        }

        if (m_eventListener == null)
        {
            // Only the first call builds the sensor listener; later calls just add subscribers,
            // and their context goes unused.
            m_eventListener = new OrientationEventListener(context.getApplicationContext())
            {
                @Override
                public void onOrientationChanged(int orientation)
                {
                    // Unknown while the device lies flat.
                    if (orientation == ORIENTATION_UNKNOWN)
                    {
                        return;
                    }
                    // For example, 50 rounds to 90 and 330 to 0.
                    int rounded = ((orientation + 45) / 90 * 90) % 360;
                    if (rounded != m_orientation)
                    {
                        m_orientation = rounded;
                        // Iterates a copy, so a subscriber may call startListen or stopListen from
                        // its callback without breaking the loop.
                        for (IOrientationListener orientationListener : new ArrayList<IOrientationListener>(m_listeners))
                        {
                            orientationListener.onOrientationChanged(rounded);
                        }
                    }
                }
            };
            m_eventListener.enable();
        }
    }

    public void stopListen(IOrientationListener listener)
    {
        m_listeners.remove(listener);
        if (m_listeners.isEmpty() && m_eventListener != null)
        {
            m_eventListener.disable();
            m_eventListener = null;
        }
    }

    public int getRealOrientation()
    {
        return m_orientation;
    }

    public interface IOrientationListener
    {
        void onOrientationChanged(int orientation);
    }
}
