/*
 * Binds the tecnoread_row_when view of a list row by reading its cursor column as epoch
 * milliseconds and showing it in the default locale's date-time format. Any other view gets false,
 * so SimpleCursorAdapter binds that view itself.
 */
package com.fenvania.tempnfc;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.fenvania.tempnfcent.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeViewBinder implements SimpleCursorAdapter.ViewBinder {
	
	private DateFormat dateFormat = null;
	/**
	 * One Date is reused for every row, and setTime overwrites it on each bind.
	 */
	private Date d = null;
	
	public DateTimeViewBinder(Context ctx) {
		d = new Date();
		dateFormat = SimpleDateFormat.getDateTimeInstance();
	}

	@Override
	public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
	    boolean rv = true;
	    switch(view.getId()) {
	      case R.id.tecnoread_row_when:
	        long millis = cursor.getLong(columnIndex);
	        d.setTime(millis);
	        ((TextView)view).setText(dateFormat.format(d));
	        break;
	      default:
	        rv = false;
	        break;
	    }
	    return rv;
	  }

}
