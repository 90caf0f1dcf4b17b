/*
 * Shows one stored mission in a ViewPager and lets the user send it as a PDF report. onCreate
 * reads the file name, storage type and optional mission id, and clears the static mission and
 * reading. onStart reads the temperature mode and, while no mission is loaded, creates the
 * storage, linking Dropbox first when needed. onResume completes Dropbox authorisation, loads and
 * analyzes the mission and installs a fresh pager adapter. Pressing back returns the same three
 * extras as the activity result.
 */
package com.fenvania.tempnfc;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;

import com.fenvania.device.PdfExportTask;
import com.fenvania.device.Reading;
import com.fenvania.device.ThermistorReader;
import com.fenvania.tempnfcent.R;

@SuppressLint("SimpleDateFormat")
public class MissionActivity extends FragmentActivity {

    private int storageMethod;
    private String emailAddress;
    private long missionId;
    private String fileName;
    /**
     * These fields are static and outlive any one instance, which is why onCreate resets mission
     * and reading each time.
     */
    static ThermistorReader mission;
    static Reading reading;
    static String temperatureMode;

    /**
     * The storage instance is kept across activity instances; onStart replaces it only while
     * mission is null.
     */
    private static StorageMethod storage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mission);

        // The launching intent must carry extras, or getExtras() returns null and this line
        // throws.
        fileName = getIntent().getExtras().getString("EXTRA_FILENAME");
        storageMethod =
                getIntent().getExtras().getInt("EXTRA_STORAGE_METHOD");

        mission = null;
        reading = null;
        // The value -1 stands for no archive row and is passed to PdfExportTask, which then skips
        // marking the email as sent. A non-numeric "smid" makes parseLong throw.
        missionId = -1;
        String smid = getIntent().getStringExtra("smid");
        if (smid != null)
            missionId = Long.parseLong(smid);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The preference is read once per creation, so a change made later is seen only after the
        // activity is recreated.
        emailAddress = prefs.getString("pref_mission_pdf_email", "");
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mission, menu);
        return true;
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean handled = false;

        // Handle item selection
        switch (item.getItemId()) {
        case R.id.action_send:
            // When this ends up empty, PdfExportTask repeats the same preference and label lookup
            // itself. When it is non-empty, the task uses it as given.
            String strEmail = !emailAddress.isEmpty()
                && Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches() ?
                    emailAddress : "";
            // Field 4 of the mission info is used as an extra recipient when it is a valid
            // address, once the mission has loaded.
            if (mission != null && mission.parameters.header.labels.size() >= 5
                    && !mission.parameters.header.labels.get(4).isEmpty()
                    && Patterns.EMAIL_ADDRESS.matcher(mission.parameters.header.labels.get(4)).matches()) {
                if (!strEmail.isEmpty()) {
                    strEmail += ";";
                }
                strEmail += mission.parameters.header.labels.get(4);
            }
            // The PDF goes into the external cache directory and not the public Downloads folder.
            new PdfExportTask(this, fileName, storageMethod, getExternalCacheDir(),
                    strEmail, missionId).execute();
        	handled = true;
            break;
        default:
            handled = super.onOptionsItemSelected(item);
            break;
        }

        return handled;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Dropbox authorisation is finished only in the activity that started linking in onStart.
        if (storageMethod == StorageMethod.TYPE_DROPBOX) {
            DropboxHelper helper = ((MyApplication) getApplication()).getDropboxHelper();
            if (helper.getActivity() == this) {
                helper.finishAuth();
            }
        }
        // The mission is reloaded and re-analyzed on every resume. If the load returns null, the
        // previous mission stays, which is null right after onCreate.
        if (storage != null) {
            byte[] serialized = storage.load(fileName);
            if (serialized != null) {
                mission = new ThermistorReader(serialized, 1);
                reading = mission.analyze();
            }
        }
        // A new adapter is set on each resume so the pages are rebuilt from the current static
        // mission and reading.
        MissionResultPagerAdapter pagerAdapter =
                new MissionResultPagerAdapter(this, getSupportFragmentManager());
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        temperatureMode = prefs.getString("pref_temperature_mode", "0");
        // onStart runs before onResume, so the storage exists before the first load there.
        if (mission == null) {
            if (storageMethod == StorageMethod.TYPE_DROPBOX) {
                DropboxHelper helper = ((MyApplication) getApplication()).getDropboxHelper();
                if (helper.getActivity() != this) {
                    helper.link(this);
                }
            }
            storage = StorageMethod.create((MyApplication) getApplication(), storageMethod);
        }
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        data.putExtra("EXTRA_FILENAME", fileName);
        data.putExtra("EXTRA_STORAGE_METHOD", storageMethod);
        // The id is sent as a String, "-1" when unknown, to match how onCreate reads "smid".
        data.putExtra("smid", String.valueOf(missionId));
        setResult(RESULT_OK, data);
        finish();
        super.onBackPressed();
    }
}
