/*
 * Reports whether the app is debuggable by testing FLAG_DEBUGGABLE in its application flags.
 */
package jp.selvonia.hotel2.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class AutoSelectUrl {

    public static boolean isDebuggable(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
