package com.fenvania.tempnfc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.dropbox.client2.android.AuthActivity;
import com.fenvania.LoggerImage;
import com.fenvania.device.TecnoReadContentProviderEnt;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import standin.NfcLogger;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    /**
     * The 0xFF byte checks that a value above 127, negative as a Java byte, comes back unchanged.
     */
    private static final byte[] DATA = { 0, 1, 2, (byte) 0xFF };

    private static StorageMethod create(int type) {
        return StorageMethod.create((MyApplication) RuntimeEnvironment.getApplication(), type);
    }

    /**
     * After remove, load must give null, not an empty array.
     */
    private static void assertRoundTrip(StorageMethod storage) {
        assertTrue(storage.save(DATA, "m.dat"));
        assertArrayEquals(DATA, storage.load("m.dat"));
        assertTrue(storage.remove("m.dat"));
        assertNull(storage.load("m.dat"));
    }

    @Test
    public void eachStorageTypeKeepsAndRemovesAFile() {
        StorageMethod internal = create(StorageMethod.TYPE_INTERNAL);
        assertEquals(StorageMethod.TYPE_INTERNAL.intValue(), internal.getStorageType());
        assertRoundTrip(internal);
        // Removing a file that is not there still counts as removed
        assertTrue(internal.remove("m.dat"));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StorageMethod external = create(StorageMethod.TYPE_EXTERNAL);
        assertEquals(StorageMethod.TYPE_EXTERNAL.intValue(), external.getStorageType());
        assertRoundTrip(external);
        // Unlike internal storage, removing a missing external file returns false.
        assertFalse(external.remove("m.dat"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertFalse(external.save(DATA, "m.dat"));

        // A type number outside the three constants gives no StorageMethod.
        assertNull(create(3));
    }

    @Test
    public void theFirstReadAfterChoosingDropboxIsSavedThere() throws Exception {
        File folder = Files.createTempDirectory("dropbox").toFile();
        System.setProperty("dropbox.standin.dir", folder.getPath());
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_storage_method", "2").commit();
        // AsyncTasks run at once on the calling thread, so the read and its save finish before the
        // assertions.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.setupContentProvider(TecnoReadContentProviderEnt.class);
        StorageMethod dropbox = create(StorageMethod.TYPE_DROPBOX);
        assertEquals(StorageMethod.TYPE_DROPBOX.intValue(), dropbox.getStorageType());
        // Before sign-in the session is not linked, so saving fails.
        assertFalse(dropbox.save(DATA, "m.dat"));

        // The launcher starts the sign-in screen, which returns to it
        ActivityController<NFC> controller = Robolectric.buildActivity(NFC.class).setup();
        Intent signIn = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), signIn.getComponent().getClassName());
        // Building the sign-in screen signs in and finishes it at once.
        assertTrue(Robolectric.buildActivity(AuthActivity.class, signIn).setup().get().isFinishing());
        // Pausing and resuming stands for coming back from sign-in.
        controller.pause().resume();

        NfcLogger.load(LoggerImage.mission(20, 21));
        Intent shown = ReadLoggerTest.holdLogger(controller);
        controller.pause();
        assertEquals(MissionActivity.class.getName(), shown.getComponent().getClassName());
        // The file named in the mission screen's intent must now exist in the Dropbox folder.
        assertTrue(new File(folder, shown.getStringExtra("EXTRA_FILENAME")).exists());
        // Exactly one mission row is recorded for this read.
        try (Cursor rows = app.getContentResolver().query(MissionContentProviderEnt.CONTENT_URI, null, null, null, null)) {
            assertEquals(1, rows.getCount());
        }
        assertNull(ShadowToast.getLatestToast());

        // The instance made before sign-in now succeeds, so the link made through the launcher
        // reaches it too.
        assertRoundTrip(dropbox);
        assertFalse(dropbox.remove("m.dat"));
    }
}
