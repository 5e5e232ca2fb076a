package com.branerix.android.commonui.core.uicomponents.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.branerix.android.commonui.core.R;
import com.branerix.android.commonui.core.utilities.CUIUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

/**
 * Dialog fragment that keeps its own backstack of nested child fragments, tracked by tag. It sizes
 * itself either full screen or as a dialog capped to a square that fits the screen.
 */
public abstract class CUIDialogFragment extends DialogFragment {

    /**
     * Marks an animation slot as not overridden, so the default at the same index is used.
     */
    protected static final int NO_ANIMATION = -1;

    private static final String CURRENT_FRAGMENT_KEY = "Current fragment";
    private static final String BACKSTACK_KEY = "Custom BackStack";
    private static final String FULLSCREEN_KEY = "Fullscreen";
    private static final String DIALOG_IN_TABLET_KEY = "Show as a dialog in tablets";
    private static final String HIDE_TITLE_KEY = "Hide title";
    private static final String THEME_KEY = "Theme";
    private static final String TAG = CUIDialogFragment.class.getSimpleName();

    /** null when not set. */
    private Boolean mFullScreenSetting = null;
    /** null when not set. */
    private Boolean mShowAsDialogInTablets = true;
    /**
     * The head of the list is the top entry; push, poll and peek all act on the head. Entries hold
     * only tags, so the stack can be saved in instance state and fragments are looked up in the
     * child manager.
     */
    protected LinkedList<FragmentEntry> mBackStack = new LinkedList<>();

    /**
     * Index order is forward enter, forward exit, back enter, back exit, which is how
     * setAnimations reads it.
     */
    private int[] mDefaultFragmentAnimations = {
            R.animator.cui_slide_in_right,
            R.animator.cui_slide_out_left,
            R.animator.cui_slide_in_left,
            R.animator.cui_slide_out_right};

    private int[] mOverriddenFragmentAnimations = {
            NO_ANIMATION,
            NO_ANIMATION,
            NO_ANIMATION,
            NO_ANIMATION
    };

    /**
     * Whether onCreate has completed.
     */
    private boolean mDialogCreated;
    /**
     * Dismiss was requested before onCreate completed; the dialog is dismissed once created.
     */
    private boolean mDismiss;
    /** Whether this dialog is showing in full screen. */
    private boolean mFullScreenState;

    // The preferred size of this dialog fragment when not shown in full screen
    protected Integer mPreferredWidth;
    protected Integer mPreferredHeight;
    /** When set to true, the dialog won't have title on top. */
    private boolean mHideTitle;
    /**
     * Custom theme.
     */
    @Nullable
    @StyleRes
    private Integer mTheme;

    /**
     * Keep a reference of the main fragment being shown to keep track and react
     * (like pop the backStack) in case of cancel events.
     */
    private FragmentEntry mCurrentNestedFragment;
    /** Keep reference to the dialog. */
    protected Dialog mDialog;
    /**
     * The main toolbar of this fragment.
     */
    private Toolbar mToolbar;
    @Nullable
    private OnDismissListener mOnDismissListener;
    private DialogInterface.OnCancelListener mOnCancelListener;
    private Set<BackPressedListener> mBackPressedListeners;

