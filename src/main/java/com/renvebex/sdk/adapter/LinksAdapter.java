/*
 * Shows a list of links under sticky headers keyed by link context, with a per-row delete action
 * and long-press selection. The full list is kept in data and the visible subset in filteredData;
 * sort reorders data through the links manager and filter rebuilds filteredData from it, so
 * changes to sort type, filter text or filter types call one or both. The sort type also chooses
 * the filter: link type for 2, description text for 1 and 3, context name for 4. Deleting a row
 * removes the link through the manager according to the list type and then reloads everything with
 * refreshData.
 */
package com.renvebex.sdk.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvebex.sdk.R;
import com.renvebex.sdk.SdkApplication;
import com.renvebex.sdk.model.Link;
import com.renvebex.sdk.model.LinkContext;
import com.renvebex.sdk.model.LinksArray;
import com.renvebex.sdk.utils.DialogHelper;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LinksAdapter extends BaseAdapter implements StickyListHeadersAdapter {
	/**
	 * Position in filteredData of the row whose action items are shown; -1 means none.
	 */
	int selected = -1;

	Context ctx;
	/**
	 * Chooses which links-manager collection delete and refreshData act on; other values make
	 * delete remove nothing and refreshData keep the current data.
	 */
	int type;
	LayoutInflater inflater;
	LinksArray data;
	LinksArray filteredData;
	ILinkListener listener;
	boolean isShared;
	// 1 = description, 2 = link type, 3 = date, 4 = link context
	int m_sortType = 3;
	/**
	 * Stored lower-cased by setFilterText; while empty, the text filters let every link through.
	 */
	String m_filterText = "";
	/**
	 * By default all three link types pass the type filter.
	 */
	List<Integer> m_filterTypes = new ArrayList<Integer>(Arrays.asList(Link.WEB_URL, Link.VIDEO_URL, Link.PICTURE_URL));
	boolean m_sortDescending = false;
	boolean disableLongClick;

	/**
	 * The given links are copied into both lists unsorted and unfiltered, so they show in the
	 * order passed in until a sort or filter runs.
	 */
	public LinksAdapter(List<Link> data, Context ctx, boolean isShared, int type, ILinkListener listener, boolean disableLongClick) {
		this.disableLongClick = disableLongClick;

		this.ctx = ctx;
		this.type = type;
		this.listener = listener;

		inflater = LayoutInflater.from(ctx);
		this.data = new LinksArray();
		this.data.addAll(data);

		filteredData = new LinksArray();
		filteredData.addAll(this.data);
		this.isShared = isShared;
	}

	public LinksAdapter(List<Link> data, Context ctx, boolean isShared, int type, ILinkListener listener) {
		// This shorter constructor turns long-click selection off.
		this(data, ctx, isShared, type, listener, true);
	}

	@Override
	public void notifyDataSetChanged() {
		// Every redraw request, including those from filtering and selection changes, is also
		// reported to the listener when one is set.
		super.notifyDataSetChanged();

		if (listener != null) {
			listener.onDataChanged();
		}
	}

	@Override
	public int getCount() {

		return filteredData.size();
	}

	@Override
	public Object getItem(int position) {

		return filteredData.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Ids are positions in the filtered list, so they change whenever sorting or filtering
		// does.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_link, parent, false);

			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.linkContextTitle = (TextView) convertView.findViewById(R.id.tv_link_context_title);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.actionItemsLayout = (RelativeLayout) convertView.findViewById(R.id.link_action_items_layout);
			holder.delete = (TextView) convertView.findViewById(R.id.delete);
			holder.timesShared = (TextView) convertView.findViewById(R.id.shared_times);

			convertView.setTag(holder);

		}

		final Link item = filteredData.get(position);

		switch (item.type) {
			case Link.WEB_URL:
				holder.icon.setBackgroundResource(R.drawable.link_type_icon_text);
				break;
			case Link.VIDEO_URL:
				holder.icon.setBackgroundResource(R.drawable.link_type_icon_movie);
				break;
			case Link.PICTURE_URL:
				holder.icon.setBackgroundResource(R.drawable.link_type_icon_photo);
				break;

			default:
				break;
		}

		holder.date.setText(item.date);

		if (item.Description == null) {
			holder.title.setText(R.string.default_link_title);
		} else {
			holder.title.setText(item.Description);
		}

		LinkContext context = item.getLinkContext();
		if (context == null) {
			holder.linkContextTitle.setText("");
		} else {
			holder.linkContextTitle.setText(context.getName());
		}

		if (isShared) {
			holder.timesShared.setText(ctx.getString(R.string.link_shared_times_format, item.timesShared));
		}

		// A new listener is attached on each bind so the captured item matches the link now shown
		// in this recycled row.
		holder.delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogHelper.getInstance().showDialog(R.string.link_delete_alert, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 1 = saved, 2 = shared, 3 = scanned
						switch (type) {
							case 1:
								SdkApplication.getLinksManager().removeSavedLink(item);
								break;
							case 2:
								SdkApplication.getLinksManager().removeSharedLinkById(item.ID);
								break;
							case 3:
								SdkApplication.getLinksManager().removeScannedLink(item.ID);
								break;

							default:
								break;
						}
						// Clearing the selection before reloading stops the old position from
						// highlighting a different row once the list shrinks.
						selected = -1;
						refreshData();
					}

				});

			}
		});

		// Both branches set visibility and background explicitly, otherwise a recycled row could
		// keep a previous selection's yellow background and action items.
		if (position != selected) {
			holder.actionItemsLayout.setVisibility(View.GONE);
			convertView.setBackgroundColor(ctx.getResources().getColor(android.R.color.white));
		} else {
			holder.actionItemsLayout.setVisibility(View.VISIBLE);
			convertView.setBackgroundColor(ctx.getResources().getColor(R.color.yellow_four));
		}

		convertView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (!disableLongClick) {
					selected = position;
					notifyDataSetChanged();
				}
				// Returning true consumes the long press even when selection is disabled, so no
				// click follows it.
				return true;
			}
		});

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Deselect item
				selected = -1;
				LinksAdapter.this.notifyDataSetChanged();

				listener.onItemClick(item);
			}
		});

		return convertView;
	}

	public int getSortType() {
		return m_sortType;
	}

	public void setSortType(int sortType) {
		if (m_sortType != sortType) {
			m_sortType = sortType;
			// Sorting before filtering makes filteredData come out in the new order; changing the
			// sort type also switches which test filterLink applies.
			sort();
			filter();
		}
	}

	public void setFilterText(String filterText) {
		// filterLink lower-cases the candidate text too, so matching ignores case: "News" becomes
		// "news" and matches a description "Daily NEWS". The argument must not be null.
		filterText = filterText.toLowerCase();
		if (!m_filterText.equals(filterText)) {
			m_filterText = filterText;
			// In mode 2 the text plays no part in filtering, so the list is left alone; the stored
			// text takes effect once the mode changes.
			if (m_sortType != 2) {
				filter();
			}
		}
	}

	public void setFilterTypes(List<Integer> filterTypes) {
		m_filterTypes.clear();
		m_filterTypes.addAll(filterTypes);
		// The types are always stored but only applied immediately in mode 2.
		if (m_sortType == 2) {
			filter();
		}
	}

	private void filter() {
		filteredData.clear();

		for (Link link : data) {
			if (filterLink(link)) {
				filteredData.add(link);
			}
		}

		notifyDataSetChanged();
	}

	/**
	 * Mode 2 keeps links whose type is in m_filterTypes; modes 1 and 3 need the description to
	 * contain the filter text and drop a null description; mode 4 tests the context name the same
	 * way, treating a missing context as an empty name; any other mode keeps every link.
	 */
	private boolean filterLink(Link link) {
		switch (m_sortType) {
			case 2:
				return m_filterTypes.contains(link.type);
			case 1:
			case 3:
				if (!m_filterText.isEmpty()) {
					if (link.Description == null || !link.Description.toLowerCase().contains(m_filterText)) {
						return false;
					}
				}
				break;
			case 4:
				if (!m_filterText.isEmpty()) {
					String contextName = "";

					if (link.getLinkContext() != null) {
						contextName = link.getLinkContext().getName();
					}

					if (contextName == null || !contextName.toLowerCase().contains(m_filterText)) {
						return false;
					}
				}
				break;
			default:
				return true;
		}
		return true;
	}

	private void sort() {
		// Mode 2 has no sort, so data keeps whatever order it already had.
		switch (m_sortType) {
			case 4:
				SdkApplication.getLinksManager().sortByContext(data, m_sortDescending);
				break;
			case 1:
				SdkApplication.getLinksManager().sortByDescription(data, m_sortDescending);
				break;
			case 3:
				SdkApplication.getLinksManager().sortByDate(data, m_sortDescending);
				break;
			default:
				break;
		}
	}

	public void refreshData() {
		// Reloads data for the list type, then re-sorts and re-filters so the current settings
		// apply to the fresh links.
		switch (type) {
			case 1:
				data = SdkApplication.getLinksManager().getSavedLinks();
				break;
			case 2:
				data = SdkApplication.getLinksManager().getSharedLinks();
				break;
			case 3:
				data = SdkApplication.getLinksManager().getScannedLinks();
				break;
			default:
				break;
		}
		sort();
		filter();
	}

	class ViewHolder {
		TextView date;
		ImageView icon;
		TextView linkContextTitle;
		TextView title;
		RelativeLayout actionItemsLayout;
		TextView delete;
		TextView timesShared;
	}

	class HeaderViewHolder {
		public TextView title;
	}

	public interface ILinkListener {
		void onDataChanged();

		void onItemClick(Link link);
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {

		HeaderViewHolder holder;

		if (convertView != null) {
			holder = (HeaderViewHolder) convertView.getTag();
		} else {
			holder = new HeaderViewHolder();
			convertView = inflater.inflate(R.layout.item_link_header, parent, false);
			holder.title = (TextView) convertView.findViewById(R.id.title);

			convertView.setTag(holder);
		}

		// The header text is the context name of the link at this position, or empty when it has
		// no context.
		LinkContext context = filteredData.get(position).getLinkContext();
		if (context == null) {
			holder.title.setText("");
		} else {
			holder.title.setText(context.getName());
		}

		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// Links without a context share header id 0, others use their context id; adjacent rows
		// with equal ids sit under one header, so grouping follows the current sort order.
		if (filteredData.get(position).getLinkContext() == null) {
			return 0;
		} else {
			return filteredData.get(position).getLinkContext().getId();
		}
	}
}
