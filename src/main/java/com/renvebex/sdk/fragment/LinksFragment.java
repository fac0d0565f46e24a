/*
 * Shows one of the stored link lists, chosen by the "type" argument, and lets the user sort and
 * filter it. onViewCreated picks the list and title for the type, then hands the list to a
 * LinksAdapter on a sticky-header list. The text box, the three type check boxes and the sort
 * spinner each pass their settings to that adapter. showFilters swaps which filter controls are
 * visible as the sort type changes. Clicking a link hands it to the SDK links manager to open, and
 * the type also decides the drawer item and the analytics screen name.
 */
package com.renvebex.sdk.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import com.renvebex.sdk.R;
import com.renvebex.sdk.SdkApplication;
import com.renvebex.sdk.adapter.LinksAdapter;
import com.renvebex.sdk.manager.SdkLinksManager;
import com.renvebex.sdk.model.Link;
import com.renvebex.sdk.model.LinksArray;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * One stored link list (1 saved, 2 shared, 3 scanned) with sticky publisher headers, a sort
 * choice and a text filter, or type filters while sorting by type.
 */
public class LinksFragment extends BaseFragment implements LinksAdapter.ILinkListener
{
    /**
     * The list type is read from the arguments by every getType call.
     */
    private static final String ARG_TYPE = "type";

    /**
     * Holds the shown list and the current sort and filters; the UI listeners and showFilters read
     * and change it.
     */
    private LinksAdapter m_adapter;
    private EditText etFilter;
    /**
     * The panel holding the three type check boxes, shown in place of the text filter.
     */
    private View typeFilters;
    /**
     * The three check boxes share one listener that reads all of them.
     */
    private CheckBox cbWeb, cbVideo, cbPicture;

    public static LinksFragment newInstance(int type)
    {
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_TYPE, type);

        LinksFragment fragment = new LinksFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void onViewCreated()
    {
        inflate(R.layout.fragment_links);

        SdkLinksManager linksManager = SdkApplication.getLinksManager();
        LinksArray links;
        // Any type other than 1 or 2 shows the scanned list.
        switch (getType())
        {
            case 1:
                links = linksManager.getSavedLinks();
                m_activity.setTitle(R.string.links_saved_title);
                break;
            case 2:
                links = linksManager.getSharedLinks();
                m_activity.setTitle(R.string.links_shared_title);
                break;
            default:
                links = linksManager.getScannedLinks();
                m_activity.setTitle(R.string.links_scanned_title);
                break;
        }

        // The type and whether it is the shared list (type 2) are passed on to the adapter.
        m_adapter = new LinksAdapter(links, getActivity(), getType() == 2, getType(), this, false);
        StickyListHeadersListView lvLinks = (StickyListHeadersListView) findViewById(R.id.links_list);
        // The empty view appears in place of the list when the adapter has no rows.
        lvLinks.setEmptyView(findViewById(R.id.tv_empty));
        lvLinks.setAdapter(m_adapter);

        etFilter = (EditText) findViewById(R.id.et_filter);
        etFilter.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // The filter text is passed on after each edit, so the list narrows as the user
                // types.
                m_adapter.setFilterText(s.toString());
            }
        });

        typeFilters = findViewById(R.id.type_filters);
        cbWeb = (CheckBox) findViewById(R.id.cb_web);
        cbVideo = (CheckBox) findViewById(R.id.cb_video);
        cbPicture = (CheckBox) findViewById(R.id.cb_picture);
        CompoundButton.OnCheckedChangeListener typeListener = new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // The type list is rebuilt from all three boxes on any change, so it always
                // matches what is checked.
                List<Integer> types = new ArrayList<Integer>();
                if (cbWeb.isChecked()) types.add(Link.WEB_URL);
                if (cbVideo.isChecked()) types.add(Link.VIDEO_URL);
                if (cbPicture.isChecked()) types.add(Link.PICTURE_URL);
                m_adapter.setFilterTypes(types);
            }
        };
        cbWeb.setOnCheckedChangeListener(typeListener);
        cbVideo.setOnCheckedChangeListener(typeListener);
        cbPicture.setOnCheckedChangeListener(typeListener);

        // The entries follow the adapter's sort types: 1 description, 2 type, 3 date, 4 publisher.
        Spinner spSort = (Spinner) findViewById(R.id.sp_sort);
        // Spinner positions start at 0 and sort types at 1, so sort type 3 (date) is position 2.
        spSort.setSelection(m_adapter.getSortType() - 1);
        // This sets which filter controls show for the sort type the adapter starts with.
        showFilters();
        spSort.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Position 1 gives sort type 2, the sort by type, and showFilters then swaps in
                // the check boxes.
                m_adapter.setSortType(position + 1);
                showFilters();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });
    }

    /**
     * The type filters take the text filter's place while sorting by type.
     */
    private void showFilters()
    {
        // Only sort type 2 shows the check boxes; types 1, 3 and 4 show the text box.
        boolean byType = m_adapter.getSortType() == 2;
        typeFilters.setVisibility(byType ? View.VISIBLE : View.GONE);
        etFilter.setVisibility(byType ? View.GONE : View.VISIBLE);
    }

    /**
     * From the arguments, since the activity asks for the drawer item before the view exists.
     */
    private int getType()
    {
        // A missing argument reads as 0, which counts as the scanned list.
        return getArguments().getInt(ARG_TYPE);
    }

    @Override
    public int getDrawerItemId()
    {
        // These are the same ids as the matching entries in the application's drawer items.
        switch (getType())
        {
            case 1:
                return 5;
            case 2:
                return 6;
            default:
                return 4;
        }
    }

    @Override
    protected String getAnalyticsScreenName()
    {
        switch (getType())
        {
            case 1:
                return "Saved links";
            case 2:
                return "Shared links";
            default:
                return "Scanned links";
        }
    }

    @Override
    public void onDataChanged()
    {
        // The list's empty view follows the adapter by itself.
    }

    @Override
    public void onItemClick(Link link)
    {
        // The click goes to the SDK links manager, whose openLink decides how the link is shown.
        SdkApplication.getLinksManager().openLink(getActivity(), link);
    }
}
