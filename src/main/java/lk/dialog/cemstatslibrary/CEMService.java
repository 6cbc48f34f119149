/*
 * Runs a TestOrchestrator on its own thread and feeds it from three broadcast receivers inside an
 * Android service. onCreate does the setup only when the static running flag is clear, so a second
 * instance in the same process keeps a null orchestrator and registers nothing. onStartCommand
 * saves any identity extras into StatConfig and can promote the service to the foreground. The
 * execute receiver turns a broadcast into a one-test ServerResponseMessage, the reconcile receiver
 * cancels tests by reference ID, and the connectivity receiver signals a live network. CEMBinder
 * lets bound clients ask whether tasks are active, and onDestroy stops and releases the
 * orchestrator before clearing the flag.
 */
package lk.dialog.cemstatslibrary;

import app.cem.core.monitors.telephony.PhoneStateMonitor;
import app.cem.core.orchestration.TestOrchestrator;
import app.cem.core.execution.TestThreadPool;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import lk.dialog.cemstatslibrary.containers.StatConfig;
import lk.dialog.cemstatslibrary.messages.ServerResponseMessage;
import lk.dialog.cemstatslibrary.messages.units.Parameters;
import lk.dialog.cemstatslibrary.messages.units.TestRequest;

public class CEMService extends Service
{
    /**
     * Every onBind call returns this same binder. Because CEMBinder is an inner class, it reads
     * this instance's orchestrator.
     */
    public IBinder binder = new CEMBinder();

    /**
     * Assigned only in onCreate when no other instance is marked running, so it stays null
     * otherwise.
     */
    public TestOrchestrator orchestrator;

    /**
     * Each receiver sets its registered flag to true when it is constructed, not when it is
     * registered.
     */
    public ExecuteTestReceiver testExecuteReceiver = new ExecuteTestReceiver();
    public ReconcileReceiver reconcileReceiver = new ReconcileReceiver();
    public CEMService.ConnectivityReceiver connectivityReceiver = new CEMService.ConnectivityReceiver();




    public void onCreate()
{
    super.onCreate();

    // running is static, so this test is shared by every instance in the process.
    if (!isRunning())
    {

        // Goes through the application context and is sent before the new orchestrator exists, so
        // that orchestrator cannot be among its receivers.
        Intent intent = new Intent( "lk.dialog.cemstatslibrary.act.ACTION_STOP_ORCHESTRATOR");
        getApplicationContext().sendBroadcast(intent);

        orchestrator = new TestOrchestrator(getApplicationContext());
        orchestrator.initialize();
        // initialize runs on the calling thread before the orchestrator's own run loop starts on
        // the new thread.
        new Thread(orchestrator).start();

        registerAppReceiver(testExecuteReceiver,new IntentFilter( "lk.dialog.cemstatslibrary.act.TEST_EXECUTE"));
        registerAppReceiver(reconcileReceiver,new IntentFilter( "lk.dialog.cemstatslibrary.act.TEST_RECONCILE"));
        // Registered directly rather than through registerAppReceiver, so on API 33 and above it
        // gets no RECEIVER_NOT_EXPORTED flag.
        this.registerReceiver(connectivityReceiver,new IntentFilter( "android.net.conn.CONNECTIVITY_CHANGE" ));


        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        PhoneStateMonitor cc = new PhoneStateMonitor(tm);

        try
        {
            // cell location, call state, data connection, data activity and signal strength changes
            tm.listen(cc, 496);
        }
        catch (SecurityException e)
        {
            // TelephonyManager.listen throws SecurityException when a permission the requested
            // events need is missing. The error is only logged, and setup carries on without the
            // phone-state monitor.
            Log.e("CEM:SER:","Security error",e);
        }
    }
    // Outside the if, so the flag is set whether or not this instance did the setup.
    setRunning(true);
}


