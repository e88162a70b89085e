/*
 * Shows the chosen apps as icon cells in stored-position order and lets the user reorder or remove
 * them. update rebuilds the cells from a package-to-position map and clears any pending swap. A
 * long press on a cell records its position in mSwapFrom; a later click on a different cell swaps
 * the two entries in mList and calls onSwappedListPositions, which a subclass uses to act on the
 * new order. The remove button only reports its item; the subclass decides what to drop.
 */
package com.prirara.multisidebar.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.prirara.multisidebar.Util;
import com.prirara.touch.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Grid of the chosen apps in the order of their stored positions. A long-press on one cell and then a tap
 * on another swaps the two.
 */
public abstract class ChooseFavAdapter extends BaseAdapter {

	public static class PackageItem {
		public String packageName;
		public Drawable icon;
	}

	private final Context mContext;
	private final List<PackageItem> mList = new ArrayList<PackageItem>();
	/**
	 * Position of the long-pressed cell that is waiting for a swap partner, or -1 when no swap is
	 * pending.
	 */
	private int mSwapFrom = -1;

	public ChooseFavAdapter(Context context, Map<String, Integer> apps) {
		mContext = context;
		// update runs inside the constructor, so the list is already filled before a subclass's
		// constructor body runs.
		update(apps);
	}

	public abstract void onSwappedListPositions();

	public abstract void onRemoveButtonPress(PackageItem item);

	/**
	 * Returns the live list, not a copy, so the order after a swap can be read from it directly.
	 */
	public List<PackageItem> getList() {
		return mList;
	}

	public void update(Map<String, Integer> apps) {
		PackageManager pm = mContext.getPackageManager();
		mList.clear();
		for (String pkg : Util.sortByPosition(apps)) {
			PackageItem item = new PackageItem();
			item.packageName = pkg;
			try {
				item.icon = pm.getApplicationIcon(pkg);
			} catch (PackageManager.NameNotFoundException e) {
				// A package that is no longer installed still gets a cell, with the system's
				// default activity icon.
				item.icon = pm.getDefaultActivityIcon();
			}
			mList.add(item);
		}
		mSwapFrom = -1;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public PackageItem getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.chooser_fav_item, parent, false);
		}
		final PackageItem item = mList.get(position);
		((ImageView) convertView.findViewById(R.id.fav_icon)).setImageDrawable(item.icon);
		convertView.findViewById(R.id.fav_remove).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRemoveButtonPress(item);
			}
		});
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press, so the cell's click does not also fire.
				mSwapFrom = position;
				return true;
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicking the long-pressed cell itself, or any cell while no swap is pending,
				// does nothing; e.g. a long press on 0 followed by a click on 2 turns [a, b, c]
				// into [c, b, a].
				if (mSwapFrom >= 0 && mSwapFrom != position) {
					// Only mList changes here and notifyDataSetChanged is not called, so redrawing
					// is left to onSwappedListPositions.
					Collections.swap(mList, mSwapFrom, position);
					mSwapFrom = -1;
					onSwappedListPositions();
				}
			}
		});
		return convertView;
	}
}
