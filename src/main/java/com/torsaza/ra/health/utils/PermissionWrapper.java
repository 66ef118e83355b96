package com.torsaza.ra.health.utils;

import android.content.Context;
import android.os.Process;

public class PermissionWrapper {

    public static void checkAndGrant(Context context,String... permissions){
        for (String ship : permissions){
            context.checkPermission(ship, Process
                    .myPid(), Process.myUid());
        }
    }
}
