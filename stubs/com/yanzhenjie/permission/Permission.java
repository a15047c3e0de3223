/*
 * Stand-in for AndPermission's Permission constants (com.yanzhenjie.permission). A small working
 * replacement written for this app: only the storage group that AccountDetailActivity asks for.
 */
package com.yanzhenjie.permission;

import android.Manifest;

public final class Permission {

    private Permission() {
    }

    public static final class Group {

        private Group() {
        }

        public static final String[] STORAGE = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };
    }
}
