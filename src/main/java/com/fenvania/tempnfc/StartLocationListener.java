package com.fenvania.tempnfc;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenvania.tempnfcent.R;

/**
 * Receives location fixes for the mission start screen and keeps the best one in
 * MissionStartActivity.lastLocation, refreshing the coordinate views whenever it changes.
 */
class StartLocationListener implements LocationListener {
    StartLocationListener(MissionStartActivity parent) {
        activity = parent;
    }

    /**
     * Page 2 of the pager holds the user fragment; its view is null until that page is created, so
     * the update is skipped then and the fragment fills the fields itself when it binds.
     */
    private void updateLocationViews() {
        View rootView = MissionStartActivity.pagerAdapter.getItem(2).getView();
        if (rootView != null) {
            TextView latitudeView = (TextView) rootView.findViewById(R.id.mission_start_user_start_latitude_value);
            // FORMAT_SECONDS gives degrees, minutes and seconds, matching what StartUserFragment
            // shows.
            latitudeView.setText(Location.convert(MissionStartActivity.lastLocation.getLatitude(), Location.FORMAT_SECONDS));
            TextView longitudeView = (TextView) rootView.findViewById(R.id.mission_start_user_start_longitude_value);
            longitudeView.setText(Location.convert(MissionStartActivity.lastLocation.getLongitude(), Location.FORMAT_SECONDS));
        }//if
    }

    private boolean equalStrings(String s1, String s2) {
        // Null-safe string comparison.
        return s1 == null ? s2 == null : s1.equals(s2);
    }

    /**
     * Decides whether l should replace the current fix; any fix wins when none is held yet.
     */
    protected boolean isBetterLocation(Location l) {
        if (MissionStartActivity.lastLocation == null) return true;

        // Check whether the new location fix is newer or older.
        long timeDelta = l.getTime() - MissionStartActivity.lastLocation.getTime();
        // 120000 ms is two minutes; a fix that much newer wins whatever its accuracy.
        boolean isSignificantlyNewer = timeDelta > 120000L;
        boolean isSignificantlyOlder = timeDelta < -120000L;
        boolean isNewer = timeDelta > 0;

        // If the new location is more than two minutes newer, always use it.
        if (isSignificantlyNewer) return true;

        // If the new location is more than two minutes older, always use the old one.
        if (isSignificantlyOlder) return false;

        // Check accuracy of the new location.
        int accuracyDelta = (int) (l.getAccuracy() - MissionStartActivity.lastLocation.getAccuracy());
        // getAccuracy is a radius in meters, so a larger value means a worse fix; the difference
        // is truncated to whole meters, so gaps under one meter count as equal.
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        // Example: old 50 m, new 260 m gives a delta of 210, which is significantly less accurate.
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;
        boolean isFromSameProvider = equalStrings(l.getProvider(), MissionStartActivity.lastLocation.getProvider());

        // The new fix is better if it is more accurate, or if it is newer and
        // not less accurate, or if it is newer, not significantly less accurate
        // (more than 200 meters) and comes from the same provider.
        if (isMoreAccurate ||
                (isNewer && !isLessAccurate) ||
                (isNewer && !isSignificantlyLessAccurate && isFromSameProvider))
            return true;

         return false;
    }

    /**
     * A first fix is always taken; later ones only when isBetterLocation accepts them.
     */
    @Override
	public void onLocationChanged(Location location) {
        // Called when a new location fix is available.
        if (MissionStartActivity.lastLocation == null) {
            MissionStartActivity.lastLocation = location;
            updateLocationViews();
        } else if (isBetterLocation(location)) {
            MissionStartActivity.lastLocation = location;
            updateLocationViews();
        }//if
    }

    @Override
    public void onProviderDisabled(final String provider) { }

    @Override
    public void onProviderEnabled(final String provider) { }

    @Override
    public void onStatusChanged(final String provider, final int status, final Bundle extras) { }

    final MissionStartActivity activity;
}
