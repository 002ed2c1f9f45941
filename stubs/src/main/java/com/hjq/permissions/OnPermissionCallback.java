package com.hjq.permissions;

import java.util.List;

/**
 * Stand-in for XXPermissions (the served versions have another API): the answer to a request.
 */
public interface OnPermissionCallback {
    void onGranted(List<String> permissions, boolean all);

    default void onDenied(List<String> permissions, boolean never) {
    }
}
