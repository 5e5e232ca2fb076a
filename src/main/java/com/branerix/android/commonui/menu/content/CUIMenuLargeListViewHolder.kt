/*
 * Binds one menu node into a large-list row and sends the row's clicks, long clicks and
 * drag-handle touches back to the holder listener and the drag-start listener. setId stores the
 * bound node's id. The setIcon and setTypeIcon overloads apply an image only while their guid
 * still equals that id, so a row rebound to another node ignores images meant for the old one. The
 * text setters show a field when it is non-null and collapse it with GONE otherwise. Edit mode
 * toggles the checkbox and the sort handle, and the checkbox tag carries the node for a shared
 * checked-change listener.
 */
package com.branerix.android.commonui.menu.content

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.StateListDrawable
import android.content.res.ColorStateList
import android.view.MotionEvent
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.recyclerview.widget.RecyclerView

import com.branerix.android.commonui.core.uicomponents.CUIImageViewInCircle
import com.branerix.android.commonui.core.uicomponents.CUIInforCheckBox
import com.branerix.android.commonui.menu.R
import com.branerix.android.commonui.menu.interfaces.CUIIMenuViewHolderBase
import com.branerix.android.commonui.menu.interfaces.CUIMenuHolderListener
import com.branerix.android.commonui.menu.model.CUIMenuNode

/**
 * View holder for a menu node shown in the large list layout.
 */
