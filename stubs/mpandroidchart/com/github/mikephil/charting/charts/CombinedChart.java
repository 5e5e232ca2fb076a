// Stand-in for MPAndroidChart 3.1.0 (com.github.mikephil.charting), which no registry serves here:
// replaces the library's CombinedChart (bars and scatter points in one chart; draws nothing).
package com.github.mikephil.charting.charts;

import android.content.Context;

import com.github.mikephil.charting.data.CombinedData;

public class CombinedChart extends BarLineChartBase<CombinedData> {

    public CombinedChart(Context context) {
        super(context);
    }
}
