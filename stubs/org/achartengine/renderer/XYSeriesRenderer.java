// Stand-in for the AChartEngine library (org.achartengine), written for this project.
package org.achartengine.renderer;

import android.graphics.Color;

/** Colour and line width of one series. */
public class XYSeriesRenderer {
    private int color = Color.BLUE;
    private float lineWidth = 1;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }
}
