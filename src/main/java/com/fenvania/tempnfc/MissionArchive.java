/*
 * Lists archived missions from MissionContentProviderEnt and offers actions on each row. Loader 0
 * queries the provider with PROJECTION, sorted by end time or by serial and then end time,
 * depending on the "archiveOrder" extra. The resulting cursor is swapped into a
 * SimpleCursorAdapter whose MissionRowViewBinder fills the mapped row views. Tapping a row opens
 * MissionActivity with that row's file, storage type and id. A long press offers export, share as
 * PDF into Downloads, or a confirmed delete.
 */
package com.fenvania.tempnfc;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.fenvania.device.PdfExportTask;
import com.fenvania.device.PdfReportTask;
import com.fenvania.tempnfcent.R;

public class MissionArchive extends ListActivity implements
    LoaderManager.LoaderCallbacks {

    /**
     * Every name here must also be in the provider's allowed column list, otherwise its query
     * throws IllegalArgumentException.
     */
    private static final String[] PROJECTION = {
        "_id",
        "DEVICE_TYPE",
        "DEVICE_NAME",
        "DEVICE_SERIAL",
        "STARTED",
        "ENDED",
        "SENDER",
        "RECEIVER",
        "OPERATOR",
        "STORAGE_TYPE",
        "FILE",
        "RESULT",
        "EMAIL_SENT",
        "TECNOCLOUD_MODE",
        "TECNOCLOUD_SENT"
    };

    SimpleCursorAdapter adapter;

    /**
     * The value "1" sorts by serial and then newest end time; any other value sorts by newest end
     * time only.
     */
    private String sortOrder;

    private void initList() {
        // mapFrom and mapTo pair up by index, so both arrays must keep the same order and length
        // (eight).
        String[] mapFrom = {
            "STORAGE_TYPE",
            "RESULT",
            "SENDER",
            "RECEIVER",
            "DEVICE_SERIAL",
            "STARTED",
            "ENDED",
            "EMAIL_SENT"
        };
        int[] mapTo = {
            R.id.mission_row_device_storage,
            R.id.mission_row_status,
            R.id.mission_row_sender,
            R.id.mission_row_receiver,
            R.id.mission_row_device_identity,
            R.id.mission_row_started,
            R.id.mission_row_ended,
            R.id.mission_row_email_sent
        };

        getLoaderManager().initLoader(0, null, this);

        // The adapter starts without a cursor and shows rows only after applyCursor swaps one in.
        adapter = new SimpleCursorAdapter(this, R.layout.mission_row,
            null, mapFrom, mapTo, 0);
        
        adapter.setViewBinder(new MissionRowViewBinder(this));
        
        setListAdapter(adapter);
    }

    public void applyCursor(Loader cursorLoader, Cursor data) {
      // Only loader 0 is handled; cursors from any other loader id are ignored.
      switch (cursorLoader.getId()) {
      case 0:
        adapter.swapCursor(data);
        break;      
      }
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled = true;
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
            .getMenuInfo();
        switch (item.getItemId()) {
        case R.id.mission_archive_export:
            // This reads the adapter cursor at the long-pressed row given by info.position. The
            // same applies to the send and delete cases below.
            Cursor cursor = (Cursor) adapter.getItem(info.position);
            String fileName = cursor.getString(cursor
                .getColumnIndex("FILE"));
            int storageType = cursor.getInt(cursor
                .getColumnIndex("STORAGE_TYPE"));
            PdfReportTask task = new PdfReportTask(this, fileName, storageType);
            task.execute();
            break;
        case R.id.mission_archive_send:
            cursor = (Cursor) adapter.getItem(info.position);
            fileName = cursor.getString(cursor
                .getColumnIndex("FILE"));
            storageType = cursor.getInt(cursor
                .getColumnIndex("STORAGE_TYPE"));
            // The PDF is written to the public Downloads folder. The empty email makes the task
            // gather recipients itself, and info.id lets it mark this row as sent.
            PdfExportTask exportTask = new PdfExportTask(this, fileName, storageType,
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "",
                    info.id);
            exportTask.execute();
            break;
        case R.id.mission_archive_delete:
            cursor = (Cursor) adapter.getItem(info.position);
            fileName = cursor.getString(cursor
                .getColumnIndex("FILE"));
            storageType = cursor.getInt(cursor
                .getColumnIndex("STORAGE_TYPE"));
            // The delete uses info.id, the row id of the pressed item, and the file name of the
            // same row.
            long missionId = info.id;
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(getString(R.string.Warning));
            alert.setIcon(R.drawable.ic_menu_delete);
            alert.setMessage(getString(R.string.delete_selected_mission));
            // The dialog cannot be dismissed with back, so one of the two buttons must be chosen.
            alert.setCancelable(false);
            // The listener receives storage type, file name and row id, so it can act on both the
            // stored file and the database row.
            alert.setPositiveButton(getString(R.string.delete),
                new MissionDeleteListener(this, storageType, fileName, missionId));
            alert.setNegativeButton(getString(R.string.cancel),
                new MissionCancelListener(this));
            alert.create().show();
            break;
        default:
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default applies whenever the launching intent carries no "archiveOrder" extra.
        sortOrder = "0";
        Intent intent = this.getIntent();
        String so = intent.getStringExtra("archiveOrder");
        if (so != null)
            sortOrder = so;
        setContentView(R.layout.activity_mission_archive);
        // initList runs after sortOrder is set, because the loader it starts reads sortOrder in
        // onCreateLoader.
        initList();
        // Without this registration a long press would not build the context menu handled above.
        registerForContextMenu(getListView());
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
        ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.mission_archive_context_menu, menu);
    }
    
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
      String orderByClause = "ENDED DESC";
      // The value is compared as a String; any value other than "1" keeps the default order.
      if (sortOrder.equals("1")) {
        orderByClause = "DEVICE_SERIAL, ENDED DESC";
    }
      CursorLoader cursorLoader = new CursorLoader(this,
          MissionContentProviderEnt.CONTENT_URI, PROJECTION, null, null, orderByClause);
      return cursorLoader;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        Intent i = new Intent(this, MissionActivity.class);
        // The row id comes from the click arguments, and the file and storage type from the
        // clicked row.
        Cursor cursor = (Cursor) adapter.getItem(position);
        String fileName = cursor.getString(cursor
            .getColumnIndex("FILE"));
        int storageType = cursor.getInt(cursor
            .getColumnIndex("STORAGE_TYPE"));
        // The item URI takes the form CONTENT_URI/id, which matches the provider's "missions/#"
        // pattern.
        Uri missionUri = Uri.parse(MissionContentProviderEnt.CONTENT_URI
            + "/" + id);
        i.putExtra("vnd.android.cursor.item/mission", missionUri);
        i.putExtra("EXTRA_FILENAME", fileName);
        i.putExtra("EXTRA_STORAGE_METHOD", storageType);
        // The id is passed as a String because MissionActivity parses "smid" with Long.parseLong.
        i.putExtra("smid",  String.valueOf(id));
        startActivityForResult(i, 100);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
      this.applyCursor(loader, (Cursor) data);      
    }

    @Override
    public void onLoaderReset(Loader loader) {
      // Clearing the cursor on reset stops the list from using a cursor the loader is about to
      // release.
      adapter.swapCursor(null);      
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mission_archive, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        // Handle item selection
        switch (item.getItemId()) {
        case R.id.action_settings:
            Intent intent = new Intent(this, PreferencesActivity.class);
            // Settings are opened with the same request code, 100, that is used for
            // MissionActivity.
            startActivityForResult(intent, 100);
            break;
        default:
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
