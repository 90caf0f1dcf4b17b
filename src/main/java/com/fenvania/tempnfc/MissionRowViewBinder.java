/*
 * Binds one mission row of a cursor-backed list. For each known view id it formats the column
 * value itself, and returning true tells SimpleCursorAdapter that the view is handled; false lets
 * the adapter apply its default binding. Date and time formats and resources come from the context
 * given at construction, so the output follows the device's date and 12/24-hour settings.
 */
package com.fenvania.tempnfc;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.fenvania.tempnfcent.R;

import java.text.DateFormat;
import java.util.Calendar;

public class MissionRowViewBinder implements SimpleCursorAdapter.ViewBinder {
    private DateFormat dateFormat = null;
    private DateFormat timeFormat = null;
    private Resources resources;

    public MissionRowViewBinder(Context context) {
        dateFormat = android.text.format.DateFormat.getMediumDateFormat(context);
        timeFormat = android.text.format.DateFormat.getTimeFormat(context);

        resources = context.getResources();
    }

    /**
     * Joins the medium date and the time of the same instant with a space.
     */
    private String formatDateTime(Calendar cal) {
        return new StringBuilder()
                .append(dateFormat.format(cal.getTime())).append(" ")
                .append(timeFormat.format(cal.getTime()))
                .toString();
    }

    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        // Only the branches that set this to true claim the view; any other id is left to the
        // adapter's default binding.
        boolean done = false;

        switch (view.getId()) {
            case R.id.mission_row_device_identity: {
                String alias = cursor.getString(columnIndex);

                // An empty alias switches to the DEVICE_SERIAL column of the same row, which the
                // cursor must include.
                if (alias.equals("")) {
                    // Fall back to the device serial when no alias is set
                    alias = cursor.getString(cursor.getColumnIndex("DEVICE_SERIAL"));
                }

                ((TextView)view).setText(alias);

                done = true;

                break;
            }

            case R.id.mission_row_device_storage:
                // Storage codes: 1 shows the external icon, 2 the Dropbox icon, and any other
                // value, including 0, the internal icon.
                switch (cursor.getInt(columnIndex)) {
                    default:
                        ((ImageView)view).setImageResource(R.drawable.storage_method_internal);

                        break;

                    case 1:
                        ((ImageView)view).setImageResource(R.drawable.storage_method_external);

                        break;

                    case 2:
                        ((ImageView)view).setImageResource(R.drawable.storage_method_dropbox);

                        break;
                }

                done = true;

                break;

            // The column holds a timestamp that MissionDao.fromTimestamp turns into a calendar
            // before formatting; the ended column below works the same way.
            case R.id.mission_row_started:
                ((TextView)view).setText(formatDateTime(MissionDao.fromTimestamp(cursor.getLong(columnIndex))));

                done = true;
                break;

            case R.id.mission_row_ended:
                ((TextView)view).setText(formatDateTime(MissionDao.fromTimestamp(cursor.getLong(columnIndex))));

                done = true;
                break;

            // Status codes map to a text and a colour: 0 is green, 4–7 and 9 are red, and 1–3 and
            // 8 stay yellow. An unknown code clears the text and sets colour 0, which is fully
            // transparent.
            case R.id.mission_row_status: {
                String text = "";
                int textColor = Color.YELLOW;

                done = true;

                // Without resources, the view is claimed but left unchanged.
                if (resources == null) {
                    return done;
                }

                switch (cursor.getInt(columnIndex)) {
                    case 1:
                        text = resources.getString(R.string.mission_status_result_unverified);
                        break;

                    case 0:
                        text = resources.getString(R.string.mission_status_result_ok);
                        textColor = Color.GREEN;
                        break;

                    case 4:
                        text = resources.getString(R.string.mission_status_result_abovemax);
                        textColor = Color.RED;
                        break;

                    case 5:
                        text = resources.getString(R.string.mission_status_result_belowmin);
                        textColor = Color.RED;
                        break;

                    case 2:
                        text = resources.getString(R.string.mission_status_result_nodata);
                        break;

                    case 6:
                        text = resources.getString(R.string.mission_status_result_outrange);
                        textColor = Color.RED;
                        break;

                    case 3:
                        text = resources.getString(R.string.mission_status_result_nocheck);
                        break;

                    case 7:
                        text = resources.getString(R.string.mission_status_result_abovemkt);
                        textColor = Color.RED;
                        break;

                    case 9:
                        text = resources.getString(R.string.mission_status_result_belowmkt);
                        textColor = Color.RED;
                        break;

                    case 8:
                        text = resources.getString(R.string.mission_status_out_of_time);
                        break;

                    default:
                        text = "";
                        textColor = 0;
                        break;
                }

                ((TextView)view).setTextColor(textColor);
                ((TextView)view).setText(text);

                break;
            }

            case R.id.mission_row_sender:
            case R.id.mission_row_receiver:
                String text = cursor.getString(columnIndex);

                ((TextView)view).setText(text);

                break;

            case R.id.mission_row_email_sent:
                // The icon shows when EMAIL_SENT and TECNOCLOUD_SENT add up to more than zero,
                // e.g. 0 and 1. INVISIBLE keeps the icon's space in the row, so the other views
                // don't shift.
                if (cursor.getInt(cursor.getColumnIndex("EMAIL_SENT")) + cursor.getInt(cursor.getColumnIndex("TECNOCLOUD_SENT")) > 0) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.INVISIBLE);
                }

                done = true;

                break;
        }

        return done;
    }
}
