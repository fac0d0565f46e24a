/*
 * Hosts the publisher list: the SDK link-context screen starts with a new PublishersFragment each
 * time it asks for one.
 */
package com.renvebex.ui.activities;

import com.renvebex.sdk.activity.LinkContextActivity;
import com.renvebex.sdk.fragment.BaseFragment;
import com.renvebex.ui.fragments.PublishersFragment;

public class PublisherActivity extends LinkContextActivity {
    @Override
    public BaseFragment getStartFragment() {
        return new PublishersFragment();
    }
}
