/*
 * Shows the about screen: the app version from the package manager, tappable contact and website
 * entries, and a hidden toggle for a staging flag kept in SettingsManager under "staging".
 * onViewCreated reads the stored flag into the staging field, builds two alpha animations, and
 * sets the starting visibility of the code box, connect button, middle icon and active label from
 * that flag. While staging is off, logo taps cross-fade between the middle icon and the code
 * entry. The connect button either checks the typed code against STAGING_CODE to turn staging on,
 * or turns it off, and then writes the new value back.
 */
package com.renvebex.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvebex.R;
import com.renvebex.content.SettingsManager;
import com.renvebex.sdk.fragment.BaseFragment;
import com.renvebex.sdk.utils.DialogHelper;
import com.renvebex.ui.activities.WebViewActivity;

public class AboutFragment extends BaseFragment
{
	//@formatter:off
	private final static String STAGING_CODE = "111";
	TextView email, web, active, connect;
	ImageView logo, middleIcon;
	EditText code;
	Animation fadeOut, fadeIn;
	/**
	 * Copy of the stored "staging" setting. Apart from the initial read in onViewCreated, only the
	 * connect handler changes it, and that handler saves it right after.
	 */
	boolean staging;
	//@formatter:on

	public static BaseFragment newInstance()
	{
		return new AboutFragment();
	}

	@Override
	protected String getAnalyticsScreenName()
	{
		return "About";
	}

	@Override
	public int getDrawerItemId()
	{
		return 8;
	}

	@Override
	protected void onViewCreated()
	{
		inflate(R.layout.fragment_about);
		m_activity.setTitle(R.string.about_title);

		staging = SettingsManager.getInstance(getContext()).get("staging");
		code = (EditText) findViewById(R.id.et_login_box);
		TextView version = (TextView) findViewById(R.id.version);
		// If the package lookup fails, only the stack trace is logged and the version text stays
		// as the layout set it.
		try
		{
			PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			version.setText(getString(R.string.about_version_format, packageInfo.versionName));

		} catch (Exception ex)
		{
			ex.printStackTrace();
		}

		// fadeIn waits 600 ms and then fades for 500 ms, while fadeOut runs 500 ms with no delay.
		// The incoming views therefore start appearing 100 ms after the outgoing view has faded.
		fadeIn = new AlphaAnimation(0f, 1f);
		fadeIn.setInterpolator(new DecelerateInterpolator());
		fadeIn.setStartOffset(600);
		fadeIn.setDuration(500);

		fadeOut = new AlphaAnimation(1f, 0f);
		fadeOut.setInterpolator(new AccelerateInterpolator());
		fadeOut.setDuration(500);

		active = (TextView) findViewById(R.id.staging_active);
		connect = (TextView) findViewById(R.id.tv_connect);
		middleIcon = (ImageView) findViewById(R.id.middle_icon);

		email = (TextView) findViewById(R.id.contact);
		email.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = WebViewActivity.newEmailIntent(getActivity(), "contact@company.example", "", "", "");
				// If no activity can handle the email intent, the exception is swallowed and the
				// tap does nothing.
				try
				{
					startActivity(intent);
				} catch (Exception e)
				{

				}
			}
		});

		web = (TextView) findViewById(R.id.website);
		web.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("http://www.publisher.example"));
				// As with the email entry, a failure to open the website is swallowed instead of
				// crashing.
				try
				{
					startActivity(intent);
				} catch (Exception e)
				{

				}
			}
		});

		// Tapping the logo toggles the staging code entry while staging is off
		logo = (ImageView) findViewById(R.id.logo);
		logo.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(!staging)
				{
					// Code box hidden: fade the icon out and the code box and connect button in.
					// Visibilities only switch when fadeOut ends, so the icon stays laid out
					// during the fade.
					if(code.getVisibility() == View.GONE)
					{
						fadeOut.setAnimationListener(new Animation.AnimationListener()
						{
							@Override
							public void onAnimationStart(Animation animation)
							{

							}

							@Override
							public void onAnimationEnd(Animation animation)
							{
								middleIcon.setVisibility(View.GONE);
								code.setVisibility(View.VISIBLE);
								connect.setVisibility(View.VISIBLE);
							}

							@Override
							public void onAnimationRepeat(Animation animation)
							{

							}
						});
						middleIcon.startAnimation(fadeOut);
						connect.startAnimation(fadeIn);
						code.startAnimation(fadeIn);

					} else
					{

						// Reverse direction, using the same fadeOut instance. Setting a new
						// listener replaces the one from the previous tap, so its end handler now
						// hides the code entry and restores the icon.
						fadeOut.setAnimationListener(new Animation.AnimationListener()
						{
							@Override
							public void onAnimationStart(Animation animation)
							{

							}

							@Override
							public void onAnimationEnd(Animation animation)
							{
								middleIcon.setVisibility(View.VISIBLE);
								code.setVisibility(View.GONE);
								connect.setVisibility(View.GONE);
							}

							@Override
							public void onAnimationRepeat(Animation animation)
							{

							}
						});

						middleIcon.startAnimation(fadeIn);
						connect.startAnimation(fadeOut);
						code.startAnimation(fadeOut);

					}
				}
			}
		});

		// Starting layout. With staging on, the connect button shows as a disconnect button beside
		// the active label. With it off, only the middle icon shows until the logo is tapped.
		if(staging)
		{
			code.setVisibility(View.GONE);
			connect.setVisibility(View.VISIBLE);
			middleIcon.setVisibility(View.GONE);
			active.setVisibility(View.VISIBLE);
			connect.setText(R.string.about_button_disconnect);

		} else
		{
			code.setVisibility(View.GONE);
			connect.setVisibility(View.GONE);
			middleIcon.setVisibility(View.VISIBLE);
			active.setVisibility(View.GONE);
			connect.setText(R.string.about_button_connect);
		}

		connect.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				            // The keyboard is dismissed in both branches, whether or not a code
				            // was typed.
				            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				            imm.hideSoftInputFromWindow(connect.getWindowToken(), 0);

				if(!staging)
				{

					// Surrounding spaces are trimmed, so padded input still matches STAGING_CODE.
					// A wrong code shows a dialog and leaves the field unchanged, though it is
					// still written back below.
					String text = code.getText().toString().trim();

					if(text.equals(STAGING_CODE))
					{
						staging = true;
						code.setVisibility(View.GONE);
						connect.setVisibility(View.VISIBLE);
						connect.setText(R.string.about_button_disconnect);
						middleIcon.setVisibility(View.GONE);
						active.setVisibility(View.VISIBLE);
						code.setText("");
					} else
					{
						//error
						DialogHelper.getInstance().showDialog(R.string.about_wrong_code);
					}
				} else
				{
					// Disconnecting restores the staging-off layout; the code box stays hidden
					// until the logo is tapped again.
					connect.setText(R.string.about_button_connect);
					code.setVisibility(View.GONE);
					connect.setVisibility(View.GONE);
					middleIcon.setVisibility(View.VISIBLE);
					active.setVisibility(View.GONE);
					staging = false;
				}
				// Runs after every branch, including a wrong code, so the stored setting always
				// matches the field after a tap.
				SettingsManager.getInstance(getContext()).set("staging", staging);

			}
		});

	}

}
