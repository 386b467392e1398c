// Small stand-in for the TedPermission 2.x callback interface (gun0912.ted:tedpermission 2.x is not
// served; the served 3.x changed onPermissionDenied to take a List). Same signatures as 2.x.
package com.gun0912.tedpermission;

import java.util.ArrayList;

/**
 * Receives the outcome of {@link TedPermission.Builder#check()}.
 */
public interface PermissionListener {

    /** Every requested permission is granted. */
    void onPermissionGranted();

    /** At least one permission is not granted; the list holds the ones still denied. */
    void onPermissionDenied(ArrayList<String> deniedPermissions);
}
