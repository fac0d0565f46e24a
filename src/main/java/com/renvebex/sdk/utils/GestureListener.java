/*
 * Wraps a GestureDetector that calls back into this class. The owner forwards each touch event to
 * onTouch, and the detector recognises double taps and flings. These reach the IGestureListener
 * only if they begin inside the current rectangle, and its boolean answer becomes the result of
 * onTouch.
 */
package com.renvebex.sdk.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Reports double taps and swipes that start inside the rectangle given to setRect, in the
 * coordinates of the events passed to onTouch.
 */
public class GestureListener extends GestureDetector.SimpleOnGestureListener
{
    /**
     * Both limits are in the events' units: pixels for distance, and pixels per second for fling
     * velocity.
     */
    private static final int SWIPE_DISTANCE = 100;
    private static final int SWIPE_VELOCITY = 100;

    private final GestureDetector m_detector;
    private final IGestureListener m_listener;
    private Rect m_rect = null;

    public GestureListener(Context context, IGestureListener listener)
    {
        m_listener = listener;
        m_detector = new GestureDetector(context, this);
    }

    public void setRect(Rect rect)
    {
        m_rect = rect;
    }

    public boolean onTouch(MotionEvent event)
    {
        return m_detector.onTouchEvent(event);
    }

    private boolean isInRect(MotionEvent event)
    {
        return m_rect != null && m_rect.contains((int) event.getX(), (int) event.getY());
    }

    @Override
    public boolean onDown(MotionEvent event)
    {
        // Claiming the down event makes onTouch return true for it; a view told false on
        // ACTION_DOWN gets no more events of that gesture, so no fling or double tap could be
        // seen.
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event)
    {
        return isInRect(event) && m_listener.onDoubleTap();
    }

    @Override
    public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY)
    {
        // Only the start point has to lie in the rectangle, so a swipe may end outside it; with no
        // rectangle set, every swipe is ignored.
        if (start == null || !isInRect(start))
        {
            return false;
        }

        float dx = end.getX() - start.getX();
        float dy = end.getY() - start.getY();
        // The longer axis decides the direction.
        if (Math.abs(dx) > Math.abs(dy))
        {
            // For example, dx = 150, dy = -40 and velocityX = 800 is horizontal and past both
            // limits, so onSwipeRight is called; a diagonal with equal dx and dy goes to the
            // vertical branch.
            if (Math.abs(dx) > SWIPE_DISTANCE && Math.abs(velocityX) > SWIPE_VELOCITY)
            {
                return dx > 0 ? m_listener.onSwipeRight() : m_listener.onSwipeLeft();
            }
        }
        else if (Math.abs(dy) > SWIPE_DISTANCE && Math.abs(velocityY) > SWIPE_VELOCITY)
        {
            // Y grows downward on the screen, so a positive dy is a swipe toward the bottom.
            return dy > 0 ? m_listener.onSwipeBottom() : m_listener.onSwipeTop();
        }
        return false;
    }

    public interface IGestureListener
    {
        boolean onDoubleTap();

        boolean onSwipeRight();

        boolean onSwipeLeft();

        boolean onSwipeTop();

        boolean onSwipeBottom();
    }
}
