// Stand-in for the AChartEngine library (org.achartengine), written for this project.
package org.achartengine.chart;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Draws each series of the dataset as a polyline: x from the first to the last time of all
 * series, y over the renderer's y range where set, else over the data's range.
 */
public class TimeChart {
    /**
     * Each axis always gets four divisions, so five gridlines and five labels, and the y labels
     * always show one decimal; this stub has no renderer setting for the label count.
     */
    private static final int DIVISIONS = 4;
    /**
     * The grid colour is fixed, and this renderer stub offers no way to change it.
     */
    private static final int GRID_COLOR = 0x4BC8C8C8;

    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private String dateFormat;

    public TimeChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        this.dataset = dataset;
        this.renderer = renderer;
    }

    /** A SimpleDateFormat pattern for the x labels; null picks one from the time span. */
    public void setDateFormat(String format) {
        dateFormat = format;
    }

    /**
     * No chart title, axis titles or point markers are drawn, and this renderer stub has no
     * settings for them, whereas AChartEngine's XY charts draw those that are set.
     */
    public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
        int[] m = renderer.getMargins();
        float textSize = renderer.getLabelsTextSize();
        float left = x + m[1], top = y + m[0], right = x + width - m[3];
        float bottom = y + height - m[2] - textSize - 4;  // room for the x labels
        paint.setAntiAlias(renderer.isAntialiasing());
        paint.setStyle(Paint.Style.FILL);
        if (renderer.isApplyBackgroundColor()) {
            paint.setColor(renderer.getBackgroundColor());
            canvas.drawRect(x, y, x + width, y + height, paint);
        }

        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
        double minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            TimeSeries series = dataset.getSeriesAt(s);
            for (int i = 0; i < series.getItemCount(); i++) {
                minX = Math.min(minX, series.getX(i));
                maxX = Math.max(maxX, series.getX(i));
                minY = Math.min(minY, series.getY(i));
                maxY = Math.max(maxY, series.getY(i));
            }
        }
        boolean hasData = minX <= maxX;
        if (!hasData) {
            minX = 0; maxX = 1; minY = 0; maxY = 1;
        }
        if (!Double.isNaN(renderer.getYAxisMin())) minY = renderer.getYAxisMin();
        if (!Double.isNaN(renderer.getYAxisMax())) maxY = renderer.getYAxisMax();
        if (maxX <= minX) maxX = minX + 1;
        if (maxY <= minY) { minY -= 1; maxY = minY + 2; }

        // grid and labels
        DateFormat xFormat = dateFormat != null ? new SimpleDateFormat(dateFormat)
                : maxX - minX < 24 * 3600 * 1000 ? DateFormat.getTimeInstance(DateFormat.SHORT)
                : DateFormat.getDateInstance(DateFormat.SHORT);
        Paint.Align yAlign = renderer.getYLabelsAlign();
        float yLabelX = yAlign == Paint.Align.RIGHT ? left - 4 : yAlign == Paint.Align.LEFT ? x + 2 : (x + left) / 2;
        paint.setTextSize(textSize);
        for (int i = 0; i <= DIVISIONS; i++) {
            float gy = bottom - (bottom - top) * i / DIVISIONS;
            float gx = left + (right - left) * i / DIVISIONS;
            paint.setColor(GRID_COLOR);
            if (renderer.isShowGridY()) canvas.drawLine(left, gy, right, gy, paint);
            if (renderer.isShowGridX()) canvas.drawLine(gx, top, gx, bottom, paint);
            // Only the colour of y scale 0 is read, since this stub plots every series against one
            // y scale.
            paint.setColor(renderer.getYLabelsColor(0));
            paint.setTextAlign(yAlign);
            canvas.drawText(String.format("%.1f", minY + (maxY - minY) * i / DIVISIONS), yLabelX, gy + textSize / 3, paint);
            if (hasData) {
                paint.setColor(renderer.getXLabelsColor());
                paint.setTextAlign(Paint.Align.CENTER);
                long t = Math.round(minX + (maxX - minX) * i / DIVISIONS);
                canvas.drawText(xFormat.format(new Date(t)), gx, bottom + textSize + 2, paint);
            }
        }

        paint.setColor(renderer.getAxesColor());
        canvas.drawLine(left, top, left, bottom, paint);
        canvas.drawLine(left, bottom, right, bottom, paint);

        // series
        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        paint.setStyle(Paint.Style.STROKE);
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            TimeSeries series = dataset.getSeriesAt(s);
            XYSeriesRenderer r = s < renderer.getSeriesRendererCount()
                    ? renderer.getSeriesRendererAt(s) : new XYSeriesRenderer();
            paint.setColor(r.getColor());
            paint.setStrokeWidth(r.getLineWidth());
            Path path = new Path();
            for (int i = 0; i < series.getItemCount(); i++) {
                float px = (float) (left + (series.getX(i) - minX) / (maxX - minX) * (right - left));
                float py = (float) (bottom - (series.getY(i) - minY) / (maxY - minY) * (bottom - top));
                if (i == 0) path.moveTo(px, py); else path.lineTo(px, py);
                if (series.getItemCount() == 1) canvas.drawPoint(px, py, paint);
            }
            canvas.drawPath(path, paint);
        }
        canvas.restore();
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
    }
}