    /**
     * From API 33, RECEIVER_NOT_EXPORTED limits these receivers to broadcasts sent from this app.
     * Earlier versions have no such flag and use the two-argument overload.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            this.registerReceiver(receiver, filter);
    }


    public void onDestroy()
    {
        super.onDestroy();


        // The orchestrator is null when onCreate skipped setup. stop runs before release.
        if (orchestrator != null)
        {
            orchestrator.stop();
            orchestrator.release();
        }

        // When onCreate skipped setup, the registered flags are still true, so unregisterReceiver
        // meets receivers that were never registered. The empty catch absorbs the exception this
        // throws.
        try
        {
            if (testExecuteReceiver != null && testExecuteReceiver.registered)
                unregisterReceiver(testExecuteReceiver);
            if (reconcileReceiver != null && reconcileReceiver.registered)
                unregisterReceiver(reconcileReceiver);

            if (connectivityReceiver != null && connectivityReceiver.registered)
                unregisterReceiver(connectivityReceiver);

        } catch (Exception ex) {}

        // Clearing the flag lets the next onCreate in this process do the full setup again.
        setRunning(false);
    }


    public int onStartCommand(Intent intent, int flags, int startId)
    {

        // With START_STICKY, the system can restart the service with a null intent. That path only
        // logs and still returns START_STICKY.
        if (intent != null)
        {
            // The constructor loads the stored values first, so any extra that is absent keeps its
            // saved value. commitChanges then writes all six settings back.
            StatConfig statConfig = new StatConfig(getBaseContext());

            if (intent.hasExtra("lk.dialog.cemstatslibrary.act.EXTRA_USERID"))
                statConfig.setUserid(intent.getStringExtra("lk.dialog.cemstatslibrary.act.EXTRA_USERID"));

            if (intent.hasExtra("lk.dialog.cemstatslibrary.act.EXTRA_MSISDN"))
                statConfig.setMsisdn(intent.getStringExtra("lk.dialog.cemstatslibrary.act.EXTRA_MSISDN"));

            if (intent.hasExtra("lk.dialog.cemstatslibrary.act.EXTRA_VERSION"))
                statConfig.setVersion(intent.getStringExtra("lk.dialog.cemstatslibrary.act.EXTRA_VERSION"));

            if (intent.hasExtra("lk.dialog.cemstatslibrary.act.EXTRA_HOST_APP"))
                statConfig.setHostApp(intent.getStringExtra("lk.dialog.cemstatslibrary.act.EXTRA_HOST_APP"));

            statConfig.commitChanges();

            boolean requestForeground = intent.getBooleanExtra("lk.dialog.cemstatslibrary.act.EXTRA_START_SERVICE_FOREGROUND",false);

            if (requestForeground)
            {
                // Tapping the notification launches the same intent that started the service,
                // treated as an activity intent.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

                Notification.Builder builder;
                // From Android O a notification needs a channel. The low-importance channel
                // "cem_service" is created, or looked up if it already exists, on every foreground
                // request.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    NotificationChannel channel = new NotificationChannel("cem_service", "CEM App", NotificationManager.IMPORTANCE_LOW);
                    ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
                    builder = new Notification.Builder(this, "cem_service");
                }
                else builder = new Notification.Builder(this);

                // The notification ID is fixed at 1, so repeated foreground requests replace one
                // notification rather than adding more.
                startForeground(1,
                        builder
                                .setContentTitle("CEM App")
                                .setContentText("CEM App running")
                                .setContentIntent(pendingIntent).setTicker("CEM App").build());
            }
        } else Log.e("CEM:SER:","Insufficient data provided for service");

        return START_STICKY;
    }




    /**
     * Both accessors synchronize on the CEMService class object.
     */
    public static synchronized void setRunning(boolean b) { running = b; }

    public static synchronized boolean isRunning() { return running;}
    public static boolean running = false;

    @Override
    public IBinder onBind(Intent intent)
    {
       return binder;
    }

    public class CEMBinder extends Binder
    {
        /**
         * Returns true only when an orchestrator exists and its task registry reports at least one
         * active task.
         */
        public boolean isCEMExecuting()
        {
            if (orchestrator != null)
                return !orchestrator.taskRegistry.getActiveTasks().isEmpty();
            return false;
        }
    }



    public class ReconcileReceiver extends BroadcastReceiver
    {
        public boolean registered;

        public ReconcileReceiver()
        {
            registered = true;
        }

        public void onReceive(Context context, Intent intent)
        {
            TestThreadPool threadPool = TestThreadPool.getInstance();

            // If the thread pool has no active thread, the broadcast is ignored even when it
            // carries a reference ID.
            boolean isBusy = threadPool.executor.getActiveCount() > 0;

            if (isBusy && intent.hasExtra("lk.dialog.cemstatslibrary.act.EXTRA_TASK_REFERENCE_ID"))
            {
                String referenceID = intent.getStringExtra("lk.dialog.cemstatslibrary.act.EXTRA_TASK_REFERENCE_ID");

                String logMessage = "reconciling threads for " + referenceID;

                // Threads for the reference ID are reconciled first, then its tests are cancelled,
                // then they are removed from the test manager.
                threadPool.reconcileThreads(referenceID);

                CEMService.this.orchestrator.testManager.cancelTests(referenceID);
                CEMService.this.orchestrator.testManager.removeTests(referenceID);
            }
        }
    }


