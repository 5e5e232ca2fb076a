package com.branerix.android.commonui.core.utilities;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Utility class used to save the data returned by asynchronous calls, along with the handle used to
 * identify the request
 * It is equivalent to a {@link CUIAsynchronousResult} paired with a {@link CUIAsynchronousHandle}
 *
 * @param <T> The result type
 */
public class CUIAsynchronousData<T> {

    @Nullable
    private CUIAsynchronousHandle mHandle;
    @Nullable
    private CUIAsynchronousResult<T> mData;

    /**
     * Leaves the handle null until setHandle is called.
     */
    public CUIAsynchronousData(@NonNull CUIAsynchronousResult<T> data) {
        mData = data;
    }

    /**
     * Leaves the data null until setData is called.
     */
    public CUIAsynchronousData(@Nullable CUIAsynchronousHandle handle) {
        mHandle = handle;
    }

    /**
     * Either argument may be null; no check ties the data to the handle.
     */
    public CUIAsynchronousData(@Nullable CUIAsynchronousResult<T> data, @Nullable CUIAsynchronousHandle handle) {
        mData = data;
        mHandle = handle;
    }

    @Nullable
    public CUIAsynchronousResult<T> getData() {
        return mData;
    }

    @Nullable
    public CUIAsynchronousHandle getHandle() {
        return mHandle;
    }

    public void setData(@Nullable CUIAsynchronousResult<T> data) {
        mData = data;
    }

    public void setHandle(@Nullable CUIAsynchronousHandle handle) {
        mHandle = handle;
    }
}
