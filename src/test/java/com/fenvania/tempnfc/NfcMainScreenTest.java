/*
 * Checks the menu navigation of the NFC main screen and of MissionStartActivity under Robolectric:
 * every menu click in the test must start the expected activity, and the archive entry must pass
 * the stored archive order along. The device is given the NFC feature, and the preference is
 * written before the screen is built, because setup runs the screen's creation with them in place.
 */
package com.fenvania.tempnfc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.fenvania.tempnfcent.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NfcMainScreenTest {

    /**
     * Returns the next activity the given screen started and takes it off the queue, so each
     * assertion sees only the intent its own click produced.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void menuOpensTheOtherScreens() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_archive_order", "1").commit();

        ActivityController<NFC> controller = Robolectric.buildActivity(NFC.class).setup();
        NFC nfc = controller.get();

        shadowOf(nfc).clickMenuItem(R.id.action_start_mission);
        assertEquals(MissionStartActivity.class.getName(), next(nfc).getComponent().getClassName());
        shadowOf(nfc).clickMenuItem(R.id.action_archive);
        Intent archive = next(nfc);
        assertEquals(MissionArchive.class.getName(), archive.getComponent().getClassName());
        // The "1" written to pref_archive_order before setup must arrive unchanged as the
        // archiveOrder extra.
        assertEquals("1", archive.getStringExtra("archiveOrder"));
        shadowOf(nfc).clickMenuItem(R.id.action_settings);
        assertEquals(PreferencesActivity.class.getName(), next(nfc).getComponent().getClassName());
        controller.pause();

        MissionStartActivity start = Robolectric.buildActivity(MissionStartActivity.class).setup().get();
        shadowOf(start).clickMenuItem(R.id.menu_select_profile);
        assertEquals(ProfilesActivity.class.getName(), next(start).getComponent().getClassName());
    }
}
