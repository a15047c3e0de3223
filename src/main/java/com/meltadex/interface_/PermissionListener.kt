/*
 * Callback pair for a permission result: granted or denied.
 */
package com.meltadex.interface_

/**
 *@description: 权限回调
 */
interface PermissionListener {

    fun onGranted()

    fun onDenied()
}
