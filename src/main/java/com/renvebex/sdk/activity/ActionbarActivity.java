/*
 * Base activity that, after each setContentView, binds the Toolbar with id actionBar as the
 * support action bar, finds the title view and sets the left action icon up as a back button. The
 * title setters write to that view. On each onStart it sets the screen name from
 * getAnalyticsScreenName and sends a screen-open event through the application's analytics
 * manager.
 */
package com.renvebex.sdk.activity;

import android.support.annotation.LayoutRes;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvebex.sdk.R;
import com.renvebex.sdk.SdkApplication;

public abstract class ActionbarActivity extends LocalizableActivity
{
    private TextView tvTitle;

    @Override
    public void setContentView(@LayoutRes int layoutResID)
    {
        super.setContentView(layoutResID);

        // The layout must contain left_action_item, or the default initActionbarAction throws a
        // NullPointerException. This setup runs again on every setContentView call.
        Toolbar actionBar = (Toolbar) findViewById(R.id.actionBar);
        initActionbar(actionBar);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        setupAnalytics();
    }

    /**
     * Override if need to use default actionbar layout, but redefine inner elements' behavior(for example, initActionbarAction)
     */
    protected void initActionbar(Toolbar actionBar)
    {
        setSupportActionBar(actionBar);

        tvTitle = (TextView) findViewById(R.id.title);

        ImageView leftActionItem = (ImageView) findViewById(R.id.left_action_item);
        initActionbarAction(leftActionItem);
    }

    /**
     * Override if need to redefine behavior only and use default action bar
     *
     * @param leftActionItem - Button initialized on left side of actionbar
     */
    protected void initActionbarAction(ImageView leftActionItem)
    {
        leftActionItem.setImageResource(R.drawable.navigate_back_selector);
        leftActionItem.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
    }

    @Override
    public void setTitle(int titleId)
    {
        // tvTitle stays null until setContentView has run, so calling either setTitle earlier
        // throws a NullPointerException.
        tvTitle.setText(titleId);
    }

    public void setTitle(String title)
    {
        tvTitle.setText(title);
    }

    protected void setupAnalytics()
    {
        // Depends on SdkApplication.onCreate having created the analytics manager. The name is set
        // first, then the open event is sent.
        SdkApplication.getGoogleAnalyticsManager().setScreenName(getAnalyticsScreenName());
        SdkApplication.getGoogleAnalyticsManager().sendEventScreenOpen();
    }

    protected abstract String getAnalyticsScreenName();
}
