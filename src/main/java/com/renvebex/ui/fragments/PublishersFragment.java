/*
 * Lets the user pick the current link context from a fixed default entry at the top or from a
 * PublishersAdapter list with a search box. onViewCreated loads the stored selection, then
 * initViews highlights the default row in yellow when it is selected and wires the adapter and
 * filter. A tap on the default row and a list pick through onPublisherSelected both go through
 * selectLinkContext. That method recolours the default row, notifies the activity, stores the
 * previous non-default selection as "link_context_last_used", and then calls the base class.
 */
package com.renvebex.ui.fragments;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvebex.R;
import com.renvebex.content.SettingsManager;
import com.renvebex.sdk.content.SdkDefines;
import com.renvebex.sdk.fragment.LinkContextFragment;
import com.renvebex.sdk.model.LinkContext;
import com.renvebex.ui.adapters.PublishersAdapter;

public class PublishersFragment extends LinkContextFragment implements PublishersAdapter.IPublishersListener
{
	PublishersAdapter adapter;
	/**
	 * Assigned only in onViewCreated, so later picks are compared against the selection loaded
	 * when the view was created.
	 */
	LinkContext selected;
	ListView publishersList;
	EditText searchBox;
	TextView noResultsFound;
	RelativeLayout renvebexPublisherLayout;
	TextView renvebexPublisherTitle;

	@Override
	protected void onViewCreated()
	{
		inflate(R.layout.fragment_publishers);
		noResultsFound = (TextView)findViewById(R.id.no_results_found);
		// initViews reads selected's ID immediately: with none stored yet, start from the default.
		selected = SettingsManager.getInstance(getContext()).getObject("link_context_selected", LinkContext.class);
		if (selected == null) selected = SettingsManager.getInstance(getContext()).getDefaultLinkContext(getContext());
		initViews();
		m_activity.setTitle(R.string.publisher_choose_title);
	}

	private void initViews()
	{
		renvebexPublisherLayout = (RelativeLayout) findViewById(R.id.renvebex_logo_layout);
		if(selected.ID == SdkDefines.LINK_CONTEXT_ID_DEFAULT)
		{
			renvebexPublisherLayout.setBackgroundColor(getResources().getColor(R.color.yellow));
		}
		else
		{
			renvebexPublisherLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
		}

		renvebexPublisherTitle = (TextView) findViewById(R.id.renvebex_logo_title);
		renvebexPublisherTitle.setText(R.string.publisher_name_default);

		renvebexPublisherLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The list highlight is cleared first, because the default entry lives outside the
				// adapter.
				adapter.clearSelection();
				Context ctx = getContext();
				selectLinkContext(SettingsManager.getInstance(ctx).getDefaultLinkContext(ctx));
			}
		});

		publishersList = (ListView) findViewById(R.id.publishers_list);
		adapter = new PublishersAdapter(getActivity(), selected, this);
		publishersList.setAdapter(adapter);

		searchBox = (EditText) findViewById(R.id.search_box);

		// the search box is only shown for longer publisher lists
		if(adapter.getCount() < 10)
		{
			searchBox.setVisibility(View.GONE);
		}

		searchBox.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// The trimmed text is filtered on each edit, and the empty-results label then
				// follows adapter.isEmpty, so a query that matches nothing shows it.
				String text = searchBox.getText().toString().trim();
				if(adapter != null)
				{
					adapter.filter(text);
					if (adapter.isEmpty())
					{
						noResultsFound.setVisibility(View.VISIBLE);
					}
					else
					{
						noResultsFound.setVisibility(View.GONE);
					}

				}
			}
		});
	}

	@Override
	protected String getAnalyticsScreenName()
	{
		return "Publishers";
	}

	@Override
	public void onPublisherSelected(LinkContext lc)
	{
		selectLinkContext(lc);
	}

	@Override
	protected void selectLinkContext(LinkContext lc)
	{
		if(lc.ClientID.equals(SdkDefines.LINK_CONTEXT_ID_DEFAULT))
		{
			renvebexPublisherLayout.setBackgroundColor(getResources().getColor(R.color.yellow));
		}
		else
		{
			renvebexPublisherLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
		}
		// The host activity is also told of the pick. If it does not implement
		// IPublishersListener, the cast exception is caught and logged, and the selection still
		// goes ahead.
		try
		{
			((PublishersAdapter.IPublishersListener) getActivity()).onPublisherSelected(lc);
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		SettingsManager manager = SettingsManager.getInstance(getContext());
		// Only a non-default stored selection whose ID differs from the new one is saved as last
		// used. For example, stored ID 5 and a pick of 7 saves 5; picking 5 again saves nothing.
		if(selected.ID != SdkDefines.LINK_CONTEXT_ID_DEFAULT)
		{
			if(selected.ID != lc.ID)
			{
				manager.setObject("link_context_last_used", selected);
			}
		}

		// The base class runs last, after the recolouring, the activity notification and the
		// last-used bookkeeping.
		super.selectLinkContext(lc);
	}
}
