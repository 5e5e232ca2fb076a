// Stand-in for MPAndroidChart 3.1.0 (com.github.mikephil.charting), which no registry serves here:
// replaces the library's ViewPortHandler. Nothing is drawn, so it holds no view port state; it is a type only.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
