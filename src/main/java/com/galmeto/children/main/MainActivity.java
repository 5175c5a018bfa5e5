/*
 * Hosts the bottom navigation: onCreate inflates the layout and hands its tab host and tab bar to
 * a NavigationTabManager, which is released again in onDestroy, while onResume and onPause report
 * the screen to the analytics agent.
 */
package com.galmeto.children.main;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.galmeto.children.R;
import com.galmeto.children.navigation.NavigationFragmentTabHost;
import com.galmeto.children.navigation.NavigationTabBar;
import com.galmeto.children.navigation.NavigationTabManager;
import com.umeng.analytics.MobclickAgent;

/**
 * 主界面: 底部导航栏切换三个Tab
 */
public class MainActivity extends FragmentActivity {

	private NavigationTabManager navigationTabManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The layout must hold a NavigationFragmentTabHost under android.R.id.tabhost and a
		// NavigationTabBar under tab_layout for these casts to succeed.
		navigationTabManager = new NavigationTabManager(this,
				(NavigationFragmentTabHost) findViewById(android.R.id.tabhost),
				(NavigationTabBar) findViewById(R.id.tab_layout), "navigation_tab_a");
	}

	/**
	 * Null until onCreate has run.
	 */
	public NavigationTabManager getNavigationTabManager() {
		return navigationTabManager;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		navigationTabManager.destroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
