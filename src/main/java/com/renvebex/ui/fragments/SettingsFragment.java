/*
 * Supplies the app's entries to the SDK settings screen: four items built in getSettingItems, a
 * language filter, and a click handler. After the base class handles a click, the handler opens
 * AboutFragment for the item with id 8.
 */
package com.renvebex.ui.fragments;

import android.content.res.Resources;

import com.renvebex.R;
import com.renvebex.sdk.content.SdkDefines;
import com.renvebex.sdk.fragment.SdkSettingsFragment;
import com.renvebex.sdk.model.SettingItem;

import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends SdkSettingsFragment
{

	public static SettingsFragment newInstance()
	{
		return new SettingsFragment();
	}

	@Override
	protected boolean isLanguageSupported(int language)
	{
		// Only English and French are offered.
		switch(language)
		{
			case SdkDefines.Languages.ENGLISH:
			case SdkDefines.Languages.FRENCH:
				return true;
			default:
				return false;
		}
	}

	@Override
	protected List<SettingItem> getSettingItems()
	{
		// The first constructor argument is the id that onSettingClicked switches on; the About
		// entry uses 8, matching the case below.
		List<SettingItem> items = new ArrayList<>();
		Resources res = this.getResources();
		items.add(new SettingItem(9, R.drawable.settings_language, res.getString(R.string.settings_language)));
		items.add(new SettingItem(7, R.drawable.settings_help, res.getString(R.string.settings_help)));
		items.add(new SettingItem(8, R.drawable.settings_about, res.getString(R.string.settings_about)));
		items.add(new SettingItem(11, R.drawable.settings_contacts, res.getString(R.string.settings_contact)));
		return items;
	}

	@Override
	public void onSettingClicked(SettingItem item)
	{
		// The base handler runs first for every item; only id 8 gets extra handling here, and all
		// other ids rely on the base class alone.
		super.onSettingClicked(item);


		switch(item.id)
		{
		case 8:
			m_activity.displayFragment(AboutFragment.newInstance(), false);
			break;
		}
	}
}
