/*
 * Shows the crash text stored under "last_crash" one time. After displaying it, the entry is
 * removed, so the next launch goes straight on. With nothing stored, proceed runs at once from
 * onCreate and the layout never waits for a tap.
 */
package com.renvebex.sdk.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renvebex.sdk.R;

public abstract class SdkLastCrashActivity extends Activity
{
    public static final String SETTINGS_NAME_LAST_CRASH = "last_crash";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_last_crash);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String info = preferences.getString(SETTINGS_NAME_LAST_CRASH, null);

        if (info == null)
        {
            proceed();
        }
        else
        {
            TextView tvCrashInfo = (TextView) findViewById(R.id.tv_crash_info);
            tvCrashInfo.setText(info);

            Button btnGo = (Button) findViewById(R.id.btn_go);
            btnGo.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    proceed();
                }
            });

            // The entry is removed as soon as it is shown, so it does not appear again even if the
            // button is never tapped.
            preferences.edit().remove(SETTINGS_NAME_LAST_CRASH).commit();
        }
    }

    protected abstract void proceed();
}
