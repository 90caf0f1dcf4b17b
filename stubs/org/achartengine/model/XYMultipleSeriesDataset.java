// Stand-in for the AChartEngine library (org.achartengine), written for this project.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds TimeSeries only, whereas AChartEngine's dataset takes any XYSeries.
 */
public class XYMultipleSeriesDataset {
    private final List<TimeSeries> series = new ArrayList<>();

    public void addSeries(TimeSeries s) {
        series.add(s);
    }

    public void removeSeries(int index) {
        series.remove(index);
    }

    public int getSeriesCount() {
        return series.size();
    }

    public TimeSeries getSeriesAt(int index) {
        return series.get(index);
    }
}
