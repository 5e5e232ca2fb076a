// A small working stand-in for Anko (org.jetbrains.anko), written from the project's call sites:
// Context.alert, a builder over a platform AlertDialog (BaseActivity's timeout dialog).
package org.jetbrains.anko

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

class AlertBuilder(ctx: Context, messageResource: Int, titleResource: Int) {
    private val builder = AlertDialog.Builder(ctx).setMessage(messageResource).setTitle(titleResource)

    var cancelable: Boolean
        get() = throw UnsupportedOperationException("write-only property")
        set(value) { builder.setCancelable(value) }

    fun positiveButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setPositiveButton(buttonTextResource) { dialog, _ -> onClicked(dialog) }
    }

    fun negativeButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setNegativeButton(buttonTextResource) { dialog, _ -> onClicked(dialog) }
    }

    fun show(): AlertDialog = builder.show()
}

fun Context.alert(messageResource: Int, titleResource: Int, init: AlertBuilder.() -> Unit): AlertBuilder =
    AlertBuilder(this, messageResource, titleResource).apply(init)
