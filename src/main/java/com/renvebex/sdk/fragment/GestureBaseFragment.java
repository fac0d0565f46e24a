package com.renvebex.sdk.fragment;

import android.view.MotionEvent;

/**
 * A screen that sees its activity's touches before they are dispatched.
 */
public abstract class GestureBaseFragment extends BaseFragment
{
    /**
     * @return true when the touch is consumed and must not be dispatched further
     */
    public abstract boolean dispatchTouchEvent(MotionEvent event);
}
