package com.branerix.android.commonui.core.utilities;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Utility class which simulates a Result type, holding either a result or an error
 *
 * @param <R> The result type
 */
public class CUIAsynchronousResult<R> {

    /**
     * Each constructor sets exactly one field. A failed result returns null from getResult, and a
     * successful one returns null from getError.
     */
    @Nullable
    private R mResult;
    @Nullable
    private String mError;

    /**
     * Create a successful result
     * @param result The result
     */
    public CUIAsynchronousResult(@NonNull R result){
        mResult = result;
    }

    /**
     * Create a failed result
     * @param error The error message
     */
    public CUIAsynchronousResult(@NonNull String error){
        mError = error;
    }

    @Nullable
    public R getResult() {
        return mResult;
    }

    @Nullable
    public String getError() {
        return  mError;
    }
}
