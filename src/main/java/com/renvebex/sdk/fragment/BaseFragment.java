package com.renvebex.sdk.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvebex.sdk.SdkApplication;
import com.renvebex.sdk.activity.FragmentsActivity;

/**
 * A screen shown in a FragmentsActivity. Subclasses build their view in onViewCreated() with
 * inflate(), and send their screen event on start, which FragmentsActivity leaves to them.
 */
public abstract class BaseFragment extends Fragment
{
    protected FragmentsActivity m_activity;

    private LayoutInflater m_inflater;
    private ViewGroup m_container;
    private View m_view;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        m_activity = (FragmentsActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        m_inflater = inflater;
        m_container = container;
        onViewCreated();
        return m_view;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        SdkApplication.getGoogleAnalyticsManager().setScreenName(getAnalyticsScreenName());
        SdkApplication.getGoogleAnalyticsManager().sendEventScreenOpen();
    }

    /**
     * Called from onCreateView; must call inflate().
     */
    protected abstract void onViewCreated();

    protected View inflate(int layout)
    {
        m_view = m_inflater.inflate(layout, m_container, false);
        return m_view;
    }

    public View findViewById(int id)
    {
        return m_view.findViewById(id);
    }

    /**
     * The drawer item highlighted while this screen shows.
     */
    public abstract int getDrawerItemId();

    protected abstract String getAnalyticsScreenName();
}
