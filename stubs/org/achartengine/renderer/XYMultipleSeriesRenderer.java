// Stand-in for the AChartEngine library (org.achartengine), written for this project.
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.graphics.Color;
import android.graphics.Paint;

/**
 * Series renderers (matched to series by index) and the chart's look. The stand-in chart draws
 * no legend and handles no touches.
 */
public class XYMultipleSeriesRenderer {
    private final List<XYSeriesRenderer> renderers = new ArrayList<>();
    private boolean showGridX, showGridY;
    private boolean applyBackgroundColor, antialiasing = true;
    private int backgroundColor = Color.BLACK, axesColor = Color.LTGRAY, labelsColor = Color.LTGRAY;
    private int xLabelsColor = Color.LTGRAY;
    private int[] yLabelsColor = {Color.LTGRAY};
    private float labelsTextSize = 10;
    private Paint.Align yLabelsAlign = Paint.Align.CENTER;
    private double yAxisMin = Double.NaN, yAxisMax = Double.NaN;
    private int[] margins = {20, 30, 10, 20};

    public void addSeriesRenderer(XYSeriesRenderer r) { renderers.add(r); }
    public void removeSeriesRenderer(XYSeriesRenderer r) { renderers.remove(r); }
    public int getSeriesRendererCount() { return renderers.size(); }
    public XYSeriesRenderer getSeriesRendererAt(int index) { return renderers.get(index); }

    public boolean isShowGridX() { return showGridX; }
    public void setShowGridX(boolean show) { showGridX = show; }
    public boolean isShowGridY() { return showGridY; }
    public void setShowGridY(boolean show) { showGridY = show; }
    /**
     * Ignored in this stub; in AChartEngine, false hides the legend.
     */
    public void setShowLegend(boolean show) { }
    /**
     * Ignored in this stub; in AChartEngine it tells the chart that it sits inside a scrolling
     * view.
     */
    public void setInScroll(boolean inScroll) { }
    public boolean isApplyBackgroundColor() { return applyBackgroundColor; }
    public void setApplyBackgroundColor(boolean apply) { applyBackgroundColor = apply; }
    public boolean isAntialiasing() { return antialiasing; }
    public void setAntialiasing(boolean antialiasing) { this.antialiasing = antialiasing; }
    public int getBackgroundColor() { return backgroundColor; }
    public void setBackgroundColor(int color) { backgroundColor = color; }
    public int getAxesColor() { return axesColor; }
    public void setAxesColor(int color) { axesColor = color; }
    public int getLabelsColor() { return labelsColor; }
    public void setLabelsColor(int color) { labelsColor = color; }
    public int getXLabelsColor() { return xLabelsColor; }
    public void setXLabelsColor(int color) { xLabelsColor = color; }

    public int getYLabelsColor(int scale) {
        return scale < yLabelsColor.length ? yLabelsColor[scale] : Color.LTGRAY;
    }

    public void setYLabelsColor(int scale, int color) {
        if (scale >= yLabelsColor.length) {
            int old = yLabelsColor.length;
            yLabelsColor = Arrays.copyOf(yLabelsColor, scale + 1);
            Arrays.fill(yLabelsColor, old, scale + 1, Color.LTGRAY);
        }
        yLabelsColor[scale] = color;
    }

    public float getLabelsTextSize() { return labelsTextSize; }
    public void setLabelsTextSize(float size) { labelsTextSize = size; }
    public Paint.Align getYLabelsAlign() { return yLabelsAlign; }
    public void setYLabelsAlign(Paint.Align align) { yLabelsAlign = align; }

    /** NaN when not set: the chart then uses the data's minimum. */
    public double getYAxisMin() { return yAxisMin; }
    public void setYAxisMin(double min) { yAxisMin = min; }
    /** NaN when not set: the chart then uses the data's maximum. */
    public double getYAxisMax() { return yAxisMax; }
    public void setYAxisMax(double max) { yAxisMax = max; }

    /** Top, left, bottom, right, in pixels. */
    public int[] getMargins() { return margins; }
    public void setMargins(int[] margins) { this.margins = margins; }
}
