/*
 * Small static helpers: one reads an Android system property by reflection, the other tests
 * whether a package is installed.
 */
package net.solroza.dialogsc.tracker.common;

import android.content.Context;
import android.content.pm.PackageManager;

import java.lang.reflect.Method;

public class Utilities
{
    /**
     * Loads android.os.SystemProperties through the context's class loader and calls its
     * get(String); an IllegalArgumentException passes through unchanged, while any other failure,
     * such as the class or method not being found, becomes a NullPointerException with no message.
     */
    public static String getSystemProperty(Context c, String property)
    {
        try
        {
            ClassLoader classLoader = c.getClassLoader();
            Class<?> SystemProperties = classLoader.loadClass("android.os.SystemProperties");

            Method get = SystemProperties.getMethod("get", String.class);
            // get is static, so the class object passed as receiver is ignored.
            return (String) get.invoke(SystemProperties, new String(property));
        }
        catch (IllegalArgumentException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new NullPointerException();
        }
    }

    /**
     * getInstallerPackageName throws IllegalArgumentException for a package that is not installed,
     * so reaching the end means it exists, even when its installer is null.
     */
    public static boolean isPackageInstalled(Context c, String targetPackage)
    {
        PackageManager pm = c.getPackageManager();
        try
        {
            pm.getInstallerPackageName(targetPackage);
        }
        catch(IllegalArgumentException e)
        {
            return false;
        }

        return true;
    }
}
