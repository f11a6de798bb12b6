/*
 * Switches the launcher icon by enabling one activity-alias and disabling the package's other
 * launcher aliases. switchToIcon first asks getLauncherAliases for every alias that resolves for
 * MAIN/LAUNCHER, disabled ones included. It changes component states only after that check passes,
 * so an unknown name leaves everything as it was. Plain activities are never enabled or disabled
 * here.
 */
package com.valrovan.sdk.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 桌面图标切换：启用指定的 activity-alias，停用本包其它桌面 alias
 */
public class IconSwitchUtil {

    private static final String TAG = IconSwitchUtil.class.getSimpleName();

    /**
     * @param name alias 全类名，或相对包名的名字（如 ".IconA"）
     * @return 没有这个桌面 alias 时返回 false
     */
    public static boolean switchToIcon(Activity activity, String name) {
        String pkg = activity.getPackageName();
        // Example: package com.a.b with ".IconA" becomes "com.a.b.IconA". A name without a leading
        // dot is used as is.
        String target = name.startsWith(".") ? pkg + name : name;
        PackageManager pm = activity.getPackageManager();
        List<String> aliases = getLauncherAliases(pm, pkg);
        if (!aliases.contains(target)) {
            LogUtil.e(TAG, "switchToIcon: no launcher alias " + name + " in " + aliases);
            return false;
        }
        // The target is enabled before the others are disabled. DONT_KILL_APP keeps the running
        // process alive across the change.
        pm.setComponentEnabledSetting(new ComponentName(pkg, target),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        for (String alias : aliases) {
            if (!alias.equals(target)) {
                pm.setComponentEnabledSetting(new ComponentName(pkg, alias),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            }
        }
        LogUtil.i(TAG, "switchToIcon: " + target);
        return true;
    }

    /**
     * 本包中带 MAIN/LAUNCHER 的 activity-alias（含已停用的）
     */
    private static List<String> getLauncherAliases(PackageManager pm, String pkg) {
        List<String> result = new ArrayList<String>();
        try {
            // MATCH_DISABLED_COMPONENTS is passed to both queries, so currently disabled aliases
            // are still listed and can be switched back on.
            PackageInfo info = pm.getPackageInfo(pkg, PackageManager.GET_ACTIVITIES | PackageManager.MATCH_DISABLED_COMPONENTS);
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
            List<ResolveInfo> launchers = pm.queryIntentActivities(launcher, PackageManager.MATCH_DISABLED_COMPONENTS);
            if (info.activities == null) {
                return result;
            }
            for (ActivityInfo ai : info.activities) {
                // Only aliases carry a targetActivity, so ordinary activities are skipped.
                if (ai.targetActivity == null) {
                    continue;
                }
                for (ResolveInfo ri : launchers) {
                    // An alias counts only if it also appears among the MAIN/LAUNCHER resolutions.
                    if (ri.activityInfo != null && ai.name.equals(ri.activityInfo.name)) {
                        result.add(ai.name);
                        break;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup leaves the list empty, which switchToIcon treats as no such
            // alias.
            LogUtil.e(TAG, "getLauncherAliases: " + e);
        }
        return result;
    }
}
