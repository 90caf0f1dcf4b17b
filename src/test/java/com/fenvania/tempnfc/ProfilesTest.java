/*
 * Exercises the profile screens: ProfilesActivity lists profiles and starts ProfileEditActivity,
 * the editor returns a filled DeviceProfile, and MyApplication keeps the profiles in memory and
 * writes them to .pro files. Tests pass profiles between the screens through the static
 * ProfileEditActivity.profile and ProfilesActivity.selectedProfile fields, and a reload through
 * app.onCreate() shows what reached the disk. Locked profiles must refuse edit and delete, while
 * unlocked ones can be deleted after confirmation or picked as the screen's result.
 */
package com.fenvania.tempnfc;

import static com.fenvania.tempnfc.StartMissionTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.fenvania.device.DeviceProfile;
import com.fenvania.tempnfcent.R;
import com.google.zxing.integration.android.IntentIntegrator;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {
    private MyApplication app;

    @Before
    public void setUp() {
        app = (MyApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Path the tests expect for a saved profile: the name as given plus ".pro" in the app's
     * private profiles directory, so capitals and spaces stay in the file name.
     */
    private File file(String name) {
        return new File(app.getDir("profiles", 0), name + ".pro");
    }

    @Test
    public void aProfileAddedThroughItsFieldsIsThereAfterARestart() {
        ProfilesActivity profiles = Robolectric.buildActivity(ProfilesActivity.class).setup().get();
        shadowOf(profiles).clickMenuItem(R.id.menu_profiles_add);
        Intent edit = shadowOf(profiles).getNextStartedActivity();
        // The add menu's intent is handed to a real editor, so the edit screen gets exactly the
        // extras the list screen built.
        ProfileEditActivity editor = Robolectric.buildActivity(ProfileEditActivity.class, edit).setup().get();

        type(editor, R.id.mission_start_user_name_value, "cold chain");
        type(editor, R.id.mission_start_user_operator_value, "Op");
        type(editor, R.id.mission_start_main_rate_value_minutes, "5");
        type(editor, R.id.mission_start_validation_maximum_value, "8.5");
        type(editor, R.id.mission_start_validation_ignore_start_value, "2");
        type(editor, R.id.mission_start_user_length_value_days, "3");
        editor.findViewById(R.id.mission_start_user_sender_scan).performClick();
        // Each scan button is clicked before its result arrives, so the editor knows which field
        // the scanned text belongs to.
        editor.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "Scanned sender"));
        editor.findViewById(R.id.mission_start_user_items_scan).performClick();
        editor.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "Pallet 7"));
        editor.findViewById(R.id.mission_start_user_sender_scan).performClick();
        // A cancelled scan with no data must leave the sender from the earlier scan untouched.
        editor.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        assertEquals("Scanned sender", ((EditText) editor.findViewById(R.id.mission_start_user_sender_value)).getText().toString());
        shadowOf(editor).clickMenuItem(R.id.menu_profile_edit_ok);
        assertTrue(editor.isFinishing());
        // The editor's result code is fed back to the list screen by hand; two rows then means the
        // default profile plus the new one.
        shadowOf(profiles).receiveResult(edit, shadowOf(editor).getResultCode(), null);
        assertEquals(2, profiles.getListView().getCount());

        // Running onCreate again reloads the profiles from their files, as a restart would.
        app.onCreate();
        DeviceProfile saved = (DeviceProfile) app.getProfiles().get("cold chain");
        assertEquals("Scanned sender", saved.getSender());
        assertEquals("Op", saved.getOperator());
        assertEquals("Pallet 7", saved.getItems());
        // The profile keeps times in seconds: 5 minutes gives 300, the ignore-start value of 2
        // gives 120, and 3 days give 3 × 86400 = 259200.
        assertEquals(Long.valueOf(300), saved.getRate());
        assertEquals(8.5f, saved.getMaximum(), 0);
        assertEquals(Long.valueOf(120), saved.getIgnoreFirst());
        assertEquals(Long.valueOf(3 * 86400), saved.getMaximumDuration());
        assertFalse(saved.isLocked());
        assertTrue(((DeviceProfile) app.getProfiles().get("default")).isLocked());
    }

    @Test
    public void aProfileWithoutANameIsNotSaved() {
        // The editor is built without an intent, so the profile it edits is placed in the static
        // field beforehand.
        ProfileEditActivity.profile = new DeviceProfile();
        ProfileEditActivity editor = Robolectric.buildActivity(ProfileEditActivity.class).setup().get();
        type(editor, R.id.mission_start_user_sender_value, "S");
        shadowOf(editor).clickMenuItem(R.id.menu_profile_edit_ok);
        // Saving without a name must keep the editor open and only show the name error as a toast.
        assertFalse(editor.isFinishing());
        assertEquals(app.getString(R.string.profile_edit_name_empty_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lockedProfilesAreKeptAndOthersDeletedOrPicked() {
        DeviceProfile frozen = new DeviceProfile();
        frozen.setName("frozen");
        frozen.setLocked(true);
        DeviceProfile spare = new DeviceProfile();
        spare.setName("Spare Room");
        app.getProfiles().put("frozen", frozen);
        app.saveProfiles();
        ProfilesActivity profiles = Robolectric.buildActivity(ProfilesActivity.class).setup().get();
        // A profile with capitals, added as the editor returns it
        ProfileEditActivity.profile = spare;
        // The result for request code 1 makes the list take the profile from
        // ProfileEditActivity.profile and add it.
        profiles.onActivityResult(1, Activity.RESULT_OK, null);
        int frozenAt = profiles.adapter.getPosition(frozen);
        int spareAt = profiles.adapter.getPosition(spare);

        // Both edit and delete on a locked profile must only show the profile_locked message, and
        // its file has to stay on disk.
        ArchiveTest.contextItem(profiles, R.id.profiles_menu_edit, frozenAt);
        assertEquals(app.getString(R.string.profile_locked), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ArchiveTest.contextItem(profiles, R.id.profiles_menu_delete, frozenAt);
        assertEquals(app.getString(R.string.profile_locked), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(file("frozen").exists());
        // Editing the default profile, unlike the frozen one, starts the editor.
        ArchiveTest.contextItem(profiles, R.id.profiles_menu_edit, profiles.adapter.getPosition(app.getProfiles().get("default")));
        assertEquals(ProfileEditActivity.class.getName(), shadowOf(profiles).getNextStartedActivity().getComponent().getClassName());

        ArchiveTest.contextItem(profiles, R.id.profiles_menu_delete, spareAt);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is idled after the positive click so anything the click posted has run
        // before the checks; afterwards only default and frozen remain in the list.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(app.getProfiles().get("Spare Room"));
        assertFalse(file("Spare Room").exists());
        assertEquals(2, profiles.getListView().getCount());

        // A plain click picks the profile: it becomes ProfilesActivity.selectedProfile and the
        // screen finishes with RESULT_OK.
        shadowOf(profiles.getListView()).performItemClick(profiles.adapter.getPosition(frozen));
        assertSame(frozen, ProfilesActivity.selectedProfile);
        assertEquals(Activity.RESULT_OK, shadowOf(profiles).getResultCode());
        assertTrue(profiles.isFinishing());
    }
}
