/*
 * Drives the app's top-level flow through an integer state. setState starts an activity for a
 * result: intro for 1, link context for 2, and camera for 3, or camera with the tutorial for 7.
 * For 4 to 6 it shows a links fragment, and for 10 the settings fragment. State 11 opens the
 * camera and calls contact. onActivityResult turns a result code at or above RESULT_FIRST_USER
 * back into a state, and otherwise picks a fallback per request. The current state is saved and
 * restored across recreation. While resumed, the activity listens to settings changes and
 * refreshes the drawer.
 */
package com.renvebex.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.renvebex.sdk.R;
import com.renvebex.sdk.content.SdkSettingsManager;
import com.renvebex.sdk.fragment.BaseFragment;
import com.renvebex.sdk.fragment.GestureBaseFragment;
import com.renvebex.sdk.fragment.LinksFragment;
import com.renvebex.sdk.fragment.SdkSettingsFragment;
import com.renvebex.sdk.model.LinkContext;
import com.renvebex.sdk.utils.DialogHelper;

public abstract class SdkMainActivity extends FragmentsActivity implements SdkSettingsManager.ISettingsListener
{
    /**
     * The last state set, saved under "state". It is never 11, because 11 itself is not stored.
     */
    int m_state;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        TextView tvHelp = (TextView) findViewById(R.id.help);
        tvHelp.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Help opens the camera in tutorial mode and toggles the drawer.
                setState(7);
                m_drawerView.toggleDrawer((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
            }
        });

        // On a fresh start, the intro is shown unless "hide_intro" is set. After that, the link
        // context chooser opens when no context is selected, and the camera opens otherwise.
        if ((savedInstanceState == null) || !savedInstanceState.containsKey("state"))
        {
            SdkSettingsManager settingsManager = SdkSettingsManager.getInstance(this);
            boolean hideIntro = settingsManager.get("hide_intro", false);
            if (hideIntro)
            {
                LinkContext linkContext = settingsManager.getObject("link_context_selected", LinkContext.class);
                if (linkContext != null)
                {
                    setState(3);
                }
                else
                {
                    setState(2);
                }
            }
            else
            {
                setState(1);
            }
        }
        else
        {
            // A saved state of 1 to 3 or 7 is only restored: its activity is still open and its
            // result comes back here. Other states run their action again.
            int state = savedInstanceState.getInt("state");
            if (state <= 3 || state == 7)
            {
                m_state = state;
            }
            else
            {
                setState(state);
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        DialogHelper.init(this);

        SdkSettingsManager.getInstance(this).registerSettingsListener(this);
        // A null name forces a drawer refresh, covering settings that changed while the listener
        // was unregistered.
        onSettingChanged(null);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Unregistering here pairs with registering in onResume, so no callbacks arrive while
        // paused.
        SdkSettingsManager.getInstance(this).unregisterSettingsListener(this);
    }

    @Override
    public void onBackPressed()
    {
        // Back reopens the camera instead of closing this activity.
        setState(3);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putInt("state", m_state);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        SdkSettingsManager settingsManager = SdkSettingsManager.getInstance(this);

        switch (requestCode)
        {
            case 1:
            {
                // An intro result other than RESULT_OK, such as RESULT_CANCELED, closes this
                // activity.
                if (resultCode == Activity.RESULT_OK)
                {
                    LinkContext linkContext = settingsManager.getObject("link_context_selected", LinkContext.class);
                    if (linkContext == null)
                    {
                        setState(2);
                    }
                    else
                    {
                        setState(3);
                    }
                }
                else
                {
                    finish();
                }
            }
            break;

            case 2:
            {
                LinkContext linkContext = settingsManager.getObject("link_context_selected", LinkContext.class);
                // Leaving the chooser with no context selected ends the flow. RESULT_OK (-1) and
                // RESULT_CANCELED (0) are both below RESULT_FIRST_USER and lead to the camera. A
                // code such as 6 gives state 5.
                if (linkContext == null)
                {
                    finish();
                }
                else if (resultCode < Activity.RESULT_FIRST_USER)
                {
                    setState(3);
                }
                else
                {
                    setState(resultCode - Activity.RESULT_FIRST_USER);
                }
            }
            break;

            case 3:
            {
                // Any plain camera result closes this activity, while a higher code is treated as
                // a request for another state.
                if (resultCode < Activity.RESULT_FIRST_USER)
                {
                    finish();
                }
                else
                {
                    setState(resultCode - Activity.RESULT_FIRST_USER);
                }
            }
            break;

            default:
            {
                // setState uses only 1 to 3 as request codes, so this branch handles requests
                // started elsewhere.
                if (resultCode < Activity.RESULT_FIRST_USER)
                {
                    setState(3);
                }
                else
                {
                    setState(resultCode - Activity.RESULT_FIRST_USER);
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        // A gesture fragment gets the first chance at each touch; if it consumes the event, normal
        // dispatch is skipped.
        BaseFragment fragment = getDisplayFragment();
        if (fragment instanceof GestureBaseFragment)
        {
            if (((GestureBaseFragment)fragment).dispatchTouchEvent(event))
            {
                return true;
            }
        }

        return super.dispatchTouchEvent(event);
    }

    @Override
    public void setState(int state)
    {
        // State 11 is not stored because it calls setState(3), which stores 3, so a restore
        // reopens the camera rather than running contact again.
        if (state != 11)
        {
            m_state = state;
        }

        switch (state)
        {
            case 1:
            {
                startActivityForResult(getIntroActivityStartIntent(), 1);
            }
            break;

            case 2:
            {
                startActivityForResult(getLinkContextActivityStartIntent(), 2);
            }
            break;

            case 3:
            {
                startActivityForResult(getCameraActivityStartIntent(), 3);
            }
            break;

            case 4:
            {
                displayFragment(LinksFragment.newInstance(3), false);
            }
            break;

            case 5:
            {
                displayFragment(LinksFragment.newInstance(1), false);
            }
            break;

            case 6:
            {
                displayFragment(LinksFragment.newInstance(2), false);
            }
            break;

            case 10:
            {
                displayFragment(getSettingsFragment(), false);
            }
            break;

            case 11:
            {
                // The camera is started first, then contact runs.
                setState(3);
                contact();
            }
            break;

            case 7:
            {
                Intent intent = getCameraActivityStartIntent();
                // The same request code as the camera is used, so the tutorial's result is handled
                // by case 3 of onActivityResult.
                intent.putExtra(SdkCameraActivity.LAUNCH_TUTORIAL, true);
                startActivityForResult(intent, 3);
            }
            break;
        }
    }

    @Override
    public void onSettingChanged(String name)
    {
        boolean update = false;

        // A null name always refreshes. Otherwise only the three link settings below trigger a
        // refresh, and only once the drawer exists.
        if (name == null)
        {
            update = true;
        }
        else
        {
            switch (name)
            {
                case "links_scanned":
                case "links_shared":
                case "links_saved":
                {
                    update = true;
                }
                break;
            }
        }

        if (update && (m_drawerView != null))
        {
            m_drawerView.refresh();
        }
    }

    protected abstract Intent getIntroActivityStartIntent();

    protected abstract Intent getLinkContextActivityStartIntent();

    protected abstract Intent getCameraActivityStartIntent();

    protected abstract SdkSettingsFragment getSettingsFragment();

    protected abstract void contact();
}
