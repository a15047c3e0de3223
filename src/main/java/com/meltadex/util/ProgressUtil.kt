/*
 * Shows at most one loading dialog at a time through a shared dialog field: showProgress dismisses
 * any earlier dialog, builds a new one with createLoadingDialog and shows it, and dismiss closes
 * and forgets it.
 */
package com.meltadex.util

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import com.meltadex.R
import com.wang.avi.AVLoadingIndicatorView

class ProgressUtil {
    companion object {
        /**
         * Holds the shown dialog. showProgress closes the one before it, and dismiss() lets it go.
         */
        internal var dialog: Dialog? = null
        /**
         * 加载进度视图
         */
        fun showProgress(context: Context, message: String = "") {
            dismiss()
            dialog = createLoadingDialog(context, message)
            // Touching outside the dialog does not close it.
            dialog!!.setCanceledOnTouchOutside(false)
            dialog!!.show()
        }

        /**
         * 关闭加载进度视图
         */
        fun dismiss() {
            if (dialog != null) {
                // A dialog that was already closed elsewhere is not dismissed again, but the
                // reference is still cleared.
                if (dialog!!.isShowing) {
                    dialog!!.dismiss()
                }
                dialog = null
            }
        }

        fun createLoadingDialog(context: Context, message: String = ""): Dialog {
            val dm = context.resources.displayMetrics
            val width = dm.widthPixels

            val v = LayoutInflater.from(context).inflate(R.layout.progress_dialog, null)// 得到加载view
            val layout = v.findViewById<View>(R.id.dialog_view) as LinearLayout// 加载布局
            // The panel is sized from the screen width: on a 1080-pixel-wide screen it is 720 wide
            // and 540 high.
            layout.layoutParams = LinearLayout.LayoutParams((width / 1.5f).toInt(), width / 2)
            val avLoadingIndicatorView = v.findViewById<View>(R.id.avLoadingIndicatorView) as AVLoadingIndicatorView
            avLoadingIndicatorView.show()
            val tip = v.findViewById<View>(R.id.message) as TextView
            // With an empty message the text view keeps whatever text the layout gives it.
            if (message.isNotEmpty()) {
                tip.text = message// 设置加载信息
            } // 创建自定义样式dialog

            val loadingDialog = Dialog(context, R.style.dialog_translucent)
            loadingDialog.setContentView(layout, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))// 设置布局
            // Clearing FLAG_DIM_BEHIND stops the screen behind the dialog from being darkened.
            loadingDialog.window!!.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

            return loadingDialog

        }
    }
}
