/*
 * Keeps NFC.lastLocation, a static shared with the rest of the app, set to the best fix seen so
 * far. The first fix is taken as it is; later fixes replace it only when isBetterLocation prefers
 * them. The choice weighs age first and accuracy second, around a two-minute window.
 */
package com.fenvania.tempnfc;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

class LocationUpdater implements LocationListener {
    final NFC nfc;

    LocationUpdater(NFC nfc) {
        this.nfc = nfc;
    }

    /**
     * Provider names may be null; two nulls count as equal.
     */
    private boolean equalsNullSafe(String a, String b) {
        if (a == null) return b == null;

        return a.equals(b);
    }

    /**
     * A fix more than two minutes newer wins outright, and one more than two minutes older loses.
     * Inside the window, a more accurate fix wins, a newer fix wins if it is no less accurate, and
     * a newer fix up to 200 m less accurate wins only from the same provider. Example: a fix 30 s
     * newer and 50 m worse replaces the last one if it comes from the same provider, but not from
     * another provider.
     */
    protected boolean isBetterLocation(Location location) {
        if (NFC.lastLocation == null)
            return true;

        boolean better = false;

        // Positive when the new fix is newer than the last one
        long timeDelta = location.getTime() - NFC.lastLocation.getTime();

        boolean isSignificantlyNewer = timeDelta > 1000 * 60 * 2;
        boolean isSignificantlyOlder = timeDelta < -1000 * 60 * 2;
        boolean isNewer = timeDelta > 0;

        if (isSignificantlyNewer) {
            better = true;
        } else if (isSignificantlyOlder) {
            // Older fixes are never better
        } else {
            // The cast truncates toward zero, so accuracies that differ by less than one metre
            // (e.g. 0.5) count as equal.
            int accuracyDelta = (int)(location.getAccuracy() - NFC.lastLocation.getAccuracy());
            boolean isLessAccurate = accuracyDelta > 0;
            boolean isMoreAccurate = accuracyDelta < 0;

            boolean isSignificantlyLessAccurate = accuracyDelta > 200;

            boolean isFromSameProvider = equalsNullSafe(location.getProvider(), NFC.lastLocation.getProvider());

            if (isMoreAccurate) {
                better = true;
            } else if (isNewer && !isLessAccurate) {
                better = true;
            } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
                better = true;
            }
        }

        return better;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (NFC.lastLocation == null) {
            NFC.lastLocation = location;
        } else if (isBetterLocation(location)) {
            NFC.lastLocation = location;
        }
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
        // Do nothing
    }

    @Override
    public void onProviderEnabled(String s) {
        // Do nothing
    }

    @Override
    public void onProviderDisabled(String s) {
        // Do nothing
    }
}
