/*
 * Exposes whether a component has stopped, and its context, which may be null.
 */
package com.branerix.android.commonui.core.utilities;

import android.content.Context;

import androidx.annotation.Nullable;

public interface CUIILifecycle {

    /**
     * The nested fragment's implementation also returns true once that fragment has been garbage
     * collected.
     */
    boolean isStopped();

    @Nullable
    Context getContext();
}
