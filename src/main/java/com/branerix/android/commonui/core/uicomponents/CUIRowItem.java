package com.branerix.android.commonui.core.uicomponents;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewParent;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.google.android.material.textfield.TextInputLayout;
import com.branerix.android.commonui.core.R;
import com.branerix.android.commonui.core.utilities.CUIUtils;

import java.security.InvalidParameterException;

/**
 * Reusable UI component that represent a row in Common UI design.
 *
 * <p>
 * Inflated from <code>cui_row_item.xml</code>.
 * </p>
 */
public class CUIRowItem extends LinearLayout {

    /**
     * The ordinal is read from the row_item_type attribute, so reordering these constants changes
     * which type an XML value selects.
     */
    public enum RowItemType {
        DEFAULT, // not clickable
        ACTIVE,
        ACTIVE_DANGEROUS
    }

    /**
     * The ordinal is read from the row_item_checkbox attribute, so reordering these constants
     * changes which control an XML value selects.
     */
    public enum CheckBoxType {
        NONE,
        NORMAL,
        SWITCH
    }

    private LinearLayout mContentWrapper;
    private TextView mLabelView;
    private TextView mDescView;
    private TextView mDescSecondView;
    private ImageView mArrow;
    private CompoundButton mCheckBox;
    private CheckBoxType mCheckBoxType;
    private View mSeparator;
    /**
     * Null means neither XML nor setMoveSeparator chose a value. onAttachedToWindow then decides
     * and stores true or false.
     */
    private Boolean mMoveSeparator = null;
    private boolean mIsButton;
    private boolean mEnabled = true;
    private boolean mHasArrow;
    private boolean mLabelCaps;
    private FrameLayout mRightPart;
    private FrameLayout mDownPart;
    private FrameLayout mLeftPart;
    private LinearLayout mMainPart;
    private CharSequence mLabel;
    private CharSequence mDescription;
    private CharSequence mDescriptionHint;
    private CharSequence mSecondDescription;
    private CharSequence mSecondDescriptionHint;
    private Drawable mLabelIcon;
    private EditText mEditText;
    /**
     * Once setCheckboxEnabled is called, setEnabled stops touching the checkbox for the rest of
     * this view's life.
     */
    private boolean mCheckboxEnabledStateOverriddenProgrammatically;
    /**
     * True when a type was chosen explicitly, so a later setOnClickListener does not replace the
     * label colour.
     */
    private boolean mCustomItemTypeSet;
    private boolean mShowEditText;
    private TextInputLayout mTextInputLayout;

    /**
     * Literal constructor. Use this in Java code.
     */
    public CUIRowItem(Context context) {
        super(context);
        // No attributes here: the checkbox type is NONE, mEnabled stays true, other flags stay
        // false, and init picks the type from click listeners.
        mCheckBoxType = CheckBoxType.NONE;
        setContainerAttributes(context);
        init(context, null);
    }

    /**
     * XML constructor. Use this in xml layout.
     */
    public CUIRowItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * XML constructor. Use this in xml layout.
     */
    public CUIRowItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray settingRowItemAttributes = context.obtainStyledAttributes(attrs,
                R.styleable.CUIRowItem, defStyleAttr, 0);

