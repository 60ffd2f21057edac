/*
 * Resolves resource ids by name at runtime instead of through generated R fields.
 */
package com.obvatia.app.util;

import android.app.Activity;
import android.content.res.Resources;

/**
 * 资源定位工具
 */
public final class ResourceUtil {

    public static String DEF_TYPE_DRAWABLE = "drawable";

    public static String DEF_TYPE_LAYOUT = "layout";

    public static String DEF_TYPE_COLOR = "color";

    public static String DEF_TYPE_STRING = "string";

    public static String DEF_TYPE_STYLE = "style";

    public static String DEF_TYPE_MENU = "menu";

    public static String DEF_TYPE_ATTR = "attr";

    /**
     * Delegates to Resources.getIdentifier, which returns 0 when no resource of that type and name
     * exists in packageToLoad. For example, DEF_TYPE_LAYOUT with key "main" finds layout main's
     * id.
     */
    public static int getResId(Activity act, String packageToLoad, String resourceType, String key) {
        Resources resources = act.getResources();
        return resources.getIdentifier(key, resourceType, packageToLoad);
    }
}
