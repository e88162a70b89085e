/*
 * Backs a list of launchable apps from which the user picks the sidebar's entries. update asks the
 * package manager for every activity in the launcher category, keeps one row per package, marks a
 * row as chosen when its package is a key of the given map, and sorts the rows by label, ignoring
 * case. Subclasses hear onStartUpdate and onFinishUpdate around the rebuild, which runs on the
 * calling thread. getView only draws the chosen flag; this adapter has no click handling of its
 * own.
 */
package com.prirara.multisidebar.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirara.touch.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * List of the installed apps that have a launcher activity, sorted by label, the chosen ones marked
 */
public abstract class AppChooserAdapter extends BaseAdapter {

	/**
	 * One row's data; getView reads chosen to set the row's checkbox.
	 */
	public static class AppItem {
		public String packageName;
		public String label;
		public Drawable icon;
		public boolean chosen;
	}

	private final Context mContext;
	private final List<AppItem> mApps = new ArrayList<AppItem>();

	public AppChooserAdapter(Context context) {
		mContext = context;
	}

	public abstract void onStartUpdate();

	public abstract void onFinishUpdate();

	public void update(Map<String, Integer> chosen) {
		onStartUpdate();
		PackageManager pm = mContext.getPackageManager();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// An app with several launcher activities resolves several times; the set keeps only the
		// label and icon of its first activity.
		Set<String> seen = new HashSet<String>();
		mApps.clear();
		for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
			AppItem item = new AppItem();
			item.packageName = info.activityInfo.packageName;
			if (seen.add(item.packageName)) {
				item.label = String.valueOf(info.loadLabel(pm));
				item.icon = info.loadIcon(pm);
				// Only the map's keys matter here; the stored positions are ignored.
				item.chosen = chosen.containsKey(item.packageName);
				mApps.add(item);
			}
		}
		// compareToIgnoreCase puts "alpha" before "Beta"; rows with equal labels keep their query
		// order, because Collections.sort is stable.
		Collections.sort(mApps, new Comparator<AppItem>() {
			@Override
			public int compare(AppItem a, AppItem b) {
				return a.label.compareToIgnoreCase(b.label);
			}
		});
		notifyDataSetChanged();
		onFinishUpdate();
	}

	@Override
	public int getCount() {
		return mApps.size();
	}

	@Override
	public AppItem getItem(int position) {
		return mApps.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so they change whenever update reorders the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row gets all three views rebound, so no value from the row it showed before
		// survives.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.chooser_app_item, parent, false);
		}
		AppItem item = mApps.get(position);
		((ImageView) convertView.findViewById(R.id.app_icon)).setImageDrawable(item.icon);
		((TextView) convertView.findViewById(R.id.app_label)).setText(item.label);
		((CheckBox) convertView.findViewById(R.id.app_chosen)).setChecked(item.chosen);
		return convertView;
	}
}
