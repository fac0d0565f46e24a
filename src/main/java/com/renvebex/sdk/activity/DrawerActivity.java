/*
 * Adds a navigation drawer on top of the action bar activity. Once attached to a window, it finds
 * the DrawerView with id left_drawer and initializes it with this activity. The left action icon
 * then toggles that drawer instead of going back, and drawer item clicks are passed to setState
 * with the item id.
 */
package com.renvebex.sdk.activity;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.renvebex.sdk.R;
import com.renvebex.sdk.view.DrawerView;

public abstract class DrawerActivity extends ActionbarActivity implements DrawerView.IDrawerListener
{
    protected DrawerView m_drawerView = null;

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        m_drawerView = (DrawerView)findViewById(R.id.left_drawer);
        initDrawerView(m_drawerView);
    }

    @Override
    protected void initActionbarAction(ImageView leftActionItem)
    {
        // No image is set here, so the icon keeps its layout image. m_drawerView is null until
        // onAttachedToWindow, so a tap before then would throw.
        leftActionItem.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The input method manager is passed along with the toggle request.
                m_drawerView.toggleDrawer(getInputMethodManager());
            }
        });
    }

    protected void initDrawerView(DrawerView drawerView)
    {
        drawerView.init(this);
    }

    @Override
    public InputMethodManager getInputMethodManager()
    {
        return (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void onDrawerItemClick(int id)
    {
        setState(id);
    }

    public abstract void setState(int state);
}
