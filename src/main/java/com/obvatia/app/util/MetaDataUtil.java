/*
 * Reads <meta-data> values declared in the manifest for the calling activity, the whole
 * application, or a given service or receiver class. Each method asks the PackageManager for the
 * component's info with GET_META_DATA, which is what fills info.metaData, then reads one key from
 * that Bundle. Int getters return 0 when the key is absent or not an int, and string getters
 * return null. If the component declares no meta-data at all, metaData is null and the read throws
 * NullPointerException.
 */
package com.obvatia.app.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ServiceInfo;

public final class MetaDataUtil {

    /**
     * Uses the activity's own ComponentName, so it reads entries nested under that activity's
     * manifest element. NameNotFoundException is thrown if the component is not in the manifest.
     */
    public static int getActivityMetaDataInt(Activity act, String metaName) throws NameNotFoundException {
        ActivityInfo info = act.getApplicationContext().getPackageManager()
                .getActivityInfo(act.getComponentName(), PackageManager.GET_META_DATA);
        return info.metaData.getInt(metaName);
    }

    public static String getActivityMetaDataString(Activity act, String metaName) throws NameNotFoundException {
        ActivityInfo info = act.getApplicationContext().getPackageManager()
                .getActivityInfo(act.getComponentName(), PackageManager.GET_META_DATA);
        return info.metaData.getString(metaName);
    }

    /**
     * Looks up by the activity's package name, so it reads entries placed directly under the
     * <application> element.
     */
    public static int getApplicationMetaDataInt(Activity act, String metaName) throws NameNotFoundException {
        ApplicationInfo info = act.getApplicationContext().getPackageManager()
                .getApplicationInfo(act.getPackageName(), PackageManager.GET_META_DATA);
        return info.metaData.getInt(metaName);
    }

    public static String getApplicationMetaDataString(Activity act, String metaName) throws NameNotFoundException {
        ApplicationInfo info = act.getApplicationContext().getPackageManager()
                .getApplicationInfo(act.getPackageName(), PackageManager.GET_META_DATA);
        return info.metaData.getString(metaName);
    }

    /**
     * The ComponentName is built from the application context's package and svcClass. The service
     * must therefore be declared in this app's manifest, or NameNotFoundException is thrown.
     */
    public static int getServiceMetaDataInt(Activity act, Class<?> svcClass, String metaName)
            throws NameNotFoundException {
        ComponentName cn = new ComponentName(act.getApplicationContext(), svcClass);
        ServiceInfo info = act.getApplicationContext().getPackageManager()
                .getServiceInfo(cn, PackageManager.GET_META_DATA);
        return info.metaData.getInt(metaName);
    }

    public static String getServiceMetaDataString(Activity act, Class<?> svcClass, String metaName)
            throws NameNotFoundException {
        ComponentName cn = new ComponentName(act.getApplicationContext(), svcClass);
        ServiceInfo info = act.getApplicationContext().getPackageManager()
                .getServiceInfo(cn, PackageManager.GET_META_DATA);
        return info.metaData.getString(metaName);
    }

    /**
     * The PackageManager API describes receivers with ActivityInfo, hence the type here.
     */
    public static int getReceiverMetaDataInt(Activity act, Class<?> rcvClass, String metaName)
            throws NameNotFoundException {
        ComponentName cn = new ComponentName(act.getApplicationContext(), rcvClass);
        ActivityInfo info = act.getApplicationContext().getPackageManager()
                .getReceiverInfo(cn, PackageManager.GET_META_DATA);
        return info.metaData.getInt(metaName);
    }

    public static String getReceiverMetaDataString(Activity act, Class<?> rcvClass, String metaName)
            throws NameNotFoundException {
        ComponentName cn = new ComponentName(act.getApplicationContext(), rcvClass);
        ActivityInfo info = act.getApplicationContext().getPackageManager()
                .getReceiverInfo(cn, PackageManager.GET_META_DATA);
        return info.metaData.getString(metaName);
    }
}
