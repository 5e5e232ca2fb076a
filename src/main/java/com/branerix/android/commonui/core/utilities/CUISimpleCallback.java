package com.branerix.android.commonui.core.utilities;

/**
 * A callback that hands back one value,
 * e.g. the operation a menu should apply after an item click.
 *
 * @param <T> The value type
 */
public interface CUISimpleCallback<T> {
    void callback(T value);
}
