/*
 * Unchecked exception that logs an error as soon as it is built, using a generic text when the
 * message is null.
 */
package com.velsaza.nydzy_m.MyPermission.permissions;

import android.util.Log;

final class ManifestRegisterException extends RuntimeException {
    ManifestRegisterException(String message) {
        super(message);
        Log.e("权限报错",message == null ? "No permissions are registered in the manifest file": message + ": Permissions are not registered in the manifest file");
    }

}
