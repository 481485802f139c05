/*
 * Replaces TabHost.addTab: the default adds the tab, then the host's last child, which is the new
 * indicator, is moved into the TabWidget.
 */
package com.ng.mp.laoa;

import android.view.View;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTabHost;

/** Robolectric's TabHost adds a tab's indicator to the TabHost itself; Android adds it to the TabWidget, as this does. */
@Implements(TabHost.class)
public class TabHostShadow extends ShadowTabHost {
	@RealObject
	private TabHost host;

	@Implementation
	protected void addTab(TabHost.TabSpec tabSpec) {
		super.addTab(tabSpec);
		View indicator = host.getChildAt(host.getChildCount() - 1);
		host.removeView(indicator);
		getTabWidget().addView(indicator);
	}
}
