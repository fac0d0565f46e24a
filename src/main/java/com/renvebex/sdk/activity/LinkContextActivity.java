/*
 * Screen for working with the link context. On create it shows a fragment at once when
 * "link_context_downloaded" is set. Otherwise it shows a progress bar, makes server request 2 and
 * shows the fragment when the answer comes, after a toast if the request failed. With no
 * "link_context_selected", the back icon is hidden and the drawer is disabled. A drawer pick
 * finishes the activity with a result code that encodes the state for the caller.
 */
package com.renvebex.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.renvebex.sdk.R;
import com.renvebex.sdk.content.SdkSettingsManager;
import com.renvebex.sdk.fragment.BaseFragment;
import com.renvebex.sdk.model.LinkContext;
import com.renvebex.sdk.server.SdkServer;
import com.renvebex.sdk.server.SdkServerListener;
import com.renvebex.sdk.view.DrawerView;

import java.util.List;

public abstract class LinkContextActivity extends FragmentsActivity
{
    ProgressBar pbLoading;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_link_context);

        pbLoading = (ProgressBar) findViewById(R.id.pb_loading);

        if ((Boolean) SdkSettingsManager.getInstance(this).get("link_context_downloaded"))
        {
            displayFragmentOnCreate();
        }
        else
        {
            pbLoading.setVisibility(View.VISIBLE);

            SdkServer.getInstance(this).request(2, new SdkServerListener()
            {
                @Override
                public void onRequestServerResponse(int requestId, boolean result)
                {
                    // The progress bar is hidden on both outcomes. A failed request still goes on
                    // to show a fragment.
                    pbLoading.setVisibility(View.GONE);

                    if (!result)
                    {
                        Toast.makeText(LinkContextActivity.this, getString(R.string.error_request_context), Toast.LENGTH_SHORT).show();
                    }

                    displayFragmentOnCreate();
                }
            });
        }
    }

    @Override
    protected void initActionbarAction(ImageView leftActionItem)
    {
        super.initActionbarAction(leftActionItem);

        // The parent has already set the back behavior; only the visibility changes here.
        if (SdkSettingsManager.getInstance(this).getObject("link_context_selected", LinkContext.class) == null)
        {
            // INVISIBLE rather than GONE keeps the icon's space, so the toolbar does not shift.
            leftActionItem.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void initDrawerView(DrawerView drawerView)
    {
        super.initDrawerView(drawerView);

        if (SdkSettingsManager.getInstance(this).getObject("link_context_selected", LinkContext.class) == null)
        {
            drawerView.enable(false);
        }
    }

    @Override
    public void displayFragment(BaseFragment baseFragment, boolean addToBackStack)
    {
        // The keyboard is hidden before every fragment change.
        hideKeyboard();
        super.displayFragment(baseFragment, addToBackStack);
    }

    @Override
    public void setState(int state)
    {
        // Example: RESULT_FIRST_USER is 1, so drawer item 5 gives result code 6; SdkMainActivity
        // subtracts RESULT_FIRST_USER to get state 5 back.
        setResult(Activity.RESULT_FIRST_USER + state);

        finish();
    }

    private void displayFragmentOnCreate()
    {
        BaseFragment fragment = null;
        // Reuses the last non-null fragment the manager still holds, as after recreation, and
        // falls back to getStartFragment only when there is none. The list can hold null entries,
        // so the loop walks back from the end.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null)
        {
            for(int i = fragments.size() - 1; i >= 0; i --)
            {
                // The cast assumes every fragment held here is a BaseFragment.
                fragment = (BaseFragment)fragments.get(i);
                if (fragment != null)
                {
                    break;
                }
            }
        }

        if (fragment == null)
        {
            fragment = getStartFragment();
        }

        displayFragment(fragment, false);
    }

    protected void hideKeyboard()
    {
        // Check if no view has focus:
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = this.getCurrentFocus();
        // When nothing has focus, a new View that is not attached to a window is used, so the call
        // below still has a view to take a token from.
        if(view == null) view = new View(this);

        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public abstract BaseFragment getStartFragment();
}
