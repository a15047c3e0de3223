/*
 * Stand-in for the AndPermission runtime-permission library (com.yanzhenjie.permission). A small
 * working replacement written for this app from its callers in base/BaseActivity.kt:
 *
 *   AndPermission.with(activity).permission(String[]).onGranted(action).onDenied(action).start()
 *
 * start() checks the permissions with the platform. When all are granted, onGranted runs at once
 * with all of them. Otherwise the missing ones are requested from the system through a small
 * headless support Fragment, which receives the answer in onRequestPermissionsResult and then
 * runs onGranted (all granted) or onDenied (with those still refused). For an activity that is
 * not a FragmentActivity the answer can't be received, so after asking it reports denied for
 * those still not granted.
 */
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class AndPermission {

    private static final int REQUEST_CODE = 0x0A9E;
    private static final String FRAGMENT_TAG = "and_permission_request";

    private AndPermission() {
    }

    public static Request with(Activity activity) {
        return new Request(activity);
    }

    private static boolean isGranted(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static List<String> notGranted(Activity activity, List<String> permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (!isGranted(activity, permission)) {
                denied.add(permission);
            }
        }
        return denied;
    }

    public static final class Request {

        private final Activity activity;
        private List<String> permissions = new ArrayList<>();
        private Action<List<String>> granted;
        private Action<List<String>> denied;

        Request(Activity activity) {
            this.activity = activity;
        }

        public Request permission(String[] permissions) {
            this.permissions = new ArrayList<>(Arrays.asList(permissions));
            return this;
        }

        public Request onGranted(Action<List<String>> granted) {
            this.granted = granted;
            return this;
        }

        public Request onDenied(Action<List<String>> denied) {
            this.denied = denied;
            return this;
        }

        public void start() {
            List<String> missing = notGranted(activity, permissions);
            if (missing.isEmpty()) {
                report();
                return;
            }
            String[] ask = missing.toArray(new String[0]);
            if (activity instanceof FragmentActivity) {
                FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
                RequestFragment fragment = new RequestFragment();
                fragment.request = this;
                fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitNowAllowingStateLoss();
                fragment.requestPermissions(ask, REQUEST_CODE);
            } else {
                ActivityCompat.requestPermissions(activity, ask, REQUEST_CODE);
                report();
            }
        }

        /** Runs onGranted when every permission is granted now, else onDenied with the rest. */
        void report() {
            List<String> missing = notGranted(activity, permissions);
            if (missing.isEmpty()) {
                if (granted != null) {
                    granted.onAction(permissions);
                }
            } else if (denied != null) {
                denied.onAction(missing);
            }
        }
    }

    /** Headless fragment that receives the system's answer to the request. */
    public static class RequestFragment extends Fragment {

        Request request;

        public RequestFragment() {
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            Request pending = request;
            request = null;
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
            if (requestCode == REQUEST_CODE && pending != null) {
                pending.report();
            }
        }
    }
}