    public class ExecuteTestReceiver extends BroadcastReceiver
    {
        public boolean registered;

        public ExecuteTestReceiver()
        {
            registered = true;
        }

        public void onReceive(Context context, Intent intent)
        {
            // getExtras() returns null when the intent carries no extras, so an extras-free
            // broadcast is ignored.
            if (intent.getExtras() != null && intent.getExtras().containsKey("lk.dialog.cemstatslibrary.act.EXTRA_TASK_TYPE"))
            {
                // Bundle.getInt returns 0 when the value is missing or is not an int.
                int testTypeId = intent.getExtras().getInt("lk.dialog.cemstatslibrary.act.EXTRA_TASK_TYPE");
                String userTestId = "USR-";
                String longLong = "App initiated test received: " + testTypeId;

                String IDString = null;

                if (intent.getExtras().containsKey("lk.dialog.cemstatslibrary.act.EXTRA_TASK_REFERENCE_ID"))
                {
                    IDString = intent.getExtras().getString("lk.dialog.cemstatslibrary.act.EXTRA_TASK_REFERENCE_ID");
                }

                // A reference of "42" gives "USR-42". Without one, the ID is "USR-" plus a random
                // int, which can be negative, giving for example "USR--17".
                if (IDString != null)
                    userTestId = userTestId + IDString;
                else userTestId = String.format(Locale.US, "USR-%d", new Object[] { Integer.valueOf(new Random().nextInt()) });

                // Stays null unless the count or location extra is present. A location-only intent
                // creates Parameters without a count.
                Parameters params = null;

                if (intent.getExtras().containsKey("lk.dialog.cemstatslibrary.act.EXTRA_TASK_GENERIC_COUNT"))
                {
                    params = new Parameters();
                    params.setGenericCount(intent.getIntExtra("lk.dialog.cemstatslibrary.act.EXTRA_TASK_GENERIC_COUNT", 0));
                    longLong = "count " + intent.getIntExtra("lk.dialog.cemstatslibrary.act.EXTRA_TASK_GENERIC_COUNT", 0);
                }

                if (intent.getExtras().containsKey("lk.dialog.cemstatslibrary.act.EXTRA_TASK_OBTAIN_LOCATION"))
                {
                    if (params == null)
                        params = new Parameters();
                    boolean status = intent.getBooleanExtra("lk.dialog.cemstatslibrary.act.EXTRA_TASK_OBTAIN_LOCATION", false);

                    params.setLocation(status);
                    longLong = "location setting is " + status;
                }

                // The array holds a single type ID, so the loop below builds exactly one
                // TestRequest.
                Integer[] tests = { Integer.valueOf(testTypeId) };
                ServerResponseMessage rm = new ServerResponseMessage();
                rm.setAsyncTaskUpdateTime(10000);
                rm.setTestInitiatedBy("user");
                rm.setReferenceID(userTestId);

                List<TestRequest> tl = new ArrayList<>();

                for (Integer testId : tests)
                {
                    TestRequest t = new TestRequest();
                    // 10 * 1000 gives the same 10000 used for the async update time, with a single
                    // iteration.
                    t.setTestInterval(10 * 1000);
                    t.setTestIterations(1);
                    t.setTestTypeID(testId);
                    // Test type 1 is never given the parameters, even when they were supplied.
                    if ((testId != 1) &&
                            (params != null)) {
                        t.setParameters(params);
                    }
                    tl.add(t);
                }

                rm.setTestGroup(tl);

                // The locally built message goes through the same entry point as a server
                // response, tagged as initiated by "user".
                CEMService.this.orchestrator.processServerResponse(rm);
            }
        }
    }



    public class ConnectivityReceiver extends BroadcastReceiver
    {
        public boolean registered = true;

        public void onReceive(Context context, Intent intent)
        {
            // "connectivity" is the value of Context.CONNECTIVITY_SERVICE.
            ConnectivityManager connManager = (ConnectivityManager)getSystemService("connectivity");

            NetworkInfo networkInfo = connManager.getActiveNetworkInfo();

            boolean isWifiConn = false;

            // Set for any active network that reports connected, whatever its type. A disconnect
            // triggers no call at all.
            if ((networkInfo != null) && (networkInfo.isConnected()))
                isWifiConn = true;

            if (isWifiConn) { CEMService.this.orchestrator.onNetworkConnected();
            }
        }
    }

}
