/*
 * Shows one BaseFragment at a time in fragment_container under the tag "fragment_tag" and keeps
 * the drawer's selected item in step with it. Analytics on start is turned off here by the empty
 * setupAnalytics, and the screen name is empty.
 */
package com.renvebex.sdk.activity;

import android.support.v4.app.FragmentTransaction;

import com.renvebex.sdk.R;
import com.renvebex.sdk.fragment.BaseFragment;
import com.renvebex.sdk.view.DrawerView;

public abstract class FragmentsActivity extends DrawerActivity
{
    static final String FRAGMENT_TAG = "fragment_tag";

    @Override
    protected void setupAnalytics() {}

    @Override
    protected void initDrawerView(DrawerView drawerView)
    {
        super.initDrawerView(drawerView);
        // If a fragment is already in the container when the drawer is set up, for example after
        // recreation, its drawer item is selected right away.
        BaseFragment baseFragment = (BaseFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (baseFragment != null)
        {
            drawerView.selectItem(baseFragment.getDrawerItemId());
        }
    }

    public void displayFragment(BaseFragment baseFragment, boolean addToBackStack)
    {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        if (addToBackStack)
        {
            transaction.addToBackStack(null);
        }

        // replace removes whatever the container holds before adding the new fragment.
        transaction.replace(R.id.fragment_container, baseFragment, FRAGMENT_TAG);

        // commitAllowingStateLoss lets the change go through even after the state has been saved,
        // though such a change can be lost on restore.
        transaction.commitAllowingStateLoss();

        // Before the window attach the drawer is still null, so selection is skipped here;
        // initDrawerView selects the item later.
        if (m_drawerView != null) m_drawerView.selectItem(baseFragment.getDrawerItemId());
    }

    @Override
    protected String getAnalyticsScreenName()
    {
        return "";
    }

    public BaseFragment getDisplayFragment()
    {
        return (BaseFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
