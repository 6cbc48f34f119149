/*
 * Reports whether the platform says the current user is the automated UI monkey test tool.
 */
package net.solroza.dialogsc.tracker.monkey;

import android.app.ActivityManager;

public class FindMonkey
{
    static public boolean isMonkeyRunning()
    {
        return ActivityManager.isUserAMonkey();
    }
}
