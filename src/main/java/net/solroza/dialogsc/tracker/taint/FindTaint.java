/*
 * Looks for signs of a taint-tracking runtime in three independent ways: an installed analysis
 * package, extra public fields on FileDescriptor and Cipher, and a dalvik.system.Taint class. Each
 * method returns its own boolean, for the caller to combine.
 */
package net.solroza.dialogsc.tracker.taint;

import android.content.Context;

import java.io.FileDescriptor;

import javax.crypto.Cipher;

import net.solroza.dialogsc.tracker.common.Utilities;

public class FindTaint
{

    static public boolean isAppAnalysisInstalled(Context c)
    {
        return Utilities.isPackageInstalled(c, "org.appanalysis");
    }

    /**
     * getField sees only public fields, including inherited ones; both probes always run, and
     * either one alone makes the result true.
     */
    static public boolean hasTaintFields()
    {
        boolean hasTaint = false;

        try
        {
            FileDescriptor.class.getField("name");
            hasTaint = true;
        }
        catch (NoSuchFieldException e)
        {
        }

        try
        {
            Cipher.class.getField("key");
            hasTaint = true;
        }
        catch (NoSuchFieldException e)
        {
        }

        return hasTaint;
    }

    static public boolean hasTaintClass()
    {
        try
        {
            // Class.forName also initializes the class when it is found.
            Class.forName("dalvik.system.Taint");

            return true;
        }
        catch (ClassNotFoundException e)
        {
        }

        return false;
    }
}
