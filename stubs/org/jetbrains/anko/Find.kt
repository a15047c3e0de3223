/*
 * Stand-in for Anko's find<T>(id) (org.jetbrains.anko). A small working replacement written for
 * this app: its only caller (AccountDetailActivity) calls it on an Activity, so only that
 * receiver is provided. It is findViewById with the view type given as a type argument.
 */
package org.jetbrains.anko

import android.app.Activity
import android.view.View

inline fun <reified T : View> Activity.find(id: Int): T = findViewById(id)
