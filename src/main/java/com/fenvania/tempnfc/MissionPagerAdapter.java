/*
 * Supplies the three pages of a view pager. Position 0 is a StartMainFragment, position 1 a
 * ValidationFragment, and any other position a StartUserFragment. Each fragment is created on
 * first request and kept in a field, so later requests for the same position return the same
 * instance. Page titles come from the activity's string resources, upper-cased in the default
 * locale.
 */
package com.fenvania.tempnfc;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.fenvania.tempnfcent.R;

import java.util.Locale;

public class MissionPagerAdapter extends FragmentPagerAdapter {
    private StartMainFragment mainFragment;
    private ValidationFragment validationFragment;
    private StartUserFragment userFragment;
    
    final MissionStartActivity activity;
	  
	  public MissionPagerAdapter(MissionStartActivity parentActivity, FragmentManager fm) {
	      super(fm);
	      mainFragment = null;
	      validationFragment = null;
	      userFragment = null;
	      activity = parentActivity;
	  }

	  @Override
	  public Fragment getItem(int i) {
	      Fragment fragment = null;
	      switch (i) {
	          case 0:
	              if (mainFragment == null) mainFragment = new StartMainFragment();
	              fragment = mainFragment;
	              break;
	          case 1:
	              if (validationFragment == null) validationFragment = new ValidationFragment();
	              fragment = validationFragment;
	              break;
	          // Any position other than 0 and 1 maps to the user page; with getCount returning 3,
	          // that is only position 2.
	          default:
	              if (userFragment == null) userFragment = new StartUserFragment();
	              fragment = userFragment;
	              break;
	      }
	      return fragment;
	  }

	  @Override
	  public int getCount() {
	      return 3;
	  }

	  @Override
	  public CharSequence getPageTitle(int position) {
		  // Stays null for a position outside 0 to 2.
		  String title = null;
		  Locale l = Locale.getDefault();
	      switch (position) {
	          case 0:
	              title = activity.getString(R.string.mission_start_main_parameters).toUpperCase(l);
	              break;
	          case 1:
	              // The validation title adds MissionStartActivity.temperatureUnit in
	              // parentheses, so the title shows that value as it is when the title is read.
	              title = activity.getString(R.string.mission_start_validation_parameters).toUpperCase(l)
	            		  			+ " (" + MissionStartActivity.temperatureUnit +")";
	              break;
	          case 2:
	              title = activity.getString(R.string.mission_start_user_parameters).toUpperCase(l);
	              break;
	      }
	      return title;
	  }
	  
}
