package com.branerix.android.commonui.core.uicomponents.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.branerix.android.commonui.core.R;

/**
 * Dialog that hosts nested fragments in one container. The first fragment is given before showing
 * and is added once the view exists.
 */
public class CUIBasicDialogFragment extends CUIDialogFragment {

    /**
     * The tag for showing this fragment.
     */
    public static final String BASIC_DIALOG_TAG = "Basic Dialog Fragment";
    /** The nested fragment being shown. */
    private CUINestedFragment mNestedFragment;
    /** The tag with which the fragment will be added. */
    private String mFragmentTag;
    /** Add the fragment to the backstack. */
    private boolean mAddToBackStack;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the container layout.
        return inflater.inflate(R.layout.cui_dialog_fragment_basic_container, container, true);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs only if setInitialFragment was called on this instance. It must wait until here
        // because nested transactions add into the container view inflated above.
        if (mNestedFragment != null) {
            showNestedFragment(mNestedFragment, mFragmentTag, mAddToBackStack);
        }
    }

    @Override
    protected int getContentID() {
        // A non-zero id is what permits nested fragment transactions; the base class throws when
        // this returns 0.
        return R.id.cui_dialog_fragment_basic_container;
    }

    /**
     * Set which fragment {@link CUIBasicDialogFragment} has to show initially.
     */
    public CUIBasicDialogFragment setInitialFragment(CUINestedFragment fragment, String fragmentTag, boolean addToBackStack) {
        mNestedFragment = fragment;
        mFragmentTag = fragmentTag;
        mAddToBackStack = addToBackStack;
        return this;
    }

    /**
     * Show the dialog using the supplied activity.
     */
    public CUIBasicDialogFragment show(FragmentActivity activity) {
        // Every dialog shown through this method uses the same tag in the activity's fragment
        // manager.
        show(activity.getSupportFragmentManager(), BASIC_DIALOG_TAG);
        return this;
    }

}
