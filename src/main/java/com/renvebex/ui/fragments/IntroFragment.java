/*
 * Builds one page of the intro, chosen by the "pos" argument set in getInstance, by inflating one
 * of four layouts for positions 0 to 3. Page 0 adds a checkbox that flips the stored "hide_intro"
 * setting and a contact email link. Page 3 adds a link that opens a tips dialog sized to the
 * content area. Each page's close view calls complete() on the host, so the fragment must sit in
 * an IntroActivity and every layout needs a view with id close.
 */
package com.renvebex.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvebex.R;
import com.renvebex.content.SettingsManager;
import com.renvebex.ui.activities.IntroActivity;
import com.renvebex.ui.activities.WebViewActivity;

public class IntroFragment extends Fragment
{
	View v;
	ImageView close;
	TextView checkbox;

	/**
	 * The position is passed in the arguments bundle, so it survives when the framework recreates
	 * the fragment.
	 */
	public static Fragment getInstance(int position)
	{
		Bundle b = new Bundle();
		b.putInt("pos", position);
		Fragment f = new IntroFragment();
		f.setArguments(b);
		return f;
	}

	private boolean isHideIntro()
	{
		// A setting that was never stored reads as false, so the first toggle stores true.
		return SettingsManager.getInstance(getContext()).get("hide_intro", false);
	}

	private void toggleHideIntro()
	{
		SettingsManager.getInstance(getContext()).set("hide_intro", !isHideIntro());
	}

	@Override
	public View onCreateView(LayoutInflater inf, ViewGroup container, Bundle bundle)
	{
		switch(getArguments().getInt("pos"))
		{
		case 0:
			v = inf.inflate(R.layout.fragment_intro_1, container, false);

			checkbox = (TextView) v.findViewById(R.id.skip_checkbox);
			// The checkbox is a TextView with a right-hand compound drawable, and the on or off
			// image is chosen from the stored value.
			checkbox.setCompoundDrawablesWithIntrinsicBounds(0, 0, isHideIntro() ? R.drawable.intro_checkbox_on : R.drawable.intro_checkbox, 0);
			checkbox.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					toggleHideIntro();
					// The value is read again after toggling, so the image shows what was actually
					// stored.
					checkbox.setCompoundDrawablesWithIntrinsicBounds(0, 0, isHideIntro() ? R.drawable.intro_checkbox_on : R.drawable.intro_checkbox, 0);
				}
			});

			// The address is appended as HTML with a blue underline so it looks like a link;
			// Html.fromHtml turns the markup into styled text.
			String html = getString(R.string.intro_1_link_print) +  " <font color='blue'><u>contact@company.example</u></font>";

			TextView email = (TextView)v.findViewById(R.id.contact);

			email.setText(Html.fromHtml(html));

				email.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Intent intent = WebViewActivity.newEmailIntent(getActivity(), "contact@company.example", "", "", "");

						try
						{
							startActivity(intent);
						} catch (Exception e)
						{
						}
					}
				});

			break;
		case 1:
			v = inf.inflate(R.layout.fragment_intro_2, container, false);
			break;
		case 2:
			v = inf.inflate(R.layout.fragment_intro_3, container, false);
			break;
		case 3:
			v = inf.inflate(R.layout.fragment_intro_4, container, false);
			TextView tips = (TextView)v.findViewById(R.id.more_tips);
			tips.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					LayoutInflater inflater = LayoutInflater.from(getActivity()
							.getBaseContext());
					View layout = inflater.inflate(R.layout.tips_layout, null, false);
					final ImageButton imgBtnClose = (ImageButton) layout.findViewById(R.id
							.imgBtnCloseTip);

					final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialog);
					dialog.setContentView(layout);
					// Touches outside the dialog do not close it; the close button below dismisses
					// it.
					dialog.setCanceledOnTouchOutside(false);
					WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
					lp.copyFrom(dialog.getWindow().getAttributes());
					Display display = ((WindowManager) getActivity().getSystemService
							(Context.WINDOW_SERVICE))
							.getDefaultDisplay();
					Point size = new Point();
					display.getSize(size);
					Rect visibleFrame = new Rect();
					Window window = getActivity().getWindow();
					window.getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
					// The width matches this fragment's root view, and the height is the display
					// height minus the top of the visible frame. For example, a 1920 px display
					// with the frame starting at 72 px gives 1848 px, so the dialog stops below
					// that top area.
					lp.width = getView().getWidth();
					lp.height = size.y - visibleFrame.top;
					lp.x = 0;
					lp.y = 0;
					dialog.getWindow().setAttributes(lp);

					imgBtnClose.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View view)
						{
							dialog.dismiss();
						}
					});

					dialog.show();
				}
			});

			break;
		}

		close = (ImageView) v.findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				((IntroActivity) getActivity()).complete();
			}
		});

		return v;
	}
}
