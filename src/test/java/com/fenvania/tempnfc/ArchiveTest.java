/*
 * Tests the mission archive screen and the missions content provider on two stored missions. Each
 * mission is a file of readings 20, 21 and 22 plus a row saved through MissionDao, and the two
 * differ only in serial and day. The list is opened in both orders, rows are clicked, and the
 * context menu is driven as a long press would drive it. The tests check export to PDF, sharing by
 * e-mail with the sent mark, deletion with and without confirmation, and the messages shown when a
 * mission's file is gone. AsyncTask work runs synchronously so results are visible right after
 * each action.
 */
package com.fenvania.tempnfc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvania.LoggerImage;
import com.fenvania.tempnfcent.R;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.util.GregorianCalendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ArchiveTest {
    // Older mission with the lower serial, newer one with the higher serial
    private static final String OLD = "old.dat";
    /**
     * NEW ends on day 16 with serial ...FFFF; OLD (above) ends on day 15 with serial ...0001.
     */
    private static final String NEW = "new.dat";
    private Application app;
    private StorageMethod storage;
    /**
     * Row ids returned by saveMission, used to query each row through the provider.
     */
    private long oldId;
    private long newId;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Runs AsyncTask bodies at once on the calling thread, so saving, listing and exporting
        // finish before the asserts.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        storage = StorageMethod.create((MyApplication) app, StorageMethod.TYPE_INTERNAL);
        // Both missions share the same LoggerImage file content; only the row's serial and dates
        // differ.
        oldId = store(OLD, "000000062B000001", 15);
        newId = store(NEW, "000000062B00FFFF", 16);
    }

    /** A read mission as the read job leaves it: the file (status byte first) and its row. */
    private long store(String file, String serial, int day) {
        // A file of readings 20, 21 and 22 behind one leading status byte, saved by name in
        // internal storage. Its row is then inserted through the DAO, which must be open first,
        // and the row id is returned.
        byte[] image = LoggerImage.mission(20, 21, 22);
        byte[] saved = new byte[image.length + 1];
        System.arraycopy(image, 0, saved, 1, image.length);
        storage.save(saved, file);
        MissionDao dao = ((MyApplication) app).getMissionDao();
        dao.open();
        return dao.saveMission(255, "TEMP NFC", serial, new GregorianCalendar(2026, 2, day, 8, 0),
            new GregorianCalendar(2026, 2, day, 9, 0), "Sender", "Receiver", "Operator", 0, file, 0, 0, "1", 0);
    }

    private static MissionArchive archive(String order) {
        // The archiveOrder extra chooses the sort order. Idling the main looper lets the list
        // finish loading before a test reads its rows.
        MissionArchive archive = Robolectric.buildActivity(MissionArchive.class,
            new Intent().putExtra("archiveOrder", order)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return archive;
    }

    private static String fileAt(MissionArchive archive, int position) {
        // Clicking a row starts the mission screen. Its EXTRA_FILENAME shows which mission sits at
        // that position.
        ListView list = archive.getListView();
        shadowOf(list).performItemClick(position);
        return shadowOf(archive).getNextStartedActivity().getStringExtra("EXTRA_FILENAME");
    }

    /** Picks a context menu item for the row at position, as a long press would. */
    static void contextItem(ListActivity archive, int item, int position) {
        // The info carries the row id found at that position. A null target view is enough, since
        // only position and id are given.
        final ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position,
            archive.getListView().getItemIdAtPosition(position));
        // The overridden getMenuInfo makes the activity see the same info a long press on that row
        // would give.
        archive.onContextItemSelected(new RoboMenuItem(item) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        });
        // Runs posted work, such as a background export result, before the caller checks dialogs
        // or files.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String pdfText(File pdf) throws Exception {
        // PdfReader numbers pages from 1, so the loop runs from 1 up to and including the page
        // count.
        PdfReader reader = new PdfReader(pdf.getPath());
        PdfTextExtractor extractor = new PdfTextExtractor(reader);
        StringBuilder text = new StringBuilder();
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            text.append(extractor.getTextFromPage(page));
        }
        return text.toString();
    }

    /** The row's EMAIL_SENT, or null when there is no such row. */
    private Integer emailSent(long id) {
        // Queries the single-row URI (content URI plus "/id"), and try-with-resources closes the
        // cursor. An empty cursor means the row is gone, which gives null.
        try (Cursor row = app.getContentResolver().query(Uri.parse(MissionContentProviderEnt.CONTENT_URI + "/" + id),
                new String[] { "EMAIL_SENT" }, null, null, null)) {
            return row.moveToFirst() ? row.getInt(0) : null;
        }
    }

    @Test
    public void theArchiveListsInEitherOrderAndOpensTheMissionClicked() {
        // Order "0" puts NEW, the later mission, first; order "1" puts OLD, the lower serial,
        // first.
        MissionArchive byEnd = archive("0");
        assertEquals(NEW, fileAt(byEnd, 0));
        assertEquals(OLD, fileAt(byEnd, 1));
        View first = byEnd.getListView().getChildAt(0);
        // Readings 20–22 lie within the limits 30/27/10/5, so the row shows the OK status text.
        assertEquals(app.getString(R.string.mission_status_result_ok),
            ((TextView) first.findViewById(R.id.mission_row_status)).getText().toString());
        assertEquals("000000062B00FFFF", ((TextView) first.findViewById(R.id.mission_row_device_identity)).getText().toString());
        // The sent mark stays hidden until EMAIL_SENT is set.
        assertEquals(View.INVISIBLE, first.findViewById(R.id.mission_row_email_sent).getVisibility());

        ((MyApplication) app).getMissionDao().markEmailSent(String.valueOf(oldId));
        MissionArchive bySerial = archive("1");
        assertEquals(OLD, fileAt(bySerial, 0));
        assertEquals(NEW, fileAt(bySerial, 1));
        assertEquals(View.VISIBLE, bySerial.getListView().getChildAt(0).findViewById(R.id.mission_row_email_sent).getVisibility());
    }

    @Test
    public void exportWritesTheReportOfThePressedMission() throws Exception {
        MissionArchive archive = archive("1");
        // In order "1", position 1 is NEW. Export writes NEW + ".pdf" into the public Downloads
        // folder.
        contextItem(archive, R.id.mission_archive_export, 1);

        File pdf = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), NEW + ".pdf");
        String text = pdfText(pdf);
        assertTrue(text.contains(LoggerImage.SERIAL));
        // A reading of 21 appears with two decimals in the report text.
        assertTrue(text.contains("21.00"));
        assertEquals(app.getString(R.string.report_message_pdf_done),
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // A mission whose file is gone gets no report, and the dialog says so
        storage.remove(OLD);
        // With OLD's file removed, export of position 0 writes nothing, and the dialog shows the
        // Error text in place of the done message.
        contextItem(archive, R.id.mission_archive_export, 0);
        assertEquals(app.getString(R.string.Error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void sendSharesTheReportAndMarksTheMissionSent() throws Exception {
        // This preferred address is joined with the image's label address by ";" into one array
        // element, as asserted below.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_mission_pdf_email", "boss@x.example").commit();
        MissionArchive archive = archive("1");
        // In order "1", position 0 is OLD.
        contextItem(archive, R.id.mission_archive_send, 0);

        // The started intent carries the actual send intent in EXTRA_INTENT, as a chooser does.
        Intent send = shadowOf(archive).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The subject uses the serial and start date from the file's image, not the row's serial.
        // Both missions share the image started on 2026-03-15.
        String subject = "TEMP NFC " + LoggerImage.SERIAL + " 2026_03_15";
        assertEquals(subject, send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertArrayEquals(new String[] { "boss@x.example;a@b.example" }, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // From the archive, the PDF is written to Downloads under the subject name and attached as
        // a file URI.
        File pdf = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), subject + ".pdf");
        assertEquals(Uri.fromFile(pdf), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(pdfText(pdf).contains("22.00"));
        // Sending sets EMAIL_SENT to 1 on the shared row.
        assertEquals(Integer.valueOf(1), emailSent(oldId));

        // From the mission's own screen the caller gathers the addresses
        MissionActivity mission = Robolectric.buildActivity(MissionActivity.class, new Intent()
            .putExtra("EXTRA_FILENAME", NEW).putExtra("EXTRA_STORAGE_METHOD", 0).putExtra("smid", String.valueOf(newId))).setup().get();
        // Idling after the menu click lets the background report finish before the next started
        // activity is read.
        shadowOf(mission).clickMenuItem(R.id.action_send);
        shadowOf(Looper.getMainLooper()).idle();
        send = shadowOf(mission).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[] { "boss@x.example;a@b.example" }, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // From the mission screen, the PDF goes to the app's external cache folder instead of
        // Downloads.
        assertTrue(new File(mission.getExternalCacheDir(), subject + ".pdf").exists());
        assertEquals(Integer.valueOf(1), emailSent(newId));

        // Without its file there is nothing to share, and a message says so
        storage.remove(NEW);
        // With NEW's file gone, send from the archive starts nothing and only shows the Error
        // toast.
        contextItem(archive, R.id.mission_archive_send, 1);
        assertNull(shadowOf(archive).getNextStartedActivity());
        assertEquals(app.getString(R.string.Error), ShadowToast.getTextOfLatestToast());
        mission = Robolectric.buildActivity(MissionActivity.class, new Intent()
            .putExtra("EXTRA_FILENAME", NEW).putExtra("EXTRA_STORAGE_METHOD", 0).putExtra("smid", String.valueOf(newId))).setup().get();
        shadowOf(mission).clickMenuItem(R.id.action_send);
        shadowOf(Looper.getMainLooper()).idle();
        // The mission screen also starts nothing once the file is gone.
        assertNull(shadowOf(mission).getNextStartedActivity());
    }

    @Test
    public void deleteRemovesFileAndRowAndCancelKeepsThem() {
        MissionArchive archive = archive("1");
        contextItem(archive, R.id.mission_archive_delete, 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button cancels, so the row still answers with EMAIL_SENT 0 and the file
        // still loads.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Integer.valueOf(0), emailSent(newId));
        assertTrue(storage.load(NEW) != null);

        contextItem(archive, R.id.mission_archive_delete, 1);
        // Confirming removes both the row (emailSent gives null) and the file (load gives null),
        // while OLD's row is left as it was.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, emailSent(newId));
        assertEquals(null, storage.load(NEW));
        assertEquals(Integer.valueOf(0), emailSent(oldId));
    }

    @Test
    public void aRowInsertedThroughTheProviderIsFoundAtTheUriReturned() {
        ContentValues values = new ContentValues();
        values.put("FILE", "inserted.dat");
        // Only FILE is given; the provider must return a URI for the new row that a query can read
        // back.
        Uri row = app.getContentResolver().insert(MissionContentProviderEnt.CONTENT_URI, values);
        try (Cursor cursor = app.getContentResolver().query(row, new String[] { "FILE" }, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("inserted.dat", cursor.getString(0));
        }
    }

    @Test
    public void theMissionsProviderRefusesUnknownColumnsAndUris() {
        try {
            // A column the provider does not know must throw IllegalArgumentException rather than
            // return a cursor. fail() catches the case where nothing is thrown.
            app.getContentResolver().query(MissionContentProviderEnt.CONTENT_URI, new String[] { "PASSWORD" }, null, null, null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            // A path under the same authority that the provider does not serve must also throw
            // IllegalArgumentException.
            app.getContentResolver().query(Uri.parse("content://com.fenvania.mission.contentproviderent/profiles"), null, null, null, null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