        // The integer indexes CheckBoxType.values() directly. A value outside 0..2 throws
        // ArrayIndexOutOfBoundsException, and the default 0 is NONE.
        mCheckBoxType = CheckBoxType.values()[settingRowItemAttributes.getInteger(R.styleable.CUIRowItem_row_item_checkbox, 0)];
        mHasArrow = settingRowItemAttributes.getBoolean(R.styleable.CUIRowItem_row_item_arrow, false);
        mLabelCaps = settingRowItemAttributes.getBoolean(R.styleable.CUIRowItem_row_item_label_caps, false);
        mIsButton = settingRowItemAttributes.getBoolean(R.styleable.CUIRowItem_row_item_button, true);
        mLabel = settingRowItemAttributes.getText(R.styleable.CUIRowItem_row_item_label);
        mDescription = settingRowItemAttributes.getText(R.styleable.CUIRowItem_row_item_description);
        mDescriptionHint = settingRowItemAttributes.getText(R.styleable.CUIRowItem_row_item_description_hint);
        mSecondDescription = settingRowItemAttributes.getText(R.styleable.CUIRowItem_row_item_secondary_description);
        mSecondDescriptionHint = settingRowItemAttributes.getText(R.styleable.CUIRowItem_row_item_secondary_description_hint);
        mEnabled = settingRowItemAttributes.getBoolean(R.styleable.CUIRowItem_row_item_enabled, true);
        // hasValue separates an explicit false from an absent attribute. Absent keeps null so
        // onAttachedToWindow can auto-detect grouping.
        if (settingRowItemAttributes.hasValue(R.styleable.CUIRowItem_row_item_move_separator)) {
            this.mMoveSeparator = settingRowItemAttributes.getBoolean(R.styleable.CUIRowItem_row_item_move_separator, false);
        }
        mShowEditText = settingRowItemAttributes.getBoolean(R.styleable.CUIRowItem_row_item_edit_text, false);
        Drawable labelIcon = settingRowItemAttributes.getDrawable(R.styleable.CUIRowItem_row_item_label_icon);
        if (labelIcon != null) {
            this.mLabelIcon = labelIcon.mutate();
            labelIcon.setTintList(CUIUtils.INSTANCE.getColorStateListFromTheme(context, R.attr.activeTextColor));
        }

        int customContentLayout = settingRowItemAttributes.getResourceId(R.styleable.CUIRowItem_row_item_custom_layout, 0);

        // -1 means no row_item_type was given. init then chooses ACTIVE or DEFAULT depending on
        // click listeners.
        int defaultItemType = settingRowItemAttributes.getInteger(R.styleable.CUIRowItem_row_item_type, -1);

        // All values are copied out first, because the TypedArray must not be read after recycle.
        settingRowItemAttributes.recycle();

        setContainerAttributes(context);

        init(context, defaultItemType);

