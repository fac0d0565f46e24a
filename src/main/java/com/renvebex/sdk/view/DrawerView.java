/*
 * Puts a list-style navigation drawer inside a DrawerLayout that it finds by id when the view is
 * attached. init must run first, because attaching installs the adapter that init creates. Item
 * clicks close or open the drawer and notify the listener only when the chosen item differs from
 * the current selection.
 */
package com.renvebex.sdk.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renvebex.sdk.R;
import com.renvebex.sdk.SdkApplication;
import com.renvebex.sdk.adapter.DrawerAdapter;

public class DrawerView extends ListView implements AdapterView.OnItemClickListener {

	private DrawerLayout m_layout;
	/**
	 * Kept so that enable() called before attachment still takes effect, since onAttachedToWindow
	 * applies it.
	 */
	private boolean m_enabled = true;
	private DrawerAdapter m_adapter = null;
	private IDrawerListener m_listener = null;

	public DrawerView(Context context) {
		super(context);
	}

	public DrawerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DrawerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@TargetApi(21)
	public DrawerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Looks up the layout from the root view, so it fails if the hierarchy has no
		// drawer_layout view.
		m_layout = (DrawerLayout) getRootView().findViewById(R.id.drawer_layout);
		m_layout.setDrawerLockMode(!m_enabled ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
		// m_adapter is null here unless init was called before the view was attached.
		setAdapter(m_adapter);
		setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		InputMethodManager imm = null;
		if (m_listener != null) {
			imm = m_listener.getInputMethodManager();
		}
		toggleDrawer(imm);
		// Uses the adapter's item id, not the list position, as the selection value.
		int newSelection = (int) m_adapter.getItemId(position);
		if (newSelection != m_adapter.getSelection() && m_listener != null) {
			m_listener.onDrawerItemClick(newSelection);
		}
	}

	public void enable(boolean enable) {
		m_enabled = enable;
		if (m_layout != null) {
			m_layout.setDrawerLockMode(!m_enabled ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
		}
	}

	/**
	 * Hides the soft keyboard first when an InputMethodManager is given; null skips that step.
	 */
	public void toggleDrawer(InputMethodManager imm) {
		if (imm != null) {
			imm.hideSoftInputFromWindow(m_layout.getWindowToken(), 0);
		}

		try {
			if (!m_layout.isDrawerOpen(Gravity.LEFT)) {
				m_layout.openDrawer(Gravity.LEFT);
			} else {
				m_layout.closeDrawers();
			}
		} catch (Exception e) {
			// no drawer on the left side, use the right one
			if (!m_layout.isDrawerOpen(Gravity.RIGHT)) {
				m_layout.openDrawer(Gravity.RIGHT);
			} else {
				m_layout.closeDrawers();
			}
		}
	}

	/**
	 * Throws NullPointerException if init has not been called.
	 */
	public void selectItem(int itemId) {
		m_adapter.setSelection(itemId);
	}

	public void init(IDrawerListener listener) {
		m_adapter = new DrawerAdapter(getContext());
		m_listener = listener;
	}

	/**
	 * Does nothing before init, and reloads the drawer items from the application object
	 * afterwards.
	 */
	public void refresh() {
		if (m_adapter != null) {
			m_adapter.initItems(SdkApplication.getInstance().getDrawerItems());
		}
	}

	public interface IDrawerListener {
		InputMethodManager getInputMethodManager();

		void onDrawerItemClick(int newSelection);
	}
}
