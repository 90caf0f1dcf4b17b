// Stand-in for the AChartEngine library (org.achartengine), written for this project.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.chart.TimeChart;

/** A view that draws its chart over its whole area. */
public class GraphicalView extends View {
    private final TimeChart chart;
    private final Paint paint = new Paint();

    /**
     * Handles no touches or zoom, unlike AChartEngine's view.
     */
    public GraphicalView(Context context, TimeChart chart) {
        super(context);
        this.chart = chart;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        chart.draw(canvas, 0, 0, getWidth(), getHeight(), paint);
    }

    /** Redraws the chart from the current dataset and renderer; safe from any thread. */
    public void repaint() {
        postInvalidate();
    }
}
