package com.fenvania.tempnfc;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.widget.SimpleCursorAdapter;

import com.fenvania.device.TecnoReadContentProviderEnt;
import com.fenvania.device.ThermistorReader;
import com.fenvania.tempnfcent.R;

/**
 * Table page of MissionActivity: one row per reading, as TecnoReadContentProviderEnt gives them.
 */
public class MissionTableFragment extends ListFragment {

    /**
     * Hands the mission and the temperature unit to the provider that lists the readings.
     */
    public void setMission(ThermistorReader reader, String mode) {
        TecnoReadContentProviderEnt.reader = reader;
        TecnoReadContentProviderEnt.unit = mode;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Cursor cursor = getActivity().getContentResolver().query(
            TecnoReadContentProviderEnt.CONTENT_URI, null, null, null, null);
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(getActivity(), R.layout.tecnoread_row,
            cursor, new String[] { "when", "value1" },
            new int[] { R.id.tecnoread_row_when, R.id.tecnoread_row_value }, 0);
        adapter.setViewBinder(new DateTimeViewBinder(getActivity()));
        setListAdapter(adapter);
    }
}
