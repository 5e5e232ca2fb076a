package com.branerix.android.commonui.core.uicomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;

/**
 * A view holding one check box, styled by
 * the theme (AppCompat tint), centered in it. Callers reach the check box through
 * {@link #getCheckBox()}; showing or hiding this view shows or hides the check box.
 */
public class CUIInforCheckBox extends FrameLayout {

    @NonNull
    private final CheckBox mCheckBox;

    public CUIInforCheckBox(@NonNull Context context) {
        this(context, null);
    }

    public CUIInforCheckBox(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CUIInforCheckBox(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mCheckBox = new AppCompatCheckBox(context);
        addView(mCheckBox, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    @NonNull
    public CheckBox getCheckBox() {
        return mCheckBox;
    }
}
