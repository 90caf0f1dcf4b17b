/*
 * Builds and shows a time chart of the mission's temperature samples, read from static fields of
 * MissionActivity. The first onResume fills the dataset and renderer through refreshChart, wraps
 * them in a chart view and adds that view to the chart container; later resumes only repaint it.
 * refreshChart clears the old series and renderers, adds the temperature series, then flat lines
 * for the absolute limits and the optional MKT, and finally sets styling and the Y range. mDataset
 * and mRenderer are never reassigned, so the chart view keeps drawing from the same objects.
 */
package com.fenvania.tempnfc;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenvania.device.Sample;
import com.fenvania.tempnfcent.R;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class ChartFragment extends Fragment
{
    /**
     * Null until the first onResume creates the view; once it is set, later resumes only repaint
     * instead of rebuilding.
     */
    private GraphicalView mChartView = null;
	/**
	 * Created with the fragment and refilled in place by refreshChart; the chart view is built on
	 * this object.
	 */
	private XYMultipleSeriesDataset mDataset = new org.achartengine.model.XYMultipleSeriesDataset();
	private XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();
    private TimeSeries mTemperatureSeries;
    /**
     * One reference reused for each series renderer built in refreshChart; afterwards it points at
     * the last one created.
     */
    private XYSeriesRenderer mRendererXY;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{		
		// The chart is not placed in this view directly; onResume looks up a LinearLayout with id
		// chart through the activity and adds the chart there.
		View view = inflater.inflate(R.layout.fragment_mission_graph, container, false);

        return view;
    }

    private void refreshChart()
    {
    	// With no mission loaded nothing changes, so the first call leaves the dataset and
    	// renderer empty.
    	if (MissionActivity.mission != null)
    	{
        	// remove series
        	while (mDataset.getSeriesCount() > 0) {
        		mDataset.removeSeries(0);
        	}
        	// remove renderers
        	while (mRenderer.getSeriesRendererCount() > 0) {
        		mRenderer.removeSeriesRenderer(mRenderer.getSeriesRendererAt(0));
        	}

        	String temperatureSeriesName = getString(R.string.mission_temperature_series);
        	// Mode "1" selects Fahrenheit and any other value shows Celsius; the unit goes at the
        	// end of the series name.
        	if (MissionActivity.temperatureMode.equals("1"))
        	{
        		temperatureSeriesName += " \u00b0F";
        	}
        	else
        	{
        		temperatureSeriesName += " \u00b0C";
        	}

    		// add the main temperature series
            mTemperatureSeries = new TimeSeries(temperatureSeriesName);
			// Starting at opposite extremes lets the first valid reading set both; every plotted
			// value, limits included, updates them for the Y axis range.
			double max = -Double.MAX_VALUE, min = Double.MAX_VALUE;
    		for (int i = 0; i < MissionActivity.mission.samples.size(); i++)
    		{
                Sample sample = MissionActivity.mission.samples.get(i);
                // a high byte of 0xff marks a sample without a valid reading
    			if ((sample.rawValues[0] & 0xff00) == 0xff00) {
                    continue;
                }
    			double temperature = MissionActivity.mission.getTemperature(sample.rawValues[0], MissionActivity.temperatureMode);
    			if (temperature > max) max = temperature;
    			if (temperature < min) min = temperature;
                // The X value is the sample time in milliseconds, as a time chart expects.
                mTemperatureSeries.add(sample.time.getTime(), temperature);
    		}
            mDataset.addSeries(mTemperatureSeries);

    		// Each limit and MKT line is drawn between the first and last sample times, so these
    		// lines need at least two samples.
    		if (MissionActivity.mission.samples.size() > 1)
    		{
        		// add the upper limit series
                TimeSeries upperSeries = new TimeSeries(getString(R.string.mission_validation_absolute_maximum_title));
        		// The limits are kept in raw form in the header and converted like the samples, so
        		// they share the chart's unit.
        		double upperLimit = MissionActivity.mission.getTemperature(MissionActivity.mission.parameters.header.absoluteMaximum, MissionActivity.temperatureMode);
    		    // Including the limits in min/max keeps their lines inside the visible Y range.
    		    if (upperLimit > max) max = upperLimit;
    			if (upperLimit < min) min = upperLimit;
                upperSeries.add(MissionActivity.mission.samples.get(0).time.getTime(), upperLimit);
		        upperSeries.add(MissionActivity.mission.samples.get(MissionActivity.mission.samples.size()-1).time.getTime(), upperLimit);
                mDataset.addSeries(upperSeries);

        		// add the lower limit series
        		TimeSeries lowerSeries = new TimeSeries(getString(R.string.mission_validation_absolute_maximum_title));
        		double lowerLimit = MissionActivity.mission.getTemperature(MissionActivity.mission.parameters.header.absoluteMinimum, MissionActivity.temperatureMode);
    		    if (lowerLimit > max) max = lowerLimit;    		    
    			if (lowerLimit < min) min = lowerLimit;
        		lowerSeries.add(MissionActivity.mission.samples.get(0).time.getTime(), lowerLimit);
        		lowerSeries.add(MissionActivity.mission.samples.get(MissionActivity.mission.samples.size()-1).time.getTime(), lowerLimit);
                mDataset.addSeries(lowerSeries);

                // add the MKT series
                if (MissionActivity.reading != null && MissionActivity.reading.estimatedTemp != 0) {
                    TimeSeries mktSeries = new TimeSeries("MKT");
                    // The MKT is in Celsius; it is turned into Fahrenheit when mode "1" is set, e.g. 25
                    // becomes 25*9/5+32 = 77.
                    double mktLimit = MissionActivity.reading.estimatedTemp;
                    if (MissionActivity.temperatureMode.equals("1")) {
                        mktLimit = mktLimit * 9 / 5 + 32;
                    }
                    mktSeries.add(MissionActivity.mission.samples.get(0).time.getTime(), mktLimit);
                    mktSeries.add(MissionActivity.mission.samples.get(MissionActivity.mission.samples.size()-1).time.getTime(), mktLimit);
                    mDataset.addSeries(mktSeries);
                }
    		}
    		
            // Renderers pair with series by index: temperature, upper, lower, MKT. With one sample
            // or no MKT, the extra renderers are removed below.
            mRendererXY = new XYSeriesRenderer();
    		mRendererXY.setColor(Color.YELLOW);
    		mRendererXY.setLineWidth(8);
    		mRenderer.addSeriesRenderer(mRendererXY);
            mRendererXY = new XYSeriesRenderer();
    		mRendererXY.setColor(Color.RED);
    		mRendererXY.setLineWidth(2);
    		mRenderer.addSeriesRenderer(mRendererXY);
            mRendererXY = new XYSeriesRenderer();
    		mRendererXY.setColor(Color.BLUE);
    		mRendererXY.setLineWidth(2);
	    	mRenderer.addSeriesRenderer(mRendererXY);
            mRendererXY = new XYSeriesRenderer();
    		mRendererXY.setColor(Color.GREEN);
    		mRendererXY.setLineWidth(2);
	    	mRenderer.addSeriesRenderer(mRendererXY);
	    	// Trims renderers from the end until they match the series; e.g. a single-sample
	    	// mission has one series, so green, blue and red are dropped and yellow is left.
	    	while (mRenderer.getSeriesRendererCount() > mDataset.getSeriesCount()) {
	    		mRenderer.removeSeriesRenderer(mRenderer.getSeriesRendererAt(mRenderer.getSeriesRendererCount() - 1));
	    	}
	    	
	    	mRenderer.setShowGridY(true);
	    	mRenderer.setShowGridX(true);

	    	int dpi = this.getResources().getDisplayMetrics().densityDpi;
	    	// Label size follows screen density; any density not listed falls through default into
	    	// the XHIGH case and gets 32.
	    	switch (dpi) {
	        	case DisplayMetrics.DENSITY_LOW:
	            	mRenderer.setLabelsTextSize(16);
	        		break;
	        	case DisplayMetrics.DENSITY_MEDIUM:
		        	mRenderer.setLabelsTextSize(18);
		        	break;
	        	case DisplayMetrics.DENSITY_HIGH:
		        	mRenderer.setLabelsTextSize(18);
		        	break;
	        	default:
	        	case DisplayMetrics.DENSITY_XHIGH:
	        		mRenderer.setLabelsTextSize(32);
	        		break;
	        	case DisplayMetrics.DENSITY_XXHIGH:
	        		mRenderer.setLabelsTextSize(32);
	        		break;
	    	}

	    	mRenderer.setYLabelsAlign(Paint.Align.RIGHT);
            mRenderer.setShowLegend(false);

            // Pads the axis by 5% of the range on each side, e.g. min 2 and max 8 give range 6,
            // padding 0.3 and an axis from 1.7 to 8.3. A range of zero or below (one distinct
            // value, or no valid samples) leaves the axis bounds unset here.
            double range = max - min;
            if (range > 0)
            {            
                max += range / 20; 
                min -= range / 20;
                mRenderer.setYAxisMin(min);
                mRenderer.setYAxisMax(max);
            }
			// The left margin of 40 leaves room for the right-aligned Y labels.
			mRenderer.setMargins(new int[] { 10, 40, 0, 0 });

	    	mRenderer.setInScroll(true);
    	}
    }
    
	@Override
	public void onResume()
	{
		super.onResume();

        if (mChartView == null)
        {    	
        	// Must run before getTimeChartView so the view is created on a filled dataset and
        	// renderer.
        	refreshChart();
    	
        	Activity activity = getActivity();
            // With no activity attached mChartView stays null, so the next resume retries the
            // whole build.
            if (activity != null)
            {
		        mChartView = ChartFactory.getTimeChartView(activity, mDataset, mRenderer, null);
		        LinearLayout layout = (LinearLayout)activity.findViewById(R.id.chart);
		        // If the container is missing, the view is still kept and later resumes only
		        // repaint it.
		        if (layout != null) layout.addView(mChartView);
            }
        }
        else
        {
        	// refreshChart is not called again, so the series keep the data from the first build.
        	mChartView.repaint();
        }
	}
}
