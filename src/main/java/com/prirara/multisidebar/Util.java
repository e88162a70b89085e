/*
 * Helpers shared by the settings screens, the chooser adapters and the sidebar: restarting
 * SidebarService and ordering a stored package-to-position map.
 */
package com.prirara.multisidebar;

import android.content.Context;
import android.content.Intent;

import com.prirara.multisidebar.sidebar.SidebarService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Util {

	/**
	 * Has a running sidebar reload its apps and its edge
	 */
	public static void refreshService(Context context) {
		// Only acts when the service reports itself running; startService then reaches
		// onStartCommand again, which rereads the side and the app list without creating a second
		// instance.
		if (SidebarService.isRunning) {
			context.startService(new Intent(context, SidebarService.class));
		}
	}

	/**
	 * Stopping first means onDestroy and then onCreate run, which rebuilds the overlay window
	 * itself and not only its contents; if the service was not running, this simply starts it.
	 */
	public static void resetService(Context context) {
		SidebarService.stopSidebar(context);
		context.startService(new Intent(context, SidebarService.class));
	}

	/**
	 * The packages of a stored app list, in the order of their positions
	 */
	public static List<String> sortByPosition(final Map<String, Integer> apps) {
		List<String> packages = new ArrayList<String>(apps.keySet());
		Collections.sort(packages, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				// Ascending by stored position, e.g. {a=2, b=0} gives [b, a]; every key must map
				// to a non-null Integer, or compareTo throws a NullPointerException.
				return apps.get(a).compareTo(apps.get(b));
			}
		});
		return packages;
	}
}