open class CUIMenuLargeListViewHolder(
        itemView: View,
        private val listener: CUIMenuHolderListener<CUIMenuLargeListViewHolder>,
        dragStartListener: CUIMenuListViewHolder.DragStartListener?,
        @ColorInt color: Int?,
) : RecyclerView.ViewHolder(itemView), CUIIMenuViewHolderBase, View.OnClickListener, View.OnLongClickListener {

	/**
	 * Id of the currently bound node, checked against the guid of every icon callback. It is null
	 * until setId is called, and then only a null guid matches.
	 */
	private var nodeId: String? = null

	init {
		//delegate the main click to the listener
		itemView.setOnClickListener(this)
		itemView.setOnLongClickListener(this)
		// The drag handle is wired only when a drag-start listener is given. A drag starts on
		// ACTION_DOWN, and returning true consumes the handle's touch events so they are not
		// passed on to the row.
		dragStartListener?.let { dsListener ->
			itemView.findViewById<ImageView>(R.id.sort).setOnTouchListener { _, event ->
				if (event.actionMasked == MotionEvent.ACTION_DOWN) {
					dsListener.onDragStart(this)
				}
				true
			}
		}
		// A null color keeps the layout's default colors, because setColor ignores null.
		setColor(color)
	}

	override fun setIcon(drawable: Drawable?, guid: String?) {
		// If the row was rebound since the load began, nodeId differs and nothing changes, and the
		// progress bar is left as it is.
		if (nodeId == guid) {
			itemView.findViewById<ImageView>(R.id.nodeIcon).setImageDrawable(drawable)
			updateNodeIconAndBackgroundVisibility(drawable != null)
			val progressBar = itemView.findViewById<ProgressBar>(R.id.progressBar)
			// INVISIBLE rather than GONE keeps the bar's space, so the row layout does not shift
			// when loading ends.
			progressBar.visibility = View.INVISIBLE
		}
	}

	/**
	 * Uses the same guid guard and the same visibility rules as the Drawable overload.
	 */
	override fun setIcon(bitmap: Bitmap?, guid: String?) {
		if (nodeId == guid) {
			itemView.findViewById<ImageView>(R.id.nodeIcon).setImageBitmap(bitmap)
			updateNodeIconAndBackgroundVisibility(bitmap != null)
			val progressBar = itemView.findViewById<ProgressBar>(R.id.progressBar)
			progressBar.visibility = View.INVISIBLE
		}
	}

	private fun updateNodeIconAndBackgroundVisibility(imageShown: Boolean) {
		if (imageShown) {
			// Shown the node icon, hide the background
			itemView.findViewById<ImageView>(R.id.nodeIcon).visibility = View.VISIBLE
			itemView.findViewById<View>(R.id.nodeIconBackground).visibility = View.GONE
		}
		else {
			// keep the node icon in its space to respect the margins but hide it
			itemView.findViewById<ImageView>(R.id.nodeIcon).visibility = View.INVISIBLE
			// Show the background
			itemView.findViewById<View>(R.id.nodeIconBackground).visibility = View.VISIBLE
		}
	}

	/**
	 * Only a setIcon call whose guid matches nodeId hides this bar again.
	 */
	override fun showIconLoadingProgressBar() {
		itemView.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
	}

	/**
	 * A null name removes the title with GONE. The old text stays in the view but is not shown.
	 */
	override fun setName(name: String?) {
		if (name != null) {
			itemView.findViewById<TextView>(R.id.title).text = name
			itemView.findViewById<TextView>(R.id.title).visibility = View.VISIBLE
		}
		else {
			itemView.findViewById<TextView>(R.id.title).visibility = View.GONE
		}
	}

	/**
	 * Uses the same null-to-GONE rule as setName, applied to the type view.
	 */
	override fun setDescription(description: String?) {
		if (description != null) {
			itemView.findViewById<TextView>(R.id.type).text = description
			itemView.findViewById<TextView>(R.id.type).visibility = View.VISIBLE
		}
		else {
			itemView.findViewById<TextView>(R.id.type).visibility = View.GONE
		}
	}

	/**
	 * Uses the same null-to-GONE rule, applied to the date view.
	 */
	fun setDate(date: String?) {
		if (date != null) {
			itemView.findViewById<TextView>(R.id.date).text = date
			itemView.findViewById<TextView>(R.id.date).visibility = View.VISIBLE
		}
		else {
			itemView.findViewById<TextView>(R.id.date).visibility = View.GONE
		}
	}

	override fun setId(guid: String?) {
		nodeId = guid
	}

	/**
	 * The last node hides its separator with INVISIBLE, so its row keeps the same height as the
	 * others.
	 */
	override fun setIsLastNode(isLastNode: Boolean) {
		itemView.findViewById<View>(R.id.separator).visibility = if (isLastNode) View.INVISIBLE else View.VISIBLE
	}

	override fun getId(): String? {
		return nodeId
	}

	override fun onClick(v: View?) {
		listener.onItemClick(this)
	}

	/**
	 * The listener's result is returned unchanged, so the listener decides whether the long click
	 * is consumed.
	 */
	override fun onLongClick(v: View?): Boolean {
		return listener.onItemLongClick(this)
	}

	fun setPrimaryColor(primaryTextColorStateList: ColorStateList, color: Int) {
		itemView.findViewById<TextView>(R.id.title).setTextColor(primaryTextColorStateList)

		// The selected background uses the given color with a fixed partial alpha
		val context = itemView.context
		val theme = context.theme
		val res = context.resources

		val selectedBackground = res.getDrawable(R.drawable.cui_menu_node_ripple_with_color_layer, theme) as RippleDrawable
		// Only the alpha channel of the constant is used, and red, green and blue come from color.
		// For example, color 0xFF2196F3 gives the constant's alpha over RGB 0x2196F3.
		val color70Transparent = ColorDrawable(Color.argb(
				Color.alpha(0x42000000),
				Color.red(color),
				Color.green(color),
				Color.blue(color)
		))
		// Replaces the ripple drawable's background layer, so the tint sits beneath the ripple
		// effect.
		selectedBackground.setDrawableByLayerId(R.id.cui_ripple_drawable_background, color70Transparent)

		val stateListDrawable = StateListDrawable()
		// StateListDrawable picks the first entry that matches. The selected entry must therefore
		// come before the empty state set, which matches every state.
		stateListDrawable.addState(intArrayOf(android.R.attr.state_selected), selectedBackground)
		//add cui_menu_ripple for suitable colored touch effect
		stateListDrawable.addState(IntArray(0), res.getDrawable(R.drawable.cui_menu_ripple, theme))

		itemView.background = stateListDrawable
	}

	fun setColor(@ColorInt color: Int?) {
		// Null leaves the vertical bar and the type-icon fill unchanged, so a reused row keeps its
		// previous color.
		if (color != null) {
			itemView.findViewById<View>(R.id.colorVerticalBar).setBackgroundColor(color)
			itemView.findViewById<CUIImageViewInCircle>(R.id.nodeTypeIcon).fillColor = color
		}
	}

	/**
	 * Guarded by nodeId like setIcon. A null image makes the type icon INVISIBLE, which keeps its
	 * slot in the layout.
	 */
	fun setTypeIcon(drawable: Drawable?, guid: String?) {
		if (nodeId == guid) {
			itemView.findViewById<CUIImageViewInCircle>(R.id.nodeTypeIcon).setImageDrawable(drawable)
			itemView.findViewById<CUIImageViewInCircle>(R.id.nodeTypeIcon).visibility = if (drawable == null) View.INVISIBLE else View.VISIBLE
		}
	}

	fun setTypeIcon(bitmap: Bitmap?, guid: String?) {
		if (nodeId == guid) {
			itemView.findViewById<CUIImageViewInCircle>(R.id.nodeTypeIcon).setImageBitmap(bitmap)
			itemView.findViewById<CUIImageViewInCircle>(R.id.nodeTypeIcon).visibility = if (bitmap == null) View.INVISIBLE else View.VISIBLE
		}
	}

	override fun setEnabled(enabled: Boolean) {
		itemView.isEnabled = enabled
		// Only the node icon dims, to half opacity. The text views keep full alpha.
		itemView.findViewById<ImageView>(R.id.nodeIcon).alpha = if (enabled) 1f else 0.5f
	}

	/**
	 * Leaf state and loading state have no visual effect in this layout.
	 */
	override fun setLeaf(isLeaf: Boolean) {
		// No implementation
	}

	override fun setLoadingState(loading: Boolean, animate: Boolean) {
		// No implementation
	}

	override fun setEditModeEnabled(editModeEnabled: Boolean, sortingModeEnabled: Boolean) {
		// The sort handle can appear only in edit mode, and sortingModeEnabled has no effect when
		// edit mode is off.
		if (editModeEnabled) {
			itemView.findViewById<CUIInforCheckBox>(R.id.checkbox).visibility = View.VISIBLE
			itemView.findViewById<ImageView>(R.id.sort).visibility = if (sortingModeEnabled) View.VISIBLE else View.GONE
		}
		else {
			itemView.findViewById<CUIInforCheckBox>(R.id.checkbox).visibility = View.GONE
			itemView.findViewById<ImageView>(R.id.sort).visibility = View.GONE
		}
	}

	override fun setEditCheckBoxListener(editCheckboxListener: CompoundButton.OnCheckedChangeListener, node: CUIMenuNode) {
		// the checkbox carries its node as tag
		itemView.findViewById<CUIInforCheckBox>(R.id.checkbox).checkBox.tag = node
		itemView.findViewById<CUIInforCheckBox>(R.id.checkbox).checkBox.setOnCheckedChangeListener(editCheckboxListener)
	}

	override fun setEditCheckBoxChecked(checked: Boolean) {
		// Changing isChecked on a CompoundButton notifies its checked-change listener, so this
		// call can reach the listener set by setEditCheckBoxListener.
		itemView.findViewById<CUIInforCheckBox>(R.id.checkbox).checkBox.isChecked = checked
	}
}
