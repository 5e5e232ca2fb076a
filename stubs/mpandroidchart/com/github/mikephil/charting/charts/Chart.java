// Stand-in for MPAndroidChart 3.1.0 (com.github.mikephil.charting), which no registry serves here:
// replaces the library's Chart: a plain View that keeps its data, description, legend, x axis and
// marker so they can be read back, and draws nothing. Setting data fills the axis ranges and the
// legend entries from the data.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View {

    /** The colour of a legend entry that shows no form. */
    private static final int COLOR_NONE = 0x00112234;

    protected T mData;
    protected XAxis mXAxis = new XAxis();
    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private IMarker mMarker;
    private boolean mHighLightPerTapEnabled = true;

    public Chart(Context context) {
        super(context);
    }

    public void setData(T data) {
        mData = data;
        notifyDataSetChanged();
    }

    public T getData() {
        return mData;
    }

    /** Takes the axis ranges and, unless the legend is custom, its entries from the data. */
    public void notifyDataSetChanged() {
        if (mData == null) {
            return;
        }
        if (mData.getEntryCount() > 0) {
            calcMinMax();
        }
        if (!mLegend.isLegendCustom()) {
            mLegend.setEntries(computeLegendEntries());
        }
        invalidate();
    }

    protected void calcMinMax() {
        mXAxis.calculate(mData.getXMin(), mData.getXMax());
    }

    /**
     * One entry per colour of each data set, the set's label on its last one; stacked bars give one
     * entry per stack label followed by the set's label.
     */
    private List<LegendEntry> computeLegendEntries() {
        List<LegendEntry> entries = new ArrayList<>();
        for (IDataSet<? extends Entry> set : mData.getDataSets()) {
            List<Integer> colors = set.getColors();
            if (set instanceof IBarDataSet && ((IBarDataSet) set).isStacked()) {
                IBarDataSet bars = (IBarDataSet) set;
                String[] stackLabels = bars.getStackLabels();
                for (int j = 0; j < colors.size() && j < bars.getStackSize(); j++) {
                    String label = stackLabels.length == 0 ? null : stackLabels[j % stackLabels.length];
                    entries.add(new LegendEntry(label, Legend.LegendForm.DEFAULT, Float.NaN, Float.NaN,
                            null, colors.get(j)));
                }
                if (set.getLabel() != null) {
                    entries.add(new LegendEntry(set.getLabel(), Legend.LegendForm.NONE, Float.NaN,
                            Float.NaN, null, COLOR_NONE));
                }
            } else {
                for (int j = 0; j < colors.size() && j < set.getEntryCount(); j++) {
                    boolean last = j == colors.size() - 1 || j == set.getEntryCount() - 1;
                    entries.add(new LegendEntry(last ? set.getLabel() : null, Legend.LegendForm.DEFAULT,
                            Float.NaN, Float.NaN, null, colors.get(j)));
                }
            }
        }
        return entries;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setMarker(IMarker marker) {
        mMarker = marker;
    }

    public IMarker getMarker() {
        return mMarker;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        mHighLightPerTapEnabled = enabled;
    }

    public boolean isHighlightPerTapEnabled() {
        return mHighLightPerTapEnabled;
    }

    /** Nothing is drawn, so there is nothing to animate. */
    public void animateX(int durationMillis) {
    }
}
