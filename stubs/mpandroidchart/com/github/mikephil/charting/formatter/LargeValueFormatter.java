// Stand-in for MPAndroidChart 3.1.0 (com.github.mikephil.charting), which no registry serves here:
// replaces the library's LargeValueFormatter: large numbers get a thousands suffix with three
// significant digits, e.g. 1200 -> "1.2k", 12345 -> "12.3k", 2500000 -> "2.5m".
package com.github.mikephil.charting.formatter;

import java.math.BigDecimal;
import java.math.MathContext;

public class LargeValueFormatter extends ValueFormatter {

    private static final String[] SUFFIX = {"", "k", "m", "b", "t"};
    private static final BigDecimal THOUSAND = BigDecimal.valueOf(1000);
    private static final MathContext THREE_DIGITS = new MathContext(3);

    private String mText = "";

    public LargeValueFormatter() {
    }

    /** @param appendix text put after every formatted value */
    public LargeValueFormatter(String appendix) {
        mText = appendix;
    }

    @Override
    public String getFormattedValue(float value) {
        return makePretty(value) + mText;
    }

    private static String makePretty(double number) {
        BigDecimal scaled = new BigDecimal(number).round(THREE_DIGITS);
        int group = 0;
        while (scaled.abs().compareTo(THOUSAND) >= 0 && group < SUFFIX.length - 1) {
            scaled = scaled.divide(THOUSAND).round(THREE_DIGITS);
            group++;
        }
        if (scaled.signum() == 0) {
            return "0";
        }
        return scaled.stripTrailingZeros().toPlainString() + SUFFIX[group];
    }
}
