package com.fenvania.tempnfc;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvania.device.Reading;
import com.fenvania.tempnfcent.R;

/**
 * Summary page of MissionActivity: the analysis of MissionActivity.mission and the logger's serial.
 */
public class MissionSummaryFragment extends Fragment {

    // Indexed by Reading.status.
    private static final int[] STATUS_TEXTS = {
        R.string.mission_status_result_ok,
        R.string.mission_status_result_unverified,
        R.string.mission_status_result_nodata,
        R.string.mission_status_result_nocheck,
        R.string.mission_status_result_abovemax,
        R.string.mission_status_result_belowmin,
        R.string.mission_status_result_outrange,
        R.string.mission_status_result_abovemkt,
        R.string.mission_status_out_of_time,
        R.string.mission_status_result_belowmkt
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mission_summary, container, false);
        Reading reading = MissionActivity.reading;
        if (MissionActivity.mission != null && reading != null) {
            if (reading.status >= 0 && reading.status < STATUS_TEXTS.length) {
                setText(view, R.id.summary_result, getString(STATUS_TEXTS[reading.status]));
            }
            setText(view, R.id.summary_minimum, formatTemperature(reading.min));
            setText(view, R.id.summary_mean, formatTemperature(reading.mean));
            setText(view, R.id.summary_mkt, formatTemperature(reading.estimatedTemp));
            setText(view, R.id.summary_maximum, formatTemperature(reading.max));
            setText(view, R.id.summary_serial,
                String.format("%08X", MissionActivity.mission.parameters.deviceInfo.info.serialHigh)
                    + String.format("%08X", MissionActivity.mission.parameters.deviceInfo.info.serialLow));
        }
        return view;
    }

    private static void setText(View view, int id, String text) {
        ((TextView) view.findViewById(id)).setText(text);
    }

    /**
     * The analysis is in Celsius; mode "1" shows it in Fahrenheit.
     */
    private static String formatTemperature(double celsius) {
        if (Double.isNaN(celsius)) {
            return "-";
        }
        if ("1".equals(MissionActivity.temperatureMode)) {
            return String.format("%.2f \u00b0F", celsius * 1.8 + 32);
        }
        return String.format("%.2f \u00b0C", celsius);
    }
}
