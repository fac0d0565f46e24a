/*
 * Shows a four-page swipeable introduction with a dot indicator and a continue button that is
 * visible only on the last page. The pager gets its fragments from the inner adapter, and the
 * indicator is bound to the pager and reports page changes. Pressing continue returns RESULT_OK to
 * the caller and closes the screen.
 */
package com.renvebex.ui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.renvebex.R;
import com.renvebex.sdk.activity.LocalizableActivity;
import com.renvebex.sdk.utils.CustomLogger;
import com.renvebex.sdk.utils.DialogHelper;
import com.renvebex.ui.fragments.IntroFragment;
import com.viewpagerindicator.CirclePageIndicator;

public class IntroActivity extends LocalizableActivity {

    ViewPager pager;
    TextView continueBtn;
    CirclePageIndicator indicator;

    /**
     * Ends the intro with RESULT_OK, so the starting activity can tell completion apart from a
     * back press, which leaves the default cancelled result.
     */
    public void complete() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_intro);

        pager = (ViewPager) findViewById(R.id.pager);
        continueBtn = (TextView) findViewById(R.id.continue_btn);
        indicator = (CirclePageIndicator) findViewById(R.id.titles);
        PagerAdapter adapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());

        pager.setAdapter(adapter);

        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntroActivity.this.complete();
            }
        });

        indicator.setViewPager(pager);
        // The listener is set on the indicator rather than the pager because setViewPager binds
        // the indicator to the pager's page events, and the indicator passes them on to this
        // listener.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                CustomLogger.logD(IntroActivity.this, "page " + position);
                // Position 3 is the last page because the adapter reports four pages, numbered 0
                // to 3. On any other page the button is made INVISIBLE, so it is hidden but keeps
                // its space in the layout.
                if (position == 3) {
                    continueBtn.setVisibility(View.VISIBLE);
                } else {
                    continueBtn.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        DialogHelper.init(IntroActivity.this);
    }

    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return IntroFragment.getInstance(position);
        }

        @Override
        public int getCount() {
            // This page count is fixed and must stay in step with the last-page check in
            // onPageSelected.
            return 4;
        }
    }
}
