package com.fenvania.tempnfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.widget.TextView;

import com.fenvania.device.Frame;
import com.fenvania.device.TagDataLayout;
import com.fenvania.tempnfcent.R;

import java.util.HashSet;
import java.util.Timer;

/**
 * Waits for loggers after Start and programs each one held to the phone with the pending mission,
 * which MissionStartActivity leaves in the static fields.
 */
public class NFCWaitActivity extends Activity {

    static String temperatureMode;
    static double absoluteMaximum, maximum, minimum, absoluteMinimum;
    static TagDataLayout pendingMission;
    static Frame sampleConfig;

    static int colorGreen = Color.GREEN;
    static int colorRed = Color.RED;
    static int colorBlue = Color.rgb(0x80, 0xC0, 0xFF);
    static int defaultColor = Color.WHITE;
    static int currentColor;
    static String statusText;
    static long startTime;
    // A result stays shown this long before the waiting message comes back.
    static long blinkPeriod = 3000;
    static NfcReadTask readTask;

    HashSet<Long> seenTagIds;

    private NfcAdapter nfcAdapter;
    private PendingIntent pendingIntent;
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nfc_wait);

        seenTagIds = new HashSet<Long>();
        readTask = null;
        currentColor = defaultColor;
        statusText = getString(R.string.wait_nfc_waiting);
        TextView message = (TextView) findViewById(R.id.nw_message);
        message.setBackgroundColor(currentColor);
        message.setText(statusText);

        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        pendingIntent = PendingIntent.getActivity(this, 0,
            new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
            PendingIntent.FLAG_MUTABLE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getParcelableExtra(NfcAdapter.EXTRA_TAG) != null) {
            readTask = new NfcReadTask(this, this, intent);
            readTask.execute();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loggers are taken only while this screen is in front.
        if (nfcAdapter != null) {
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, null, null);
        }
        timer = new Timer();
        timer.schedule(new NfcWaitTimerTask(this), 500, 500);
    }

    @Override
    protected void onPause() {
        super.onPause();
        timer.cancel();
        if (nfcAdapter != null) {
            nfcAdapter.disableForegroundDispatch(this);
        }
    }
}
