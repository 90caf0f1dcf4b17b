/*
 * Drives the read path end to end: NfcLogger is loaded with a memory image from LoggerImage, a
 * tag-discovered intent is delivered to the NFC screen, and the test checks the .dat file, the
 * mission row in MissionContentProviderEnt and the MissionActivity that is started. AsyncTasks run
 * inline and the main looper is idled, so each read completes before its assertions. Other tests
 * cover a start delay in the file name, a changed block count, a one-reading chart, the cloud
 * queue and its flush, a logger refused by company, and system-information replies that
 * parseTagInfo must reject.
 */
package com.fenvania.tempnfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.widget.ListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvania.LoggerImage;
import com.fenvania.device.TecnoReadContentProviderEnt;
import com.fenvania.mission.MissionCache;
import com.fenvania.tempnfcent.R;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.NfcLogger;

@RunWith(RobolectricTestRunner.class)
public class ReadLoggerTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        // Storage method "0" is the internal store, which matches the file checked under the app's
        // data directory.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_storage_method", "0").commit();
        // Runs AsyncTasks on the calling thread, so work started by a tag read finishes within the
        // looper idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Android creates the providers when the process starts, Robolectric on their first use.
        Robolectric.setupContentProvider(TecnoReadContentProviderEnt.class);
    }

    /** Holds the logger to the main screen and returns the screen's next started activity. */
    static Intent holdLogger(ActivityController<NFC> controller) {
        // newIntent hands the tag to the already running screen; idling then lets the read and
        // whatever it posts run. The result is null when no activity was started, as for a refused
        // logger.
        controller.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, NfcLogger.tag()));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    @Test
    public void readingALoggerSavesLogsAndShowsItsMission() {
        NfcLogger.load(LoggerImage.mission(20, 21, 22, 23));
        ActivityController<NFC> controller = Robolectric.buildActivity(NFC.class).setup();

        Intent shown = holdLogger(controller);

        assertEquals(MissionActivity.class.getName(), shown.getComponent().getClassName());
        String fileName = shown.getStringExtra("EXTRA_FILENAME");
        // The file name is the logger serial followed by a time stamp and ".dat".
        assertEquals(LoggerImage.SERIAL + "20260315080000.dat", fileName);
        assertTrue(new File(app.getDir("data", 0), fileName).exists());
        Cursor row = app.getContentResolver().query(MissionContentProviderEnt.CONTENT_URI,
            new String[] { "_id", "SENDER", "OPERATOR", "RECEIVER", "RESULT", "DEVICE_SERIAL" }, null, null, null);
        assertEquals(1, row.getCount());
        row.moveToFirst();
        // The row's _id must equal the smid extra, which ties the started screen to this mission;
        // RESULT is 0 for this mission, whose summary below shows the ok status.
        assertEquals(shown.getStringExtra("smid"), row.getString(0));
        assertEquals("Sender", row.getString(1));
        assertEquals("Operator", row.getString(2));
        assertEquals("Receiver", row.getString(3));
        assertEquals(0, row.getInt(4));
        assertEquals(LoggerImage.SERIAL, row.getString(5));
        row.close();

        MissionActivity mission = Robolectric.buildActivity(MissionActivity.class, shown).setup().get();
        assertEquals(app.getString(R.string.mission_status_result_ok), text(mission, R.id.summary_result));
        assertEquals("20.00 \u00b0C", text(mission, R.id.summary_minimum));
        // The four readings 20, 21, 22 and 23 give a mean of 86 / 4 = 21.5, shown with two
        // decimals and the degree sign.
        assertEquals("21.50 \u00b0C", text(mission, R.id.summary_mean));
        assertEquals("23.00 \u00b0C", text(mission, R.id.summary_maximum));
        assertEquals(LoggerImage.SERIAL, text(mission, R.id.summary_serial));

        ((ViewPager) mission.findViewById(R.id.pager)).setCurrentItem(2, false);
        // After switching to page 2 and idling, the readings table has one row per reading, and
        // column 2 of the last row holds 23.00.
        shadowOf(Looper.getMainLooper()).idle();
        ListAdapter table = ((ListView) mission.findViewById(android.R.id.list)).getAdapter();
        assertEquals(4, table.getCount());
        assertEquals("23.00", ((Cursor) table.getItem(3)).getString(2));
        controller.pause();
    }

    @Test
    public void theStartDelayIsAddedOnceWithOrWithoutADefaultReceiver() {
        byte[] image = LoggerImage.mission(20, 21);
        // Writes 7200 little-endian at byte 264 of the image; the expected time stamp is then two
        // hours later than in the plain reads.
        ByteBuffer.wrap(image).order(ByteOrder.LITTLE_ENDIAN).putInt(264, 7200);
        NfcLogger.load(image);
        ActivityController<NFC> controller = Robolectric.buildActivity(NFC.class).setup();
        String delayed = LoggerImage.SERIAL + "20260315100000.dat";
        assertEquals(delayed, holdLogger(controller).getStringExtra("EXTRA_FILENAME"));

        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_mission_default_receiver", "Dock 7").commit();
        // A default receiver set in the preferences must not add the delay a second time, so the
        // second read gives the same name.
        assertEquals(delayed, holdLogger(controller).getStringExtra("EXTRA_FILENAME"));
        controller.pause();
    }

    @Test
    public void aLoggerWithLessMemoryIsReadUpToItsLastBlock() {
        NfcLogger.load(LoggerImage.mission(20, 21));
        // With the block count changed to 0x0720, the read must still finish and name the same
        // file.
        NfcLogger.blocks = 0x0720;
        ActivityController<NFC> controller = Robolectric.buildActivity(NFC.class).setup();

        assertEquals(LoggerImage.SERIAL + "20260315080000.dat", holdLogger(controller).getStringExtra("EXTRA_FILENAME"));
        controller.pause();
    }

    @Test
    public void aMissionOfOneReadingShowsItsChart() {
        NfcLogger.load(LoggerImage.mission(20));
        ActivityController<NFC> controller = Robolectric.buildActivity(NFC.class).setup();
        Intent shown = holdLogger(controller);
        controller.pause();

        MissionActivity mission = Robolectric.buildActivity(MissionActivity.class, shown).setup().get();
        // A single reading must still produce exactly one chart view inside the chart layout.
        assertEquals(1, ((LinearLayout) mission.findViewById(R.id.chart)).getChildCount());
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aShownMissionIsQueuedForTheCloudAndMarkedOnceSent() {
        NfcLogger.load(LoggerImage.mission(20, 21));
        ActivityController<NFC> controller = Robolectric.buildActivity(NFC.class).setup();
        Intent shown = holdLogger(controller);
        MissionActivity mission = Robolectric.buildActivity(MissionActivity.class, shown).setup().get();
        mission.onBackPressed();
        // The back press sets the mission screen's result, which is delivered to the main screen
        // by hand; the shown file then becomes the only key in storedFiles.
        shadowOf(controller.get()).receiveResult(shown, Activity.RESULT_OK, shadowOf(mission).getResultIntent());
        String fileName = shown.getStringExtra("EXTRA_FILENAME");
        assertEquals(Collections.singleton(fileName), controller.get().storedFiles.keySet());

        // The licence refuses, so the flush only drains; an upload that went through leaves its key
        MissionCache.sentKeys.add(fileName);
        controller.pause();
        // Run directly after the pause, the flush empties both storedFiles and sentKeys and sets
        // TECNOCLOUD_SENT to 1 on the row for that file.
        new NfcFlushTask(controller.get()).run();

        assertTrue(controller.get().storedFiles.isEmpty());
        assertTrue(MissionCache.sentKeys.isEmpty());
        try (Cursor row = app.getContentResolver().query(MissionContentProviderEnt.CONTENT_URI,
                new String[] { "TECNOCLOUD_SENT" }, "FILE=?", new String[] { fileName }, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(1, row.getInt(0));
        }
    }

    @Test
    public void aLoggerOfAnotherCompanyIsRefused() {
        NfcLogger.load(LoggerImage.deviceInfo(0x2C00A1B2L, 0xFF));
        ActivityController<NFC> controller = Robolectric.buildActivity(NFC.class).setup();

        // A refused logger starts no activity, shows CompanyError in a dialog and adds no mission
        // row.
        assertNull(holdLogger(controller));
        controller.pause();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.CompanyError), shadowOf(dialog).getMessage().toString());
        try (Cursor rows = app.getContentResolver().query(MissionContentProviderEnt.CONTENT_URI, null, null, null, null)) {
            assertEquals(0, rows.getCount());
        }
    }

    @Test
    public void systemInformationRepliesWithAnErrorOrTooShortAreRefused() {
        NfcScanRecord record = new NfcScanRecord();
        // The first reply begins with a non-zero byte and the second has only seven bytes; both
        // must return false and leave the record's items unset.
        assertFalse(NFC.parseTagInfo(new byte[] { 1, 0x0F, 1, 2, 3, 4, 5, 6, 7, 8, 0, 0, (byte) 0xFF, 7, 3, 0 }, record));
        assertFalse(NFC.parseTagInfo(new byte[] { 0, 0x0F, 1, 2, 3, 4, 5 }, record));
        assertNull(record.getItems());
    }
}
