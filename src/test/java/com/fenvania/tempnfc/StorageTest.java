package com.fenvania.tempnfc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    private static final byte[] DATA = { 0, 1, 2, (byte) 0xFF };

    private static StorageMethod create(int type) {
        return StorageMethod.create((MyApplication) RuntimeEnvironment.getApplication(), type);
    }

    private static void assertRoundTrip(StorageMethod storage) {
        assertTrue(storage.save(DATA, "m.dat"));
        assertArrayEquals(DATA, storage.load("m.dat"));
        assertTrue(storage.remove("m.dat"));
        assertNull(storage.load("m.dat"));
    }

    @Test
    public void eachStorageTypeKeepsAndRemovesAFile() {
        StorageMethod internal = create(StorageMethod.TYPE_FIRST);
        assertEquals(StorageMethod.TYPE_FIRST.intValue(), internal.getStorageType());
        assertRoundTrip(internal);
        // Removing a file that is not there still counts as removed
        assertTrue(internal.remove("m.dat"));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StorageMethod external = create(StorageMethod.TYPE_SECOND);
        assertEquals(StorageMethod.TYPE_SECOND.intValue(), external.getStorageType());
        assertRoundTrip(external);
        assertFalse(external.remove("m.dat"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertFalse(external.save(DATA, "m.dat"));

        assertNull(create(3));
    }

    @Test
    public void dropboxWorksOnceLinkedAsTheMissionScreenLinksIt() throws Exception {
        File folder = Files.createTempDirectory("dropbox").toFile();
        System.setProperty("dropbox.standin.dir", folder.getPath());
        StorageMethod dropbox = create(StorageMethod.TYPE_THIRD);
        assertEquals(StorageMethod.TYPE_THIRD.intValue(), dropbox.getStorageType());
        assertFalse(dropbox.save(DATA, "m.dat"));
        assertNull(dropbox.load("m.dat"));

        // Opening a Dropbox mission signs in (the stand-in grants it at once) and stores the tokens
        Robolectric.buildActivity(MissionActivity.class, new Intent()
            .putExtra("EXTRA_FILENAME", "m.dat").putExtra("EXTRA_STORAGE_METHOD", StorageMethod.TYPE_THIRD.intValue())).setup();

        assertRoundTrip(dropbox);
        assertFalse(dropbox.remove("m.dat"));
        assertFalse(new File(folder, "m.dat").exists());
    }
}
