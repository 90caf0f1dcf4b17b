/*
 * Covers starting a mission: values typed into MissionStartActivity's pages are programmed into
 * the logger once the NFCWaitActivity opened by the Start menu receives the tag, and the test
 * reads them back from NfcLogger's memory with ThermistorReader. Other tests cover a logger
 * refused by company, a single-use logger that waits for confirmation, the splitting of rate and
 * length into hour, minute and second fields, and where barcode scans land. The start screen keeps
 * its values in static fields, which the tests read directly.
 */
package com.fenvania.tempnfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvania.LoggerImage;
import com.fenvania.device.DeviceProfile;
import com.fenvania.device.HeaderBlock;
import com.fenvania.device.ThermistorReader;
import com.fenvania.tempnfcent.R;
import com.google.zxing.integration.android.IntentIntegrator;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.NfcLogger;

@RunWith(RobolectricTestRunner.class)
public class StartMissionTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        // AsyncTasks run on the calling thread, so the programming started by a tag finishes when
        // the looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Robolectric plays no sound file unless it is told its length
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /**
     * Sets a field's text. ProfilesTest uses it too, and the rate test relies on the start screen
     * updating its static values as soon as the text changes.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void page(MissionStartActivity activity, int page) {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(page, false);
        // Switches page without scrolling and idles the main looper, so anything the change posted
        // has run before fields are typed into.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Holds the logger to the wait screen that Start opened. */
    private static NFCWaitActivity holdLogger(MissionStartActivity start) {
        // Start must open the wait screen, and the tag is then delivered to that screen, not to
        // the start screen.
        shadowOf(start).clickMenuItem(R.id.action_start);
        Intent wait = shadowOf(start).getNextStartedActivity();
        ActivityController<NFCWaitActivity> controller = Robolectric.buildActivity(NFCWaitActivity.class, wait).setup();
        controller.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, NfcLogger.tag()));
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static TextView message(NFCWaitActivity wait) {
        return (TextView) wait.findViewById(R.id.nw_message);
    }

    private void assertStarted(NFCWaitActivity wait) {
        assertEquals(app.getString(R.string.wait_nfc_started), message(wait).getText().toString());
        // A started logger is shown by the wait_nfc_started text on a green background.
        assertEquals(Color.GREEN, ((ColorDrawable) message(wait).getBackground()).getColor());
    }

    @Test
    public void startingAMissionProgramsTheLogger() {
        NfcLogger.load(LoggerImage.deviceInfo(LoggerImage.SERIAL_LOW, 0xFF));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_mission_add_position_info_on_start", true).commit();
        // Position info is switched on, both location permissions are granted and a fix is
        // simulated, so the start can store latitude 45.5 and longitude 9.25 in the header.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MissionStartActivity start = Robolectric.buildActivity(MissionStartActivity.class).setup().get();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.5);
        fix.setLongitude(9.25);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Activity.LOCATION_SERVICE)).simulateLocation(fix);

        page(start, 1);
        type(start, R.id.mission_start_validation_absolute_maximum_value, "32.5");
        type(start, R.id.mission_start_validation_maximum_value, "26");
        type(start, R.id.mission_start_validation_minimum_value, "8");
        type(start, R.id.mission_start_validation_absolute_minimum_value, "2");
        type(start, R.id.mission_start_validation_ignore_start_value, "3");
        type(start, R.id.mission_start_validation_ignore_end_value, "4");
        type(start, R.id.mission_start_user_length_value_days, "2");
        page(start, 2);
        String[] user = { "S", "O", "R", "N", "e@x.example", "I" };
        int[] fields = { R.id.mission_start_user_sender_value, R.id.mission_start_user_operator_value,
            R.id.mission_start_user_receiver_value, R.id.mission_start_user_note_value,
            R.id.mission_start_user_email_value, R.id.mission_start_user_items_value };
        for (int i = 0; i < fields.length; i++) {
            type(start, fields[i], user[i]);
        }

        NFCWaitActivity wait = holdLogger(start);

        assertStarted(wait);
        ThermistorReader logger = new ThermistorReader(NfcLogger.memory(), 0);
        HeaderBlock header = logger.parameters.header;
        // Limits are stored as raw values, so they are converted back with getTemperature and
        // compared within 0.05 degrees.
        assertEquals(32.5, logger.getTemperature(header.absoluteMaximum), 0.05);
        assertEquals(26, logger.getTemperature(header.maximum), 0.05);
        assertEquals(8, logger.getTemperature(header.minimum), 0.05);
        assertEquals(2, logger.getTemperature(header.absoluteMinimum), 0.05);
        // The ignore fields are in minutes: 3 and 4 become 180 and 240 seconds, and 2 days become
        // 172800 seconds.
        assertEquals(180, header.ignoreFirstSeconds);
        assertEquals(240, header.ignoreLastSeconds);
        assertEquals(2 * 86400, header.maximumDuration);
        assertEquals(45.5f, header.startLatitude, 0.0001f);
        assertEquals(9.25f, header.startLongitude, 0.0001f);
        // The six user fields become the first six labels, in the order sender, operator,
        // receiver, note, email, items.
        assertEquals(Arrays.asList(user), header.labels.subList(0, 6));

        // After the blink period the waiting message comes back
        NFCWaitActivity.startTime -= NFCWaitActivity.blinkPeriod;
        // Moving startTime back by one blinkPeriod makes the timer task see the period as elapsed
        // without any waiting.
        new NfcWaitTimerTask(wait).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.wait_nfc_waiting), message(wait).getText().toString());
    }

    @Test
    public void aLoggerOfAnotherCompanyIsNotStarted() {
        byte[] image = LoggerImage.deviceInfo(0x2C00A1B2L, 0xFF);
        NfcLogger.load(image);
        MissionStartActivity start = Robolectric.buildActivity(MissionStartActivity.class).setup().get();

        holdLogger(start);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.CompanyError), shadowOf(dialog).getMessage().toString());
        // The refusal dialog has no visible positive button, and bytes 256 to 511 of the memory
        // are unchanged, so nothing was written there.
        assertNotEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        assertTrue(Arrays.equals(Arrays.copyOfRange(image, 256, 512), Arrays.copyOfRange(NfcLogger.memory(), 256, 512)));
    }

    @Test
    public void aSingleUseLoggerStartsOnlyWhenConfirmed() {
        NfcLogger.load(LoggerImage.deviceInfo(LoggerImage.SERIAL_LOW, 1));
        MissionStartActivity start = Robolectric.buildActivity(MissionStartActivity.class).setup().get();

        NFCWaitActivity wait = holdLogger(start);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        // Until the positive button is pressed, the header's absoluteMaximum still reads 0xFFFF;
        // once it is pressed, the mission starts and, with no limit typed, the value reads back as
        // 30 degrees.
        assertEquals(0xFFFF, new ThermistorReader(NfcLogger.memory(), 0).parameters.header.absoluteMaximum);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertStarted(wait);
        ThermistorReader logger = new ThermistorReader(NfcLogger.memory(), 0);
        assertEquals(30, logger.getTemperature(logger.parameters.header.absoluteMaximum), 0.05);
    }

    @Test
    public void rateAndLengthAreSplitAndRebuiltFromTheirFields() {
        MissionStartActivity start = Robolectric.buildActivity(MissionStartActivity.class).setup().get();
        DeviceProfile profile = new DeviceProfile();
        profile.setRate(3725L);
        profile.setIgnoreFirst(150L);
        profile.setMaximumDuration(93780L);
        ProfilesActivity.selectedProfile = profile;
        // Result code 1 makes the start screen load ProfilesActivity.selectedProfile into its
        // fields.
        start.onActivityResult(1, Activity.RESULT_OK, null);

        // The 3725 seconds split into 1 h, 2 min and 5 s (3600 + 120 + 5), and an ignore-first of
        // 150 seconds shows as 2 whole minutes.
        assertEquals(Long.valueOf(1), MissionStartActivity.hours);
        assertEquals(Long.valueOf(2), MissionStartActivity.minutes);
        assertEquals(Long.valueOf(5), MissionStartActivity.seconds);
        assertEquals(Long.valueOf(2), MissionStartActivity.ignoreFirst);
        type(start, R.id.mission_start_main_rate_value_hours, "2");
        // Typing 2 hours rebuilds the interval as 7200 + 120 + 5 = 7325 seconds.
        assertEquals(Long.valueOf(7325), MissionStartActivity.sampleInterval);
        type(start, R.id.mission_start_main_rate_value_seconds, "x");
        // A non-numeric seconds field leaves the last valid interval in place.
        assertEquals(Long.valueOf(7325), MissionStartActivity.sampleInterval);

        // The length of 93780 seconds splits into 1 day, 2 hours and 3 minutes (86400 + 7200 +
        // 180).
        assertEquals("1", ((EditText) start.findViewById(R.id.mission_start_user_length_value_days)).getText().toString());
        assertEquals("2", ((EditText) start.findViewById(R.id.mission_start_user_length_value_hours)).getText().toString());
        assertEquals("3", ((EditText) start.findViewById(R.id.mission_start_user_length_value_minutes)).getText().toString());
        type(start, R.id.mission_start_user_length_value_minutes, "30");
        // Changing the minutes to 30 rebuilds 86400 + 7200 + 1800 = 95400 seconds.
        assertEquals(Long.valueOf(86400 + 7200 + 1800), MissionStartActivity.maximumDuration);
    }

    @Test
    public void aScanLandsInTheFieldChosen() {
        MissionStartActivity start = Robolectric.buildActivity(MissionStartActivity.class).setup().get();
        page(start, 2);
        type(start, R.id.mission_start_user_note_value, "Note ");
        type(start, R.id.mission_start_user_email_value, "old@x.example");
        type(start, R.id.mission_start_user_items_value, "A\r\n");

        // Each scan button marks its field before the result arrives: a note scan is appended to
        // the note, an email scan replaces the email, and an items scan adds its text plus a CRLF
        // line end.
        scan(start, R.id.mission_start_user_note_scan, "N1");
        scan(start, R.id.mission_start_user_email_scan, "new@x.example");
        scan(start, R.id.mission_start_user_items_scan, "B");
        start.findViewById(R.id.mission_start_user_email_scan).performClick();
        // The email button is clicked again, but the scan is cancelled with no data, so the
        // scanned address must stay.
        start.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_CANCELED, null);

        assertEquals("Note N1", MissionStartActivity.note);
        assertEquals("new@x.example", MissionStartActivity.email);
        assertEquals("A\r\nB\r\n", MissionStartActivity.items);
        assertEquals("new@x.example", ((EditText) start.findViewById(R.id.mission_start_user_email_value)).getText().toString());
    }

    /**
     * Clicks a scan button and then delivers a successful scanner result that carries the text
     * under SCAN_RESULT.
     */
    private static void scan(MissionStartActivity start, int button, String contents) {
        start.findViewById(button).performClick();
        start.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", contents));
    }
}
