// Stand-in for MPAndroidChart 3.1.0 (com.github.mikephil.charting), which no registry serves here:
// replaces the library's ComponentBase (the enabled flag shared by axes, legend and description).
package com.github.mikephil.charting.components;

public abstract class ComponentBase {

    protected boolean mEnabled = true;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }
}
