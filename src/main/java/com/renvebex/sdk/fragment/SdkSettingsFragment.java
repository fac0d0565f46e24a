/*
 * Shows the settings screen: the subclass supplies the rows and says which languages it supports,
 * the adapter reports row clicks back to this fragment, and every click hands the row's id to the
 * activity as its new state. Row 9 also opens a picker of the supported languages, and picking one
 * stores it, reports it to analytics and recreates the activity.
 */
package com.renvebex.sdk.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.renvebex.sdk.R;
import com.renvebex.sdk.SdkApplication;
import com.renvebex.sdk.adapter.SettingsAdapter;
import com.renvebex.sdk.content.SdkDefines;
import com.renvebex.sdk.content.SdkSettingsManager;
import com.renvebex.sdk.model.SettingItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the app's setting items. A click moves the activity to the item's state; the language
 * item also offers the supported languages.
 */
public abstract class SdkSettingsFragment extends BaseFragment implements SettingsAdapter.ISettingsListListener
{
    @Override
    protected void onViewCreated()
    {
        // The layout must be inflated before findViewById can find the list in it.
        inflate(R.layout.fragment_settings);
        m_activity.setTitle(R.string.settings_title);

        ListView lvSettings = (ListView) findViewById(R.id.settings_list);
        // The fragment itself is the adapter's listener, so row clicks arrive in onSettingClicked.
        lvSettings.setAdapter(new SettingsAdapter(getActivity(), getSettingItems(), this));
    }

    @Override
    public int getDrawerItemId()
    {
        return 10;
    }

    @Override
    protected String getAnalyticsScreenName()
    {
        return "Settings";
    }

    @Override
    public void onSettingClicked(SettingItem item)
    {
        // The state changes for every row, the language row included, before any dialog opens.
        m_activity.setState(item.id);

        if (item.id == 9)
        {
            showLanguages();
        }
    }

    private void showLanguages()
    {
        // These are parallel lists: the dialog shows the names, and the position it reports picks
        // the language code at the same index. Every code from ENGLISH to FRENCH is tried, so if a
        // subclass supports only those two, the dialog has two rows and position 1 gives FRENCH.
        final List<Integer> languages = new ArrayList<Integer>();
        List<String> names = new ArrayList<String>();
        for (int language = SdkDefines.Languages.ENGLISH; language <= SdkDefines.Languages.FRENCH; language++)
        {
            if (isLanguageSupported(language))
            {
                languages.add(language);
                names.add(SdkDefines.Languages.getName(language));
            }
        }

        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.settings_language)
                .setItems(names.toArray(new String[names.size()]), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        int language = languages.get(which);
                        SdkSettingsManager.getInstance(getActivity()).set("language", language);
                        SdkApplication.getGoogleAnalyticsManager().sendEventLanguageSelect(language);
                        // LocalizableActivity applies the stored language when the screen is
                        // created again.
                        getActivity().recreate();
                    }
                })
                .show();
    }

    protected abstract boolean isLanguageSupported(int language);

    protected abstract List<SettingItem> getSettingItems();
}
