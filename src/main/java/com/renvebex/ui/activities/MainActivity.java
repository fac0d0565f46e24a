/*
 * Supplies the SDK main screen with this app's camera, intro and publisher activities, its
 * settings fragment and a contact action. It refreshes the drawer when a publisher is chosen in
 * the publisher list.
 */
package com.renvebex.ui.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.renvebex.R;
import com.renvebex.sdk.activity.SdkMainActivity;
import com.renvebex.sdk.model.LinkContext;
import com.renvebex.ui.adapters.PublishersAdapter;
import com.renvebex.ui.fragments.SettingsFragment;

public class MainActivity extends SdkMainActivity implements PublishersAdapter.IPublishersListener {

    @Override
    protected Intent getCameraActivityStartIntent() {
        return new Intent(MainActivity.this, CameraActivity.class);
    }

    @Override
    protected Intent getIntroActivityStartIntent() {
        return new Intent(MainActivity.this, IntroActivity.class);
    }

    @Override
    protected Intent getLinkContextActivityStartIntent() {
        return new Intent(this, PublisherActivity.class);
    }

    @Override
    public void onPublisherSelected(LinkContext publisher) {
        // Only the drawer is refreshed; the chosen publisher itself is not used here.
        m_drawerView.refresh();
    }

    @Override
    protected SettingsFragment getSettingsFragment() {
        return SettingsFragment.newInstance();
    }

    @Override
    protected void contact() {
        try {
            // ACTION_SENDTO with a mailto URI goes only to mail apps. When none is installed,
            // startActivity throws ActivityNotFoundException and a short toast reports the error
            // instead.
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:" + Uri.encode("info@mail.example")));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(MainActivity.this, getString(R.string.error_send_mail), Toast.LENGTH_SHORT).show();
        }
    }
}