    @CallSuper
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(FULLSCREEN_KEY)) {
                mFullScreenSetting = savedInstanceState.getBoolean(FULLSCREEN_KEY);
            }
            if (savedInstanceState.containsKey(DIALOG_IN_TABLET_KEY)) {
                mShowAsDialogInTablets = savedInstanceState.getBoolean(DIALOG_IN_TABLET_KEY);
            }

            // Either list type is accepted. Any other saved value leaves the empty stack in place.
            Serializable serializedBackstack = savedInstanceState.getSerializable(BACKSTACK_KEY);
            if (serializedBackstack instanceof LinkedList<?>) {
                //noinspection unchecked
                mBackStack = (LinkedList<FragmentEntry>) serializedBackstack;
            } else if (serializedBackstack instanceof ArrayList<?>) {
                //noinspection unchecked
                mBackStack = new LinkedList<>((ArrayList<FragmentEntry>) serializedBackstack);
            }

            mCurrentNestedFragment = (FragmentEntry) savedInstanceState.getSerializable(CURRENT_FRAGMENT_KEY);
            // Both were read back apart, so the current entry is pointed at the equal top entry
            // again; the checks below compare the two by identity.
            FragmentEntry top = mBackStack.peek();
            if (mCurrentNestedFragment != null && top != null && top.mTag.equals(mCurrentNestedFragment.mTag)) {
                mCurrentNestedFragment = top;
            }
            mHideTitle = savedInstanceState.getBoolean(HIDE_TITLE_KEY, false);

            // Custom theme set
            if (savedInstanceState.containsKey(THEME_KEY)) {
                mTheme = savedInstanceState.getInt(THEME_KEY);
            }
        }

        Activity activity = getActivity();

        // Use the dialog theme of the custom theme.
        if (mTheme != null && activity != null) {
            // Reads the dialogTheme attribute of the custom theme. A result of 0 means the theme
            // defines none, and the default style is kept.
            TypedArray a = activity.obtainStyledAttributes(mTheme, new int[]{android.R.attr.dialogTheme});
            int dialogTheme = a.getResourceId(0, 0);
            a.recycle();

            if (dialogTheme != 0) {
                setStyle(STYLE_NORMAL, dialogTheme);
            }
        }

        // Fixes mFullScreenState before the dialog is built, so isFullScreen() holds from here on.
        saveFullScreenState(activity);

        // Before this point dismiss() only sets mDismiss; the deferred dismissal is carried out
        // here.
        mDialogCreated = true;
        if (mDismiss) {
            super.dismiss();
            mDismiss = false;
        }
    }

    @CallSuper
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mDialog = super.onCreateDialog(savedInstanceState);

        // Catch the back button press on the dialog
        // Acts only on a key-up that was not canceled, so one press is handled once. Listeners are
        // asked first, and the first to return true consumes the press; HashSet order is
        // unspecified. A cancelable dialog goes back one step and cancels at the root. Otherwise
        // the home screen is started and the dialog stays.
        mDialog.setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                if (mBackPressedListeners != null && !mBackPressedListeners.isEmpty()) {
                    for (BackPressedListener backPressedListener : mBackPressedListeners) {
                        if (backPressedListener.backPressed()) {
                            return true;
                        }
                    }
                }
                if (isCancelable()) {
                    back(true);
                } else {
                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                    startMain.addCategory(Intent.CATEGORY_HOME);
                    startActivity(startMain);
                }
                return true;
            }
            return false;
        });
        // Window features must be requested before the dialog's content is set.
        if (mHideTitle) {
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        return mDialog;
    }

    /**
     * Returns the dimensions that will be set to the dialog depending on the input dimension and the max ones.
     */
    public static Pair<Integer, Integer> calculateDialogSize(@Nullable Integer width, @Nullable Integer height,
                                                             Context context) {
        // A null dimension takes the maximum and a larger one is clamped. With a max of 1000, a
        // width of 1200 gives 1000 and a null height gives 1000. Smaller values, including
        // negative layout constants, pass through unchanged.
        Point max = getMaxDialogFragmentSize(context);

        if (width == null) {
            width = max.x;
        }

        if (height == null) {
            height = max.y;
        }

        int actualWidth = width > max.x ? max.x : width;
        int actualHeight = height > max.y ? max.y : height;

        return new Pair<>(actualWidth, actualHeight);
    }

    /**
     * Returns the maximum allowed size that a {@link CUIDialogFragment} will have or its default size.
     */
    public static Point getMaxDialogFragmentSize(Context context) {

        // Without a window manager the metrics stay zero and the result is negative.
        DisplayMetrics displayMetrics = new DisplayMetrics();

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(displayMetrics);
        }

        // A square of the shorter screen side minus big_padding on both sides. At 1080x1920 with
        // 48px padding this gives 984x984.
        int smallestDimensionPixels = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        int dialogSize = smallestDimensionPixels
                - 2 * Math.round(context.getResources().getDimension(R.dimen.big_padding));

        return new Point(dialogSize, dialogSize);
    }

    private void setupDialogSize() {
        if (mDialog != null) {
            Window window = mDialog.getWindow();
            if (window != null) {
                // Re-evaluated on every start and configuration change because the large-screen
                // check depends on the current configuration.
                if (saveFullScreenState(getActivity())) {
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                } else {
                    Pair<Integer, Integer> sizes = calculateDialogSize(mPreferredWidth, mPreferredHeight, getActivity());
                    window.setLayout(sizes.first, sizes.second);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        setupDialogSize();
    }

    @CallSuper
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        setupDialogSize();

        super.onConfigurationChanged(newConfig);
    }

    @CallSuper
    @Override
    public synchronized void dismiss() {
        // Until onCreate has run, dismissal is only recorded.
        if (mDialogCreated) {
            super.dismiss();
        } else {
            mDismiss = true;
        }
    }

    @CallSuper
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);

        // Make sure the dialog is dismissed.
        super.dismiss();

        if (mOnCancelListener != null) {
            DialogInterface.OnCancelListener onCancelListener = mOnCancelListener;
            // Prevent on cancel listener to be executed multiple times with any new onCancel triggered after this one.
            mOnCancelListener = null;
            onCancelListener.onCancel(getDialog());
        }

        for (FragmentEntry entry : mBackStack) {
            Fragment fragment = getChildFragmentManager().findFragmentByTag(entry.mTag);
            if (fragment instanceof CUIINestedFragment) {
                ((CUIINestedFragment) fragment).onCancel();
            }
        }

        // The current fragment is notified here only when it is not the top entry, which the loop
        // above has already covered.
        if (mCurrentNestedFragment != null && mCurrentNestedFragment != mBackStack.peek()) {
            Fragment fragment = getChildFragmentManager().findFragmentByTag(mCurrentNestedFragment.mTag);
            if (fragment instanceof CUIINestedFragment) {
                ((CUIINestedFragment) fragment).onCancel();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mToolbar != null) {
            mToolbar.setNavigationOnClickListener(null);
        }
        mOnDismissListener = null;
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        mOnCancelListener = onCancelListener;
    }

    /**
     * Each setter clears the other, so one of the two stays non-null. saveFullScreenState reads
     * mShowAsDialogInTablets only when mFullScreenSetting is null.
     */
    public void setFullScreen(boolean fullScreen) {
        mFullScreenSetting = fullScreen;
        // Cannot be both.
        mShowAsDialogInTablets = null;
    }

    public void setShowAsDialogInTablets(boolean showAsDialogInTablets) {
        // Cannot be both.
        mFullScreenSetting = null;
        mShowAsDialogInTablets = showAsDialogInTablets;
    }

    public void showNestedFragment(Fragment fragment, String fragmentTag, boolean addToBackStack) {
        performFragmentTransaction(fragment, fragmentTag, addToBackStack);
    }

    public void showNestedFragment(Fragment fragment) {
        performFragmentTransaction(fragment, null, false);
    }

    /**
     * Perform the actual display/show fragment transaction.
     */
    private void performFragmentTransaction(Fragment fragment, String fragmentTag, boolean addToBackStack) {
        // Throws before the isAdded check, so a subclass without a container fails even when not
        // added.
        checkContentID();

        // Transaction only allowed when the dialog is currently showing.
        if (isAdded()) {
            CUIINestedFragment nestedFragment = null;

            if (fragment instanceof CUIINestedFragment) {
                nestedFragment = (CUIINestedFragment) fragment;
                nestedFragment.setContainerDialogFragment(this);
            }

            if (fragmentTag == null) {
                // A random tag ensures every entry can be found again by tag.
                fragmentTag = UUID.randomUUID().toString();
            }

            FragmentEntry fragmentEntry;
            if (nestedFragment == null) {
                fragmentEntry = new FragmentEntry(fragmentTag);
            } else {
                fragmentEntry = new FragmentEntry(fragmentTag, nestedFragment.skipOnBackButton());
            }

            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            setAnimations(transaction, false);

            // The top backstack fragment is detached so back can reattach it. A fragment shown
            // without backstack is removed, since nothing returns to it.
            if (mCurrentNestedFragment != null) {
                // Detach the previously shown fragment if it is on top of the backstack, otherwise remove it.
                Fragment currentNestedFragment = fragmentManager.findFragmentByTag(mCurrentNestedFragment.mTag);
                if (currentNestedFragment != null) {
                    if (mBackStack.peek() == mCurrentNestedFragment) {
                        transaction.detach(currentNestedFragment);
                    } else {
                        transaction.remove(currentNestedFragment);
                    }
                }
            }

            // add new fragment
            transaction.add(getContentID(), fragment, fragmentTag);

            // Re-assign the mCurrentNestedFragment so to be used for handling the backstack and keep track.
            mCurrentNestedFragment = fragmentEntry;

            if (addToBackStack) {

                // The last shown fragment was added with skipOnBackButton value true.
                // In order to return to the correct state, remove this fragment entry from the backstack
                // while keeping the rest of backstack intact.
                FragmentEntry prevFragmentEntry = mBackStack.peek();
                // An entry marked skipOnBackButton is dropped once something is pushed over it, so
                // back goes past it.
                if (prevFragmentEntry != null && prevFragmentEntry.mSkipOnBackButton) {
                    mBackStack.poll();
                }

                mBackStack.push(fragmentEntry);
            }

            // Titles come only from CUINestedFragment instances; anything else clears the title.
            if (!(fragment instanceof CUINestedFragment)) {
                setTitle((String) null);
            }

            transaction.commit();
            // Run at once so the new fragment can be found by tag and the toolbar update sees the
            // committed state.
            fragmentManager.executePendingTransactions();
            if (addToBackStack) {
                onBackStackChangedInternal();
            }
        }
    }

    private void checkContentID() {
        if (getContentID() == 0) {
            throw new IllegalStateException("Subclass must implement getContentID() for showing nested fragments.");
        }
    }

    protected int getContentID() {
        return 0;
    }

    /**
     * Set up custom animations to be used when a new Fragment is attached.
     */
    protected void setAnimations(FragmentTransaction transaction, boolean back) {
        // With no current fragment the enter animation is 0, so the first fragment appears without
        // one. The exit animation is always set.
        int enter = back ? 2 : 0;
        int exit = back ? 3 : 1;
        transaction.setCustomAnimations(mCurrentNestedFragment != null
                        ? mOverriddenFragmentAnimations[enter] == NO_ANIMATION
                        ? mDefaultFragmentAnimations[enter]
                        : mOverriddenFragmentAnimations[enter]
                        : 0,
                mOverriddenFragmentAnimations[exit] == NO_ANIMATION ?
                        mDefaultFragmentAnimations[exit] : mOverriddenFragmentAnimations[exit]);
    }

    /**
     * Override the animations used for the nested Fragment back/forward.
     */
    protected void overrideNestedFragmentAnimations(int forwardEnterAnimation,
                                                    int forwardExitAnimation,
                                                    int backwardEnterAnimation,
                                                    int backwardExitAnimation) {
        mOverriddenFragmentAnimations[0] = forwardEnterAnimation;
        mOverriddenFragmentAnimations[1] = forwardExitAnimation;
        mOverriddenFragmentAnimations[2] = backwardEnterAnimation;
        mOverriddenFragmentAnimations[3] = backwardExitAnimation;
    }

    /**
     * Return back in the backstack.
     */
    public boolean back() {
        return back(false);
    }

    private void onBackStackChangedInternal() {
        onBackStackChanged();

        if (mToolbar != null) {
            // The back icon shows only when back() would actually navigate, which needs more than
            // one entry.
            if (mBackStack.size() > 1) {
                mToolbar.setNavigationIcon(R.drawable.cui_navigation__motion_back);
            } else {
                mToolbar.setNavigationIcon(null);
            }
        }
    }

    /**
     * Use to notify when the backstack changed (obviously when a Fragment is added or removed or navigate back).
     */
    protected void onBackStackChanged() {
    }

    /**
     * Return back in the backstack.
     * If the backstack has no more than one entry, then cancel or dismiss the dialog.
     * @param dismissDisplay - True to cancel the dialog instead of dismissing it when there is nothing to go back to.
     */
    public boolean back(boolean dismissDisplay) {
        // Navigates only with more than one entry. Otherwise it cancels (triggering onCancel) when
        // dismissDisplay is true, or dismisses, and returns false.
        if (isAdded() && mBackStack.size() > 1) {

            mBackStack.poll();

            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            setAnimations(transaction, true);

            FragmentEntry fragmentEntry = mBackStack.peek();
            // Remove currentNestedFragment
            Fragment currentlyShownFragment = fragmentManager.findFragmentByTag(mCurrentNestedFragment.mTag);
            if (currentlyShownFragment != null) {
                transaction.remove(currentlyShownFragment);
            }

            // Assign backFragment as the currently shown
            Fragment backFragment = fragmentManager.findFragmentByTag(Objects.requireNonNull(fragmentEntry).mTag);
            if (backFragment != null) {
                transaction.attach(backFragment);
            }
            transaction.commit();
            fragmentManager.executePendingTransactions();

            // The new top becomes current, so the next back or push works from it.
            mCurrentNestedFragment = fragmentEntry;

            onBackStackChangedInternal();

            return true;
        } else {
            if (dismissDisplay) {
                mDialog.cancel();
            } else {
                dismiss();
            }
            return false;
        }
    }

    @Nullable
    public Fragment getCurrentNestedFragment() {
        if (mCurrentNestedFragment != null) {
            return getChildFragmentManager().findFragmentByTag(mCurrentNestedFragment.mTag);
        }
        return null;
    }

    protected int getBackStackCount() {
        return mBackStack.size();
    }

    public void setTitle(Integer titleResourceId) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // titleResourceId is unboxed here, so it must not be null. Without an activity the
            // title is left unchanged.
            String title = activity.getString(titleResourceId);
            setTitle(title);
        }
    }

    public void setTitle(String title) {
        // Has no effect before onCreateDialog has run.
        if (mDialog != null) {
            mDialog.setTitle(title);
        }
    }

    public void setToolbar(Toolbar toolbar) {
        mToolbar = toolbar;
        if (mBackStack.size() > 1) {
            mToolbar.setNavigationIcon(R.drawable.cui_navigation__motion_back);
        }
        // Navigation goes back one step and cancels the dialog at the root.
        mToolbar.setNavigationOnClickListener(v -> back(true));
    }

    public void hideTitle() {
        mHideTitle = true;
    }

    /** Set a custom theme. */
    public void setTheme(@Nullable @StyleRes Integer themeId) {
        mTheme = themeId;
    }

    public boolean isFullScreen() {
        return mFullScreenState;
    }

    private boolean saveFullScreenState(Activity activity) {
        // Use the explicit setting if any, otherwise full screen unless shown as a dialog on a large device
        boolean fullScreen = mFullScreenSetting != null
                ? mFullScreenSetting
                : !mShowAsDialogInTablets || !CUIUtils.INSTANCE.isLargeOrXLarge(activity.getResources().getConfiguration());

        mFullScreenState = fullScreen;

        return fullScreen;
    }

    @Deprecated
    protected ViewGroup generateContentWrapperWithToolbar(LayoutInflater inflater,
                                                          @Nullable ViewGroup container,
                                                          boolean attachToRoot,
                                                          View mainContent) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            FrameLayout root = new FrameLayout(activity);
            if (attachToRoot && container != null) {
                container.addView(root);
            }

            root.addView(mainContent);

            return root;
        }
        // Returns null when not attached to an activity.
        return null;
    }

    @CallSuper
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Runs before the superclass handles the dismissal.
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(this);
        }
        super.onDismiss(dialog);
    }

    public void addBackPressedListener(BackPressedListener backPressedListener) {
        if (mBackPressedListeners == null) {
            // A set, so adding the same listener twice has no effect.
            mBackPressedListeners = new HashSet<>();
        }
        mBackPressedListeners.add(backPressedListener);
    }

    public void removeBackPressedListener(BackPressedListener backPressedListener) {
        if (mBackPressedListeners != null) {
            mBackPressedListeners.remove(backPressedListener);
        }
    }

    public void setDismissListener(@Nullable OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only explicit settings are saved, so on restore an unset one keeps its field default.
        if (mFullScreenSetting != null) {
            outState.putBoolean(FULLSCREEN_KEY, mFullScreenSetting);
        }
        if (mShowAsDialogInTablets != null) {
            outState.putBoolean(DIALOG_IN_TABLET_KEY, mShowAsDialogInTablets);
        }

        outState.putSerializable(BACKSTACK_KEY, mBackStack);
        outState.putSerializable(CURRENT_FRAGMENT_KEY, mCurrentNestedFragment);
        outState.putSerializable(HIDE_TITLE_KEY, mHideTitle);
        if (mTheme != null) {
            outState.putInt(THEME_KEY, mTheme);
        }
    }

    /**
     * Backstack Entry of this Dialog Fragment. A new one it is created every time
     * the fragment is added to the transaction, even if it is the same Fragment.
     */
    private static class FragmentEntry implements Serializable {
        /**
         * Tag in the child fragment manager; the fragment itself is not stored.
         */
        String mTag;
        /**
         * When true, the entry is removed from the stack as soon as another entry is pushed over
         * it.
         */
        boolean mSkipOnBackButton;

        public FragmentEntry(String tag) {
            mTag = tag;
        }

        public FragmentEntry(String tag, boolean skipOnBackButton) {
            mTag = tag;
            mSkipOnBackButton = skipOnBackButton;
        }
    }

    /**
     * Back pressed event listener.
     */
    public interface BackPressedListener {
        /**
         * Return true to consume the press; remaining listeners and default back handling are then
         * skipped.
         */
        boolean backPressed();
    }

    /**
     * Listens to the dismiss event of this dialog.
     */
    public interface OnDismissListener {
        void onDismiss(CUIDialogFragment dialog);
    }
}
