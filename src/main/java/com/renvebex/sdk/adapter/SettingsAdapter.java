/*
 * Shows setting items as an icon and title per row and passes a tapped row's SettingItem to an
 * optional listener. Each bound view carries its current item as a tag, which the click handler
 * reads back.
 */
package com.renvebex.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvebex.sdk.R;
import com.renvebex.sdk.model.SettingItem;

import java.util.List;

public class SettingsAdapter extends ArrayAdapter<SettingItem> {
	private LayoutInflater m_inflater;
	private ISettingsListListener m_listener;

	public SettingsAdapter(Context ctx, List<SettingItem> items, ISettingsListListener listener) {
		// Resource id 0 is passed because getView inflates item_setting itself.
		super(ctx, 0);
		m_inflater = LayoutInflater.from(ctx);
		m_listener = listener;
		initItems(items);
	}

	public long getItemId(int position) {
		// The row id is the setting's own id, not its position.
		return getItem(position).id;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		SettingItem item = getItem(position);

		if (convertView == null) {
			convertView = m_inflater.inflate(R.layout.item_setting, parent, false);
		}

		// Re-tagging on every bind keeps a recycled view's tag pointing at the item now shown,
		// which the click handler relies on.
		convertView.setTag(item);

		ImageView icon = (ImageView) convertView.findViewById(R.id.logo);
		icon.setImageResource(item.iconId);

		TextView title = (TextView) convertView.findViewById(R.id.title);
		title.setText(item.title);

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_listener != null) {
					SettingItem item = (SettingItem) v.getTag();
					m_listener.onSettingClicked(item);
				}
			}
		});

		return convertView;
	}

	public void initItems(List<SettingItem> settingItems) {
		// Replaces the whole contents; earlier items are dropped.
		clear();
		addAll(settingItems);
	}

	public interface ISettingsListListener {
		void onSettingClicked(SettingItem settingItem);
	}
}
