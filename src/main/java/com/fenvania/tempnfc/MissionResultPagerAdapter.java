/*
 * Supplies the mission result screens as three swipeable pages: summary, chart and table. getItem
 * creates a new fragment for a position and hands the table the shared mission and temperature
 * mode. getPageTitle gives each page a title from string resources, upper-cased in the default
 * locale.
 */
package com.fenvania.tempnfc;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.fenvania.tempnfcent.R;

import java.util.Locale;

public class MissionResultPagerAdapter extends FragmentPagerAdapter
{
	/**
	 * Used only to read the string resources for page titles.
	 */
	final MissionActivity activity;
	
	public MissionResultPagerAdapter(MissionActivity activity, FragmentManager fm) {
		super(fm);
		
		this.activity = activity;
	}

	@Override
	public Fragment getItem(int position)
	{
		Fragment fragment = null;
		
		switch (position)
		{
			// Any position other than 1 or 2, including 0, gives the summary page.
			default:
				fragment = new MissionSummaryFragment();
				break;
			case 1:
				fragment = new ChartFragment();
				break;
			case 2:
				fragment = new MissionTableFragment();
				((MissionTableFragment)fragment).setMission(MissionActivity.mission, MissionActivity.temperatureMode);
				break;
		}
		
		return fragment;
	}

	@Override
	public int getCount() {
		// Must stay in step with the positions handled by getItem and getPageTitle.
		return 3;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		Locale l = Locale.getDefault();
		String title = null;
		
		switch (position) {
		case 0:
			title = activity.getString(R.string.title_mission_summary).toUpperCase(l);
			break;
		case 1:
			title = activity.getString(R.string.title_mission_graph).toUpperCase(l);
			break;
		case 2:
			title = activity.getString(R.string.title_mission_table).toUpperCase(l);
			break;
		}
		
		// Null for any position outside 0 to 2.
		return title;
	}
}
