// Stand-in for MPAndroidChart 3.1.0 (com.github.mikephil.charting), which no registry serves here:
// replaces the library's LineChart (draws nothing).
package com.github.mikephil.charting.charts;

import android.content.Context;

import com.github.mikephil.charting.data.LineData;

public class LineChart extends BarLineChartBase<LineData> {

    public LineChart(Context context) {
        super(context);
    }
}
