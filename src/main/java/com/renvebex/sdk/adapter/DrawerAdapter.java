/*
 * Supplies the navigation drawer rows from the drawer items held by SdkApplication, one title and
 * icon per row. initItems copies the items and decodes each item's normal and pressed icon bitmaps
 * up front into arrays indexed by position, so getView only looks them up. A row is drawn
 * highlighted, with its pressed icon, when its item id equals the selected id, which lives in a
 * static field and is therefore shared by every DrawerAdapter instance.
 */
package com.renvebex.sdk.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvebex.sdk.R;
import com.renvebex.sdk.SdkApplication;
import com.renvebex.sdk.model.DrawerItem;

import java.util.ArrayList;
import java.util.List;

public class DrawerAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<DrawerItem> m_items;
	private Context context;
	/**
	 * Static, so a selection set through one adapter is seen by all others; it is compared against
	 * DrawerItem.drawerItemId, not against a position.
	 */
	private static int selectedItemId = 0;

	private Bitmap[] icons;
	private Bitmap[] iconsPress;
	
	public DrawerAdapter(Context ctx) {
		m_items = new ArrayList<DrawerItem>();
		this.context = ctx;
		inflater = LayoutInflater.from(ctx);
		initItems(SdkApplication.getInstance().getDrawerItems());
	}

	public int getCount() {
		return m_items.size();
	}

	public DrawerItem getItem(int position) {
		
		// Out-of-range positions, negative ones included, give null instead of throwing.
		if ((position >= 0) && (position < m_items.size())) {
			return m_items.get(position);			
		} else {
			return null;
		}		
	}

	public long getItemId(int position) {
		// Unlike getItem there is no bounds check here; a bad position throws from List.get.
		return m_items.get(position).drawerItemId;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.drawer_item, parent, false);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.logo = (ImageView) convertView.findViewById(R.id.logo);
			holder.relLayBack = (RelativeLayout) convertView.findViewById(R.id.relLayBack);

			// Set only when the row view is first created; recycled rows keep the 18sp size.
			holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			
			convertView.setTag(holder);
			
		}

		DrawerItem currentItem = m_items.get(position);

		holder.title.setText(currentItem.title);
		
		// The highlight is chosen by item id while icons are picked by position, so the bitmap
		// arrays must stay in the same order as m_items.
		if (getItemId(position) == selectedItemId) {
			holder.relLayBack.setBackgroundColor(context.getResources().getColor(R.color.actionBarDrawerPressed));			
			holder.title.setTextColor(context.getResources().getColor(R.color.actionBar));
			holder.logo.setImageBitmap(iconsPress[position]);
		} else {
			holder.relLayBack.setBackgroundColor(context.getResources().getColor(R.color.actionBar));
			holder.title.setTextColor(Color.WHITE);
			holder.logo.setImageBitmap(icons[position]);
		}

		return convertView;
	}

	
	public void initItems(List<DrawerItem> drawerItems) {
		m_items.clear();
		m_items.addAll(drawerItems);
	
		// Both arrays are sized from the copied list and filled in the same order, so icons[i] and
		// iconsPress[i] belong to m_items.get(i).
		icons = new Bitmap[m_items.size()];
		iconsPress = new Bitmap[m_items.size()];
		
		for (int i = 0; i < drawerItems.size(); i++) {
			
			DrawerItem item = drawerItems.get(i);
			
			icons[i] = BitmapFactory.decodeResource(context.getApplicationContext().getResources(),item.iconRes);
			iconsPress[i] = BitmapFactory.decodeResource(context.getApplicationContext().getResources(),item.iconClickRes);
			
		}

		notifyDataSetChanged();
	}
	
	
	
	public int getDp(int dp)
	{
		// Converts dp to pixels with the display density; for example 10 dp at density 2.0 gives
		// 20 px, truncated by the int cast.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	private class ViewHolder {
		TextView title;
		ImageView logo;
		RelativeLayout relLayBack;
	}

	public int getSelection() {
		return selectedItemId;
	}

	public void setSelection(int value) {
		// Only a changed value triggers a redraw.
		if (selectedItemId != value) {
			selectedItemId = value;
			notifyDataSetChanged();
		}
	}

}
