/*
 * Requests runtime permissions with a builder: with(activity), then permission(...), then
 * request(callback). request first checks that every permission is declared in the manifest and
 * then checks which ones are not yet granted. If none are missing, hasPermission(all, true) fires
 * synchronously. Otherwise a headless PermissionFragment is attached and asks only for the missing
 * ones. That fragment splits the answers, removes itself and reports through the same callback.
 */
package com.velsaza.nydzy_m.MyPermission.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 动态权限申请：已全部授予时直接回调，否则通过一个无界面的 Fragment 申请。
 */
public final class XXPermissions {

    /**
     * The fragment ignores results that arrive with any other request code.
     */
    private static final int REQUEST_CODE = 0x5A;

    private final Activity activity;
    /**
     * Keeps insertion order and drops duplicates.
     */
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Activity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    /**
     * Can be called repeatedly; for example, permission(CAMERA) followed by
     * permission(Permission.Group.STORAGE) collects all three names.
     */
    public XXPermissions permission(String... permissions) {
        for (String permission : permissions) {
            if (!this.permissions.contains(permission)) {
                this.permissions.add(permission);
            }
        }
        return this;
    }

    public void request(OnPermission callback) {
        // Runs first, so an undeclared permission throws ManifestRegisterException before anything
        // is asked.
        checkManifest();
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            // A copy is passed, so the callback cannot alter the builder's list.
            callback.hasPermission(new ArrayList<>(permissions), true);
            return;
        }
        PermissionFragment fragment = new PermissionFragment();
        fragment.callback = callback;
        // Only the missing permissions are requested, so in a later hasPermission call the list
        // holds just the newly granted ones, not those granted earlier.
        fragment.requested = denied;
        activity.getFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
        // Forces the add to finish now, because the fragment has to be attached before
        // requestPermissions can be called on it.
        activity.getFragmentManager().executePendingTransactions();
        fragment.requestPermissions(denied.toArray(new String[0]), REQUEST_CODE);
    }

    /** 清单里没有注册的权限无法申请 */
    private void checkManifest() {
        List<String> registered;
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            // requestedPermissions is null when the app declares none.
            registered = info.requestedPermissions == null
                    ? Collections.<String>emptyList() : Arrays.asList(info.requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            registered = Collections.emptyList();
        }
        if (registered.isEmpty()) {
            // A null name means the app declares no permissions at all or its own package could
            // not be looked up.
            throw new ManifestRegisterException(null);
        }
        for (String permission : permissions) {
            if (!registered.contains(permission)) {
                // Throws for the first permission, in insertion order, that is not declared.
                throw new ManifestRegisterException(permission);
            }
        }
    }

    /** 跳转到应用的权限设置页 */
    public static void gotoPermissionSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        // NEW_TASK is needed because the context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** 接收申请结果 */
    public static final class PermissionFragment extends Fragment {

        /**
         * Set by request before the fragment is added. It is cleared after the first delivery.
         */
        OnPermission callback;
        List<String> requested;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // A second delivery finds callback null and is dropped.
            if (requestCode != REQUEST_CODE || callback == null) {
                return;
            }
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            boolean quick = false;
            // permissions and grantResults are parallel arrays. An interrupted request can return
            // both empty, and then neither callback fires.
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(permissions[i]);
                } else {
                    denied.add(permissions[i]);
                    // 拒绝且不再询问
                    quick |= Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(permissions[i]);
                }
            }
            OnPermission result = callback;
            callback = null;
            // The fragment removes itself before reporting, so it does not stay attached after the
            // answer.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (!denied.isEmpty()) {
                // noPermission fires before hasPermission. For example, if CAMERA is granted and
                // both storage permissions are denied, noPermission gets the two storage names,
                // then hasPermission gets [CAMERA] with false.
                result.noPermission(denied, quick);
            }
            if (!granted.isEmpty()) {
                result.hasPermission(granted, denied.isEmpty());
            }
        }
    }
}
