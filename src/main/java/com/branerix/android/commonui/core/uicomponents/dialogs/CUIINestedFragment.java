package com.branerix.android.commonui.core.uicomponents.dialogs;

import androidx.annotation.Nullable;

/**
 * A fragment shown inside a
 * {@link CUIDialogFragment} through {@link CUIDialogFragment#showNestedFragment(androidx.fragment.app.Fragment)}.
 */
public interface CUIINestedFragment {

    /**
     * Called by the dialog when the fragment is shown in it.
     *
     * @param dialogFragment The dialog hosting the fragment.
     */
    void setContainerDialogFragment(@Nullable CUIDialogFragment dialogFragment);

    /**
     * @return true if going back skips this fragment (it leaves the dialog's back stack once
     * another fragment is shown over it)
     */
    boolean skipOnBackButton();

    /**
     * Called when the hosting dialog is canceled.
     */
    void onCancel();
}
