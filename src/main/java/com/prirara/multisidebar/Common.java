/*
 * Holds the package prefix from which SidebarService builds its toggle broadcast action.
 */
package com.prirara.multisidebar;

public class Common {
	public static final String PKG_THIS = "com.prirara.touch";
}
