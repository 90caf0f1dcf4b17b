/*
 * Turns a saved mission file into a PDF report in the background and then tells the user whether
 * it worked. The file is loaded through the storage method given by its id and parsed into a
 * ThermistorReader from offset 1, past the flag byte saved with it. The report goes to the public
 * Downloads folder as the file name plus ".pdf". A modal dialog covers the work, and written, set
 * on the background thread, picks the final message.
 */
package com.fenvania.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Environment;

import com.fenvania.tempnfc.MyApplication;
import com.fenvania.tempnfc.StorageMethod;
import com.fenvania.tempnfcent.R;

import java.io.File;

public class PdfReportTask extends AsyncTask<Void, Void, Void> {
	
	private Context context;
	private ProgressDialog progressDialog;
	private String fileName;
	private int storageId;
	private Resources res;
	/**
	 * False unless exportReport returns true.
	 */
	private boolean written;

	public PdfReportTask(Context context, String fileName, int storageMethod) 
	{
		this.context = context;
		this.res = context.getResources();
		this.fileName = fileName;
		this.storageId = storageMethod;
	}

	protected void showDoneDialog(Void v) 
	{
		try
		{
			if (progressDialog != null && progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}
			AlertDialog.Builder pdfCompleteDialog = new AlertDialog.Builder(context);
			// Shows the done message or a generic error, depending on written.
			pdfCompleteDialog.setMessage(this.res.getString(written ? R.string.report_message_pdf_done : R.string.Error));
			pdfCompleteDialog.setPositiveButton(this.res.getString(R.string.OK), null);
			pdfCompleteDialog.create().show();
		}
		catch (Exception e)
		{
			// Any exception while building the dialog is dropped, and no message is shown.
			return;
		}
	}

	protected Void generatePdf(Void... params) 
	{
		try 
		{
			byte[] data = null;
			// context must be an Activity whose Application is MyApplication; otherwise the cast
			// throws and the error message is shown.
			MyApplication application = (MyApplication) (((Activity)context).getApplication());
			StorageMethod storage = StorageMethod.create(application, this.storageId);
			data = storage.load(this.fileName);
			
			// A missing file ends the task without a report, and the dialog shows the error.
			if (data == null) 
			{
				return null;
			}
			
			ThermistorReader loggerParams;
			loggerParams = new ThermistorReader(data, 1);
			File externalStorageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			// An existing report with the same name in Downloads is the target again.
			final File file = new File(externalStorageDir, this.fileName + ".pdf");
			
			written = MissionReport.exportReport(file, loggerParams, context);
		} 
		catch (Exception e) 
		{
			// NOP
		} 
		// Any failure leaves written false, so the dialog shows the error.
		return null;
	}

	@Override
	protected void onPostExecute(Void v) 
	{
		showDoneDialog(v);
	}

	@Override
	protected void onPreExecute() 
	{
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(this.res.getString(R.string.report_message_generating_pfd));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	@Override
	protected Void doInBackground(Void... params) 
	{
		return generatePdf(params);
	}
}
