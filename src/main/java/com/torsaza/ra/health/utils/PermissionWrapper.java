/*
 * Calls Context.checkPermission for each given permission, using the current process's pid and
 * uid.
 */
package com.torsaza.ra.health.utils;

import android.content.Context;
import android.os.Process;

public class PermissionWrapper {

    public static void checkAndGrant(Context context,String... permissions){
        for (String permission : permissions){
            context.checkPermission(permission, Process
                    .myPid(), Process.myUid());
        }
    }
}
