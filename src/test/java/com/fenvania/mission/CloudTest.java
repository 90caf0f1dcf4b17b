/*
 * Runs the cloud client against a local CloudServer, which plain HTTP requests reach through the
 * proxy system properties, with AsyncTask work run at once on the calling thread. One test checks
 * that a refused licence check leaves the mission cache invalid and queues nothing. The other
 * drives MissionUploadTask through a sent, a refused and an unreachable upload, then checks what
 * the server received and what the static pending and sentKeys collections keep.
 */
package com.fenvania.mission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.fenvania.LoggerImage;
import com.fenvania.tempnfc.MyApplication;
import com.fenvania.tempnfc.NFC;

import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class CloudTest {
    private Application app;
    private CloudServer server;
    private MissionCache cache;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the server choose a free port; port() reads it back for the proxy setting.
        server = new CloudServer(0);
        // Routing plain HTTP through this proxy sends every request the client makes to the local
        // server, whatever host it names.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        // AsyncTask bodies run synchronously, so a task's effects are visible as soon as execute()
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        cache = ((MyApplication) app).getMissionCache();
    }

    @After
    public void tearDown() {
        // The proxy properties are JVM-wide, so they are cleared here or later tests would still
        // go to a stopped server.
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void theLicenceIsRefusedSoNoMissionIsQueued() {
        // A login plus mode "2" is what makes the activity ask for the licence expiry.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString("pref_tecnocloud_login", "user1").putString("pref_tecnocloud_mode", "2").commit();

        // Creating and pausing the NFC activity starts the expiry check. Idling the main looper
        // then runs what it posted, before the assertions read the cache.
        Robolectric.buildActivity(NFC.class).setup().pause();
        shadowOf(Looper.getMainLooper()).idle();

        // Only the expiry was asked for; no mission upload followed the refusal.
        assertEquals(Collections.singletonList("getExpiry"), server.calls);
        assertEquals("user1", cache.userId);
        // A refused licence leaves -1 as the expiry, and no expiry is written to the preferences.
        assertEquals(Long.valueOf(-1), cache.expiryTime);
        assertFalse(cache.isLicenseValid());
        // With the licence invalid, addMission returns false and leaves pending empty.
        assertFalse(cache.addMission("m.dat", new byte[] { 1 }));
        assertTrue(MissionCache.pending.isEmpty());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("pref_tecnocloud_expiry"));
    }

    /**
     * Puts content into the shared pending map and returns the map's own entry for that key, not a
     * new one, so the upload task works on the live entry. Returns null if the key is not found.
     */
    private Map.Entry pend(String key, byte[] content) {
        MissionCache.pending.put(key, content);
        for (Object entry : MissionCache.pending.entrySet()) {
            if (((Map.Entry) entry).getKey().equals(key)) {
                return (Map.Entry) entry;
            }
        }
        return null;
    }

    @Test
    public void anUploadSendsTheRecordAndAFaultOrNoServerDropsIt() {
        byte[] image = LoggerImage.mission(20, 21);
        // The saved file carries one status byte before the image. The serial must still be read
        // past it, and the server gets the file as saved.
        byte[] saved = new byte[image.length + 1];
        System.arraycopy(image, 0, saved, 1, image.length);

        new MissionUploadTask(cache, "user1", pend("sent.dat", saved)).execute();
        assertEquals(1, server.missions.size());
        Map<String, String> received = server.missions.get(0);
        assertEquals("user1", received.get("userId"));
        assertEquals(LoggerImage.SERIAL, received.get("serial"));
        // content arrives Base64-encoded with MIME line breaks, hence the MIME decoder.
        assertArrayEquals(saved, Base64.getMimeDecoder().decode(received.get("content")));
        assertEquals("false", received.get("sendFlag"));
        assertEquals(Collections.singletonList("sent.dat"), MissionCache.sentKeys);

        // An empty user id is still sent but refused by the server. Like the unreachable case
        // after stop(), the entry leaves pending without being recorded as sent.
        new MissionUploadTask(cache, "", pend("refused.dat", saved)).execute();
        assertTrue(MissionCache.pending.isEmpty());
        server.stop();
        new MissionUploadTask(cache, "user1", pend("unreachable.dat", saved)).execute();
        assertTrue(MissionCache.pending.isEmpty());
        // Two requests arrived: the sent one and the refused one. The third found no server.
        assertEquals(Arrays.asList("addTempNFCMission", "addTempNFCMission"), server.calls);
        assertEquals(Collections.singletonList("sent.dat"), MissionCache.sentKeys);
    }
}
