/*
 * Builds a PDF report for a stored mission on a worker thread, then offers it through a share
 * chooser. onPreExecute shows a progress dialog, and doInBackground calls generatePdf, which fills
 * subject, pdfFile and possibly email. onPostExecute then hands off to shareReport, which reads
 * those same fields on the UI thread, starts an ACTION_SEND chooser and, for a known mission id,
 * records the email as sent. AsyncTask runs these steps in that order, so the fields are written
 * before they are read.
 */
package com.fenvania.device;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Patterns;
import android.widget.Toast;

import com.fenvania.tempnfc.MissionDao;
import com.fenvania.tempnfc.MyApplication;
import com.fenvania.tempnfc.StorageMethod;
import com.fenvania.tempnfcent.R;

import java.io.File;
import java.text.SimpleDateFormat;

@SuppressLint("SimpleDateFormat")
public class PdfExportTask extends AsyncTask<Void, Void, Void> {

    private Context context;
    private ProgressDialog progressDialog;
    private Resources resources;
    private String fileName;
    private int storageMethod;
    /**
     * The value -1 means there is no archive row, so shareReport marks nothing as sent.
     */
    private long missionId;
    private File pdfFile;
    private String subject;
    private String email;
    private File directory;

    /**
     * An empty email makes generatePdf gather recipients itself from the preference and the
     * mission labels. Directory is the folder the PDF is written to.
     */
    public PdfExportTask(Context context, String fileName, int storageMethod,
            File directory, String email, long missionId) {
        this.context = context;
        resources = context.getResources();
        this.fileName = fileName;
        this.storageMethod = storageMethod;
        this.directory = directory;
        this.email = email;
        this.missionId = missionId;
    }

    /**
     * Runs on the worker thread. It loads the stored mission, builds the subject and PDF path,
     * adds recipients if none were given, and writes the report. When that fails, pdfFile is null
     * when shareReport runs.
     */
    protected Void generatePdf(Void... params) {
        try {
            // Casting to Activity means the context passed in must be an Activity, or the cast
            // throws and the export fails.
            StorageMethod sm = StorageMethod.create(
                    (MyApplication) ((Activity) context).getApplication(), storageMethod);
            byte[] serialized = sm.load(fileName);
            if (serialized != null) {
                ThermistorReader mission = new ThermistorReader(serialized, 1);
                // Each serial half is zero-padded to eight uppercase hex digits, so serialHigh
                // 0x1A and serialLow 0xFF give "TEMP NFC 0000001A000000FF".
                subject = "TEMP NFC " + String.format("%08X", mission.parameters.deviceInfo.info.serialHigh)
                        + String.format("%08X", mission.parameters.deviceInfo.info.serialLow);
                // The day of the first sample is appended as yyyy_MM_dd only when samples exist,
                // so a mission without samples gets no date suffix.
                if (mission.samples.size() > 0) {
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd");
                    subject += " " + formatter.format(mission.samples.get(0).time.getTime());
                }
                // The subject doubles as the file name, so the same serial and first-sample day
                // always produce the same path.
                pdfFile = new File(directory, subject + ".pdf");
                // Recipients are looked up only when the caller passed none: the preference
                // address comes first, then label 4, joined by ";".
                if (this.email.isEmpty()) {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                    String emailAddress = prefs.getString("pref_mission_pdf_email", "");
                    if (!emailAddress.isEmpty() && Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches()) {
                        this.email = emailAddress;
                    }
                    if (mission.parameters.header.labels.size() >= 5
                            && !mission.parameters.header.labels.get(4).isEmpty()
                            && Patterns.EMAIL_ADDRESS.matcher(mission.parameters.header.labels.get(4)).matches()) {
                        // The separator is added only when a preference address was taken, so a
                        // lone label address has no leading ";".
                        if (!email.isEmpty()) {
                            this.email += ";";
                        }
                        this.email += mission.parameters.header.labels.get(4);
                    }
                }
                // When exportReport reports failure, pdfFile is cleared so the share step cannot
                // pick up a partial file.
                if (!MissionReport.exportReport(pdfFile, mission, context)) {
                    pdfFile = null;
                }
            }
        } catch (Exception e) {
            pdfFile = null;
        }
        return null;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return generatePdf(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        shareReport(result);
    }

    @Override
    protected void onPreExecute() {
        // The dialog ignores touches outside it and stays up until shareReport dismisses it.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(resources
                .getString(R.string.report_message_generating_pfd));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    /**
     * Runs on the UI thread after the export. If generation failed, Uri.fromFile gets a null
     * pdfFile and throws before the chooser, the email is not marked as sent, and the catch below
     * shows the error.
     */
    protected void shareReport(Void result) {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
            // The whole string, including any ";"-joined addresses, goes into EXTRA_EMAIL as a
            // single array entry.
            if (!email.isEmpty()) {
                String[] mailAdresses = new String[1];
                mailAdresses[0] = email;
                sendIntent.putExtra(Intent.EXTRA_EMAIL, mailAdresses);
            }
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            sendIntent.putExtra(Intent.EXTRA_TEXT, subject);
            sendIntent.setType("application/pdf");
            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(pdfFile));
            context.startActivity(Intent.createChooser(sendIntent, "Email:"));
            // The row is marked as soon as the chooser has been started, whatever the user then
            // does in the chooser.
            if (missionId != -1) {
                MyApplication application =
                        (MyApplication) ((Activity) context).getApplication();
                MissionDao dao = application.getMissionDao();
                // The DAO is opened for this single update and closed right after it.
                dao.open();
                dao.markEmailSent(String.valueOf(missionId));
                dao.close();
            }
        } catch (Exception e) {
            Toast.makeText(context, resources.getString(R.string.Error), Toast.LENGTH_LONG).show();
        }
    }
}
