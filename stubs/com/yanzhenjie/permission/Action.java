/*
 * Stand-in for AndPermission's Action (com.yanzhenjie.permission). A small working replacement
 * written for this app: the callback BaseActivity.getPermission passes to onGranted / onDenied,
 * which receives the permissions concerned.
 */
package com.yanzhenjie.permission;

public interface Action<T> {
    void onAction(T data);
}
