/*
 * Keeps an in-memory copy of six string settings backed by the private SharedPreferences file
 * "MyPrefsFile", loaded when an instance is constructed. The setters change memory only, and
 * commitChanges writes all six back asynchronously. setCommand instead writes the "command" key
 * synchronously and leaves the fields alone. startupIntents is never loaded or saved, and it stays
 * null until setStartupIntents is called.
 */
package lk.dialog.cemstatslibrary.containers;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

import lk.dialog.cemstatslibrary.containers.actions.Actions;

public class StatConfig
{
    public static final String SHARED_PREF_LOCATION = "MyPrefsFile";
    public String hostApp;
    public String lastCommand;
    public String msisdn;
    public Set<String> startupIntents;
    public String userid;
    public String version;
    /**
     * Address the test reports are posted to; Actions.REMOTE_SERVER_LOCATION unless set.
     */
    public String serverLocation;
    public Context context;

    public StatConfig(Context context)
    {
        this.context = context;
        loadConfig();
    }


    private void loadConfig()
    {
        // Mode 0 is Context.MODE_PRIVATE. A missing key falls back to defaults such as "unknown"
        // for the MSISDN and user ID, and "{}" for the command.
        SharedPreferences sharedPreferences = this.context.getSharedPreferences("MyPrefsFile", 0);
        this.msisdn = sharedPreferences.getString("msisdn", "unknown");
        this.userid = sharedPreferences.getString("userid", "unknown");
        this.version = sharedPreferences.getString("version", "2.4.1-20200421_1");
        this.hostApp = sharedPreferences.getString("hostApp", "unset");
        this.lastCommand = sharedPreferences.getString("command", "{}");
        this.serverLocation = sharedPreferences.getString("serverLocation", Actions.REMOTE_SERVER_LOCATION);
    }

    public void addStartupIntent(String intentAction)
    {
        // Does nothing while startupIntents is null, and the change exists only in memory.
        if (this.startupIntents != null)
            this.startupIntents.add(intentAction);
    }


    /**
     * All six keys are written, including ones never changed, so any value stored by another
     * instance after this one loaded is overwritten.
     */
    public void commitChanges()
    {
        SharedPreferences sharedPreferences = this.context.getSharedPreferences("MyPrefsFile", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("msisdn", getMsisdn());
        editor.putString("userid", getUserid());
        editor.putString("version", getVersion());
        editor.putString("hostApp", getHostApp());
        editor.putString("command", getLastCommand());
        editor.putString("serverLocation", getServerLocation());
        // apply returns before the write reaches disk.
        editor.apply();
    }

    public String getHostApp()
    {
        return this.hostApp;
    }

    public String getLastCommand()
    {
        return this.lastCommand;
    }
    public String getServerLocation() {
        return this.serverLocation;
    }

    public String getMsisdn() {
        return this.msisdn;
    }

    public Set<String> getStartupIntents() {
        return this.startupIntents;
    }
    public String getUserid() {
        return this.userid;
    }

    public String getVersion() {
        return this.version;
    }

    /**
     * Re-reading discards any setter changes that were not committed.
     */
    public void refreshData()
    {
        loadConfig();
    }

    public void removeStartupIntent(String intentAction)
    {
        if (this.startupIntents != null)
            this.startupIntents.remove(intentAction);
    }

    /**
     * commit writes synchronously but does not update lastCommand, so getLastCommand keeps
     * returning the old value until refreshData. A later commitChanges on an instance loaded
     * before this call writes its older lastCommand back over the new value.
     */
    public void setCommand(String command)
    {
        SharedPreferences sharedPreferences = this.context.getSharedPreferences("MyPrefsFile", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("command", command);
        editor.commit();
    }

    public void setHostApp(String hostApp)
    {
        this.hostApp = hostApp;
    }

    public void setLastCommand(String lastCommand)
    {
        this.lastCommand = lastCommand;
    }

    public void setMsisdn(String msisdn)
    {
        this.msisdn = msisdn;
    }

    public void setServerLocation(String serverLocation)
    {
        this.serverLocation = serverLocation;
    }

    public void setStartupIntents(Set<String> startupIntents)
    {
        this.startupIntents = startupIntents;
    }

    public void setUserid(String userid)
    {
        this.userid = userid;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }
}
