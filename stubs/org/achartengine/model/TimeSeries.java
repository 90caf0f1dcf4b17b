// Stand-in for the AChartEngine library (org.achartengine), written for this project.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** A list of (time, value) points, kept in the order added; the plain renderer shows no title. */
public class TimeSeries {
    private final List<Long> times = new ArrayList<>();
    private final List<Double> values = new ArrayList<>();

    /**
     * Title is ignored; AChartEngine's TimeSeries keeps it.
     */
    public TimeSeries(String title) {
    }

    public void add(Date x, double y) {
        times.add(x.getTime());
        values.add(y);
    }

    public int getItemCount() {
        return times.size();
    }

    /** The time of point index, in milliseconds since the epoch. */
    public double getX(int index) {
        return times.get(index);
    }

    public double getY(int index) {
        return values.get(index);
    }
}