        // This runs after init because mRightPart is only looked up there. The custom layout is
        // attached into it.
        if (customContentLayout != 0) {
            LayoutInflater.from(context).inflate(customContentLayout, mRightPart, true);
            mRightPart.setVisibility(VISIBLE);
        }
    }

    /**
     * Sets RowItem type from RowItemType constants - active, active dangerous or default
     */
    public void setItemType(RowItemType type) {
        setItemType(type, true);
    }

    /**
     * DEFAULT leaves textColorAttr at -1, so the label keeps its current colour rather than being
     * reset.
     */
    private void setItemType(RowItemType type, boolean isCustomItemType) {
        mCustomItemTypeSet = isCustomItemType;

        int textColorAttr = -1;
        switch (type) {
            case ACTIVE:
                textColorAttr = R.attr.activeTextColor;
                break;
            case ACTIVE_DANGEROUS:
                textColorAttr = R.attr.activeDangerousTextColor;
                break;
        }

        if (textColorAttr != -1) {
            ColorStateList textColorList = CUIUtils.INSTANCE.getColorStateListFromTheme(getContext(), textColorAttr);
            // If the theme does not resolve the attribute, the label colour stays unchanged.
            if (textColorList != null) {
                mLabelView.setTextColor(textColorList);
            }
        }
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener listener) {
        // The super View constructor can call this, for example for an android:onClick attribute,
        // before init has run. The mLabelView null check covers that call.
        super.setOnClickListener(listener);

        /*
          If text color is not set explicitly, it defaults to ACTIVE.
          Do not overwrite user set color, if custom color was set.
         */
        if (!mCustomItemTypeSet && mLabelView != null) {
            setItemType(RowItemType.ACTIVE, false);
        }
    }

    private void setContainerAttributes(Context context) {
        // When inflated from XML, the parent's layout params replace these on addView.
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setOrientation(LinearLayout.VERTICAL);
        setElevation(context.getResources().getDimension(R.dimen.cui_row_item_elevation));
        setOutlineProvider(ViewOutlineProvider.BOUNDS);
        setBackgroundWithAttr(getContext(), R.attr.cellBackgroundColor);
    }

    /**
     * Only a resource reference yields a non-zero id. An attribute holding a literal colour gives
     * 0 and leaves the background unchanged.
     */
    private void setBackgroundWithAttr(Context context, int backgroundAttrRes) {
        int[] attrs = {backgroundAttrRes};
        TypedArray typedArray = context.obtainStyledAttributes(attrs);
        int background = typedArray.getResourceId(0, 0);
        typedArray.recycle();

        if (background != 0) {
            setBackground(context.getDrawable(background));
        }
    }

    /**
     * Auto-detection runs only while mMoveSeparator is null. After the first attach it is true or
     * false, so later attaches never recompute it.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        //set moveSeparator, if it wasn't set by user
        if (mMoveSeparator == null) {
            ViewGroup.LayoutParams thisLayoutParams = getLayoutParams();
            boolean settingViewIsInitiallyInCUIGroupedContainer = false;

            // Params that are not MarginLayoutParams count as having a zero margin.
            if (thisLayoutParams != null && (
                    !(thisLayoutParams instanceof MarginLayoutParams) ||
                            ((MarginLayoutParams) thisLayoutParams).bottomMargin == 0)) {
                ViewParent parent = getParent();
                if (parent instanceof LinearLayout) {
                    if (((LinearLayout) parent).getOrientation() == VERTICAL) {
                        LinearLayout parentLayout = (LinearLayout) parent;
                        int myIndex = parentLayout.indexOfChild(this);

                        // The last child, or a view not found in its parent (-1), has no following
                        // row and keeps a full-width separator.
                        if (myIndex != -1 && myIndex < parentLayout.getChildCount() - 1) {
                            View nextView = parentLayout.getChildAt(myIndex + 1);//now it should exist
                            ViewGroup.LayoutParams nextLP = nextView.getLayoutParams();

                            // The separator is indented only when the next sibling is another
                            // CUIRowItem with no top margin, so the rows touch as one group.
                            if (nextView instanceof CUIRowItem && nextLP != null && (
                                    !(nextLP instanceof MarginLayoutParams)
                                            || ((MarginLayoutParams) nextLP).topMargin == 0)) {
                                settingViewIsInitiallyInCUIGroupedContainer = true;
                            }
                        }
                    }
                }
            }

            if (settingViewIsInitiallyInCUIGroupedContainer) {
                setMoveSeparator(true);
            }

            if (mMoveSeparator == null) {//settingViewIsInitiallyInCUIGroupedContainer == false
                mMoveSeparator = false;
            }
        }
    }

    /**
     * Everything after the inflate depends on the views found here, so no setter may be called
     * before init.
     */
    private void init(@NonNull Context context, @Nullable Integer defaultItemTypeOrdinal) {
        LayoutInflater.from(context).inflate(R.layout.cui_row_item, this, true);

        mContentWrapper = findViewById(R.id.row_item_content_wrapper);
        mLabelView = findViewById(R.id.setting_item_label);
        mDescView = findViewById(R.id.setting_item_description);
        mDescSecondView = findViewById(R.id.setting_item_description_second);
        mArrow = findViewById(R.id.setting_item_arrow);
        mSeparator = findViewById(R.id.setting_item_separator);

        if (!mArrow.isInEditMode()) {
            Drawable arrowDrawable = mArrow.getDrawable().mutate();
            arrowDrawable.setTint(context.getResources().getColor(R.color.inforCellExpandableArrowIndicationColor));
            mArrow.setImageDrawable(arrowDrawable);
        }

        if (mLabelView == null || mDescView == null || mDescSecondView == null || mArrow == null) {
            throw new AssertionError("SettingItem don't have all needed views");
        }

        mRightPart = findViewById(R.id.setting_item_right_part);
        mLeftPart = findViewById(R.id.setting_item_left_part);
        mDownPart = findViewById(R.id.setting_item_down_part);
        mMainPart = findViewById(R.id.setting_item_main_part);

        // Only the XML constructor can set mShowEditText. Rows built in code therefore return null
        // from getEditText and getTextInputLayout.
        if (mShowEditText) {
            mTextInputLayout = findViewById(R.id.setting_item_text_input_layout);
            mTextInputLayout.setVisibility(VISIBLE);
            mEditText = mTextInputLayout.getEditText();
        }

        mLabelView.setAllCaps(mLabelCaps);
        mLabelView.setText(mLabel);

        if (isInEditMode()) {
            mLabelView.setCompoundDrawablePadding(20);
        } else {
            mLabelView.setCompoundDrawablePadding((int) context.getResources().getDimension(R.dimen.padding));
        }

        setLabelIcon(mLabelIcon);

        if (mDescription != null) {
            mDescView.setText(mDescription);
        }

        if (mDescriptionHint != null) {
            mDescView.setHint(mDescriptionHint);
        }

        // The description is hidden only when it has neither text nor hint. A hint alone keeps it
        // visible.
        if (mDescription == null && mDescriptionHint == null) {
            mDescView.setVisibility(GONE);
        }

        if (mSecondDescription != null) {
            mDescSecondView.setText(mSecondDescription);
        }

        if (mSecondDescriptionHint != null) {
            mDescSecondView.setHint(mSecondDescriptionHint);
        }

        if (mSecondDescription == null && mSecondDescriptionHint == null) {
            mDescSecondView.setVisibility(GONE);
        }

        if (!isInEditMode()) {
            // Null counts as not moved until onAttachedToWindow decides.
            moveSeparator(mMoveSeparator != null && mMoveSeparator);
        }

        //set states in constructor
        setHasArrow(mHasArrow);
        // This runs after setHasArrow, so XML that asks for both an arrow and a checkbox throws
        // here.
        setCheckboxType(mCheckBoxType);
        setEnabled(mEnabled);
        // After setEnabled, which would otherwise make a row that is no button clickable again.
        setIsButton(mIsButton && mEnabled);

        // Type selection runs last, so hasOnClickListeners sees a listener set during the super
        // constructor.
        if (defaultItemTypeOrdinal == null || defaultItemTypeOrdinal == -1) {
            setItemType(hasOnClickListeners() ? RowItemType.ACTIVE : RowItemType.DEFAULT, false);
        } else {
            setItemType(RowItemType.values()[defaultItemTypeOrdinal], true);
        }
    }

    /**
     * Sets whether row is button or just element. Determines whether it is clickable or not.
     *
     * @param isButton indicates clickability
     */
    public void setIsButton(boolean isButton) {
        // Changes only this view's enabled state. It does not update mEnabled or the child views,
        // unlike setEnabled.
        super.setEnabled(isButton);
    }

    /**
     * Sets type of control element that can reside on right side of Common UI RowItem.
     *
     * @param checkBoxType to set
     * @see CheckBoxType
     */
    public void setCheckboxType(CheckBoxType checkBoxType) {
        // An arrow and a checkbox are mutually exclusive. This checks the mHasArrow field, read
        // from XML and kept by setHasArrow.
        if (checkBoxType != CheckBoxType.NONE && mHasArrow) {
            throw new InvalidParameterException("SettingView cannot have both checkBox and arrow");
        }
        mCheckBoxType = checkBoxType;
        // For NONE, mCheckBox keeps its earlier value. On a row that never had a checkbox, the
        // checkbox methods throw NullPointerException.
        switch (mCheckBoxType) {
            case NORMAL:
                CUIInforCheckBox cuiInforCheckBox = findViewById(R.id.setting_item_checkbox);
                mCheckBox = cuiInforCheckBox.getCheckBox();
                // A fresh id keeps several rows in one hierarchy from sharing the inflated id,
                // which would mix their saved checked states.
                mCheckBox.setId(generateViewId());
                cuiInforCheckBox.setVisibility(VISIBLE);
                break;
            case SWITCH:
                mCheckBox = findViewById(R.id.setting_item_switch);
                mCheckBox.setId(generateViewId());
                mCheckBox.setVisibility(VISIBLE);
                break;
        }
    }

    /**
     * Shows arrow indicating expandability.
     *
     * @param hasArrow indicates whether arrow should be shown (or hidden).
     */
    public void setHasArrow(boolean hasArrow) {
        if (hasArrow && mCheckBoxType != CheckBoxType.NONE) {
            throw new InvalidParameterException("SettingView cannot have both checkBox and arrow");
        }
        mHasArrow = hasArrow;
        mArrow.setVisibility(hasArrow ? VISIBLE : GONE);
    }

    /**
     * Sets label text.
     *
     * @param label to set
     * @see #setLabel(int)
     */
    public void setLabel(CharSequence label) {
        mLabelView.setText(label);
    }

    /**
     * Sets left icon, placed before label.
     *
     * @param resId resource id of drawable.
     */
    public void setLabelIcon(@DrawableRes int resId) {
        mLabelView.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    /**
     * Sets left icon, placed before label.
     *
     * @param drawable object.
     */
    public void setLabelIcon(Drawable drawable) {
        mLabelView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    /**
     * Sets label text.
     *
     * @param resId resource id to be set.
     * @see #setLabel(CharSequence)
     */
    public void setLabel(@StringRes int resId) {
        mLabelView.setText(resId);
    }

    /**
     * Sets label color.
     *
     * @param color to be set
     */
    public void setLabelColor(int color) {
        mLabelView.setTextColor(color);
    }

    /**
     * Sets description text.
     *
     * @param description to be set
     * @see #setDescription(int)
     */
    public void setDescription(CharSequence description) {
        mDescView.setText(description);
        mDescView.setVisibility(View.VISIBLE);
    }

    /**
     * Sets description text.
     *
     * @param resId id of string to be set.
     * @see #setDescription(CharSequence)
     */
    public void setDescription(int resId) {
        mDescView.setText(resId);
        mDescView.setVisibility(View.VISIBLE);
    }

    /**
     * Sets secondary description text, that is typically longer and more detailed than ordinary description.
     *
     * @param secondaryDescription to be set
     * @see #setDescription(CharSequence)
     * @see #setSecondDescription(int)
     */
    public void setSecondDescription(CharSequence secondaryDescription) {
        mDescSecondView.setText(secondaryDescription);
        mDescSecondView.setVisibility(View.VISIBLE);
    }

    /**
     * Sets secondary description text, that is typically longer and more detailed than ordinary description.
     *
     * @param resId id of string to be set.
     * @see #setDescription(CharSequence)
     * @see #setSecondDescription(CharSequence)
     */
    public void setSecondDescription(int resId) {
        mDescSecondView.setText(resId);
        mDescSecondView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides secondary description. Useful when we don't want to remove it from layout.
     */
    public void hideSecondDescription() {
        mDescSecondView.setVisibility(View.GONE);
    }

    /**
     * Sets maximum number of visible description text rows.
     *
     * @param maxDescriptionRows to be set.
     */
    public void setDescriptionRows(int maxDescriptionRows) {
        setDescriptionRows(maxDescriptionRows, null);
    }

    /**
     * Sets maximum number of visible description text rows, with the given ellipsize.
     *
     * @param maxDescriptionRows to be set.
     */
    public void setDescriptionRows(int maxDescriptionRows, TextUtils.TruncateAt ellipsize) {
        mDescView.setMaxLines(maxDescriptionRows);
        if (ellipsize != null) {
            mDescView.setEllipsize(ellipsize);
        }
    }

    /**
     * Sets description autoLinkMask.
     *
     * @param autoLinkMask to be set
     * @see #setDescription(CharSequence)
     * @see #setDescription(int)
     */
    public void setDescriptionAutoLink(int autoLinkMask) {
        mDescView.setAutoLinkMask(autoLinkMask);
    }

    /**
     * Sets looks-like hint in description text field.
     *
     * @param hint to be set.
     */
    public void setDescriptionHint(CharSequence hint) {
        mDescView.setHint(hint);
    }

    /**
     * Sets looks-like hint in description text field.
     *
     * @param hintResId to be set.
     */
    public void setDescriptionHint(int hintResId) {
        mDescView.setHint(hintResId);
    }

    /**
     * Sets looks-like hint in text field of secondary description.
     *
     * @param hint to be set.
     */
    public void setSecondDescriptionHint(CharSequence hint) {
        mDescSecondView.setHint(hint);
    }

    /**
     * Sets looks-like hint in text field of secondary description.
     *
     * @param hintResId to be set.
     */
    public void setSecondDescriptionHint(int hintResId) {
        mDescSecondView.setHint(hintResId);
    }


    /**
     * Sets whether row is button or just element. Determines whether is is clickable or not.
     *
     * @param enabled indicates clickability
     * @see #setIsButton(boolean)
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mEnabled = enabled;
        mLabelView.setEnabled(enabled);
        mDescView.setEnabled(enabled);
        mArrow.setEnabled(enabled);

        // The label, description and arrow always follow enabled. The checkbox follows only until
        // setCheckboxEnabled has been called.
        if (mCheckBox != null && !mCheckboxEnabledStateOverriddenProgrammatically) {
            mCheckBox.setEnabled(enabled);
        }
    }

    /**
     * Sets programmatically mCheckbox enabled state.
     * Use if you want to manipulate with mCheckbox manually, without enabling/disabling whole row.
     *
     * @param enabled
     */
    public void setCheckboxEnabled(boolean enabled) {
        mCheckboxEnabledStateOverriddenProgrammatically = true;
        mCheckBox.setEnabled(enabled);
    }

    /**
     * sets onCheckedChange listener for checkbox
     *
     * @param listener
     */

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        mCheckBox.setOnCheckedChangeListener(listener);
    }

    /**
     * sets checked state for internal checkbox
     *
     * @param checked
     */

    public void setChecked(boolean checked) {
        mCheckBox.setChecked(checked);
    }


    /**
     * returns checked state of internal checkbox
     *
     * @return
     */
    public boolean isChecked() {
        return mCheckBox.isChecked();
    }

    /**
     * @return internal checkbox object
     */
    public CompoundButton getCheckBox() {
        return mCheckBox;
    }

    /**
     * @return description view
     */
    public TextView getDescView() {
        return mDescView;
    }

    /**
     * Sets tag for checkbox
     *
     * @param tag model for check box
     */
    public void setTagForCheckbox(String tag) {
        mCheckBox.setTag(tag);
    }

    /**
     * Moves separator right, or back to the left edge.
     *
     * @param moveSeparator true if it should be moved
     */
    public void setMoveSeparator(boolean moveSeparator) {
        this.mMoveSeparator = moveSeparator;
        moveSeparator(moveSeparator);
    }

    private void moveSeparator(boolean moveSeparator) {
        // The cast requires the separator's parent to give it MarginLayoutParams.
        MarginLayoutParams separatorMargins = (MarginLayoutParams) mSeparator.getLayoutParams();
        // Only the left margin is set, to middle_page_margin or 0. The top, right and bottom
        // margins are reset to 0.
        separatorMargins.setMargins(moveSeparator ? (int) getContext().getResources().getDimension(R.dimen.middle_page_margin) : 0, 0, 0, 0);
        mSeparator.requestLayout();
    }

    /**
     * Returns right FrameLayout, intended for custom layout.
     * @return FrameLayout
     */
    public FrameLayout getRightPart() {
        return mRightPart;
    }

    /**
     * @return down part
     */
    public FrameLayout getDownPart() {
        return mDownPart;
    }

    /**
     * Returns left FrameLayout, intended for icons
     *
     * @return left part
     */
    public FrameLayout getLeftPart() {
        return mLeftPart;
    }

    /**
     * Hides main part of control.
     * Use this method when you don't want to use this component, for example when you are using it as label.
     */
    public void hideMainPart() {
        mMainPart.setVisibility(View.GONE);
    }

    /**
     * Shows main part of control.
     * Undo "hideMainPart()" method.
     */
    public void showMainPart() {
        mMainPart.setVisibility(View.VISIBLE);
    }

    /**
     * @return the wrapped EditText view
     */
    public EditText getEditText() {
        return mEditText;
    }

    /**
     * @return the text input layout view which encloses the edittext
     */
    public TextInputLayout getTextInputLayout() {
        return mTextInputLayout;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable p = super.onSaveInstanceState();
        SavedState ss = new SavedState(p);

        // Only the edit text's text and hint are saved. A null text or hint stays null in the
        // saved state.
        if (mEditText != null) {
            Editable editable = mEditText.getText();
            if (editable != null) {
                ss.editTextText = editable.toString();
            }
            CharSequence hint = mEditText.getHint();
            if (hint != null) {
                ss.editTextHint = hint.toString();
            }
        }

        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // State not created by this class is passed straight to the superclass.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());

        // The saved values are applied only when this row has an edit text, that is,
        // row_item_edit_text was true.
        if (mEditText != null) {
            if (ss.editTextText != null) {
                mEditText.setText(ss.editTextText);
            }
            if (ss.editTextHint != null) {
                mEditText.setHint(ss.editTextHint);
            }
        }
    }

    /**
     * Returns the label view
     *
     * @return the label view
     */
    public TextView getLabelView() {
        return this.mLabelView;
    }

    static class SavedState extends BaseSavedState {
        String editTextText;
        String editTextHint;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            // readStringArray needs an array of exactly the written length, so the two fields must
            // stay in the same order and count as in writeToParcel.
            String[] data = new String[2];
            in.readStringArray(data);

            editTextText = data[0];
            editTextHint = data[1];
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeStringArray(new String[]{editTextText, editTextHint});
        }

        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
