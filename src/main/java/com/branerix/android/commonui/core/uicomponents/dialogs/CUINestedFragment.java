package com.branerix.android.commonui.core.uicomponents.dialogs;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.branerix.android.commonui.core.utilities.CUIILifecycle;

import java.lang.ref.WeakReference;

public abstract class CUINestedFragment extends Fragment implements CUIINestedFragment {

    /**
     * Holds the fragment weakly, so work that keeps this lifecycle does not keep the fragment
     * alive. Once the fragment is collected, it reports stopped and a null context.
     */
    private static class CustomLifecycle implements CUIILifecycle {
        private final WeakReference<CUINestedFragment> mFragmentRef;

        public CustomLifecycle(CUINestedFragment fragment) {
            this.mFragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public boolean isStopped() {
            CUINestedFragment fragment = mFragmentRef.get();
            return fragment == null || fragment.mStopped;
        }

        @Nullable
        @Override
        public Context getContext() {
            CUINestedFragment fragment = mFragmentRef.get();
            return fragment == null ? null : fragment.getActivity();
        }
    }

    @Nullable
    protected CUIDialogFragment mContainerDialogFragment;
    /**
     * Starts as true, so anything checking the lifecycle treats the fragment as stopped until
     * onStart has run.
     */
    protected boolean mStopped = true;

    /**
     * This method overrides {@link CUIINestedFragment#setContainerDialogFragment(CUIDialogFragment)}
     * and should not be invoked
     *
     * @param dialogFragment The dialog hosting the UI controller.
     */
    @Override
    public void setContainerDialogFragment(@Nullable CUIDialogFragment dialogFragment) {
        mContainerDialogFragment = dialogFragment;
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

        // Attempt to find the container dialog fragment
        for (Fragment parentFragment = this; ; ) {
            parentFragment = parentFragment.getParentFragment();

            if (parentFragment == null) {
                // No more parent - Container dialog has not been found
                break;
            }

            if (parentFragment instanceof CUIDialogFragment) {
                // Save parent dialog fragment if found
                mContainerDialogFragment = (CUIDialogFragment) parentFragment;
                break;
            }
        }
    }

    @Override
    public void onStop() {

        super.onStop();
        mStopped = true;
    }

    @Override
    public void onStart() {

        super.onStart();
        // Cleared only after super.onStart, and before the title is set.
        mStopped = false;

        // Update the title of the container dialog
        if(shouldSetContainerDialogFragmentTitle() && mContainerDialogFragment != null) {
            FragmentActivity activity = getActivity();
            // Falls back to the dialog's activity when this fragment has none, so getTitle can
            // still receive null if neither has one.
            mContainerDialogFragment.setTitle(getTitle(activity == null ? mContainerDialogFragment.getActivity() : activity));
        }
    }

    /**
     * By default, the title for the container dialog fragment is only set if this fragment is the
     * direct child fragment if the container dialog fragment, in order to prevent from grandchild
     * nested fragment (which is not intended to be displayed at large inside the {@link CUIDialogFragment})
     * changing its title, to override this behaviour, override this method settings always returning true
     *
     * @return  true is the title for the container dialog should be set on {@link #onStart()}
     */
    protected boolean shouldSetContainerDialogFragmentTitle(){

        // Compares references, so only a direct child of the container passes. A grandchild whose
        // parent is another nested fragment returns false.
        return getParentFragment() == mContainerDialogFragment;
    }

    /**
     * Each call returns a new wrapper, but all of them read the same mStopped flag.
     */
    protected CUIILifecycle getLifeCycle() {
        return new CustomLifecycle(this);
    }

    /**
     * Invokes {@link #onDismiss()} when the fragment is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // onDismiss is tied to destruction, so it runs whenever the fragment is destroyed, whether
        // or not dismiss() was called.
        onDismiss();
    }

    protected void setToolbar(Toolbar toolbar) {
        if(mContainerDialogFragment != null)
            mContainerDialogFragment.setToolbar(toolbar);
    }

    @Override
    public boolean skipOnBackButton() {
        return false;
    }

    /**
     * Return the title which should be used in the header of the containing {@link CUIDialogFragment}
     * Returning null makes the title of the containing {@link CUIDialogFragment} stay unchanged
     *
     * @param context The context used to retrive strings if needed, it may be null if used outside of valid activity (e.g. using always context)
     * @return String Title of the dialog.
     */
    @Nullable
    public abstract String getTitle(Context context);

    /**
     * Called when the dialog is canceled.
     */
    @Override
    public void onCancel() {}

    /**
     * Called when the fragment is dismissed, this may be eiher due to user interaction or
     * using {@link #dismiss()} method
     */
    public void onDismiss() {}

    /**
     * Closes the parent {@link CUIDialogFragment} if exists
     * @return true if the dismissal was successful (e.g. a parent dialog fragment was found and dismissed)
     */
    public boolean dismiss(){

        // Returns false and does nothing when no container dialog was found or set.
        if(mContainerDialogFragment != null) {

            mContainerDialogFragment.dismiss();
            return true;
        }

        return false;
    }
}
