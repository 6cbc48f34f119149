package lk.dialog.cemstatslibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.solroza.dialogsc.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.cem.core.execution.NetworkTest;
import lk.dialog.cemstatslibrary.containers.StatConfig;
import lk.dialog.cemstatslibrary.containers.actions.Actions;
import lk.dialog.cemstatslibrary.messages.ServerResponseMessage;
import lk.dialog.cemstatslibrary.messages.units.TestRequest;
import stats.StatsServer;

/**
 * Runs CEMService under Robolectric against a local StatsServer, with a receiver that records
 * every task broadcast the service sends.
 */
@RunWith(RobolectricTestRunner.class)
public class CEMServiceTest {

  private Application app;
  private StatsServer server;
  private ServiceController<CEMService> service;
  /**
   * Synchronized because receivers and polling may touch it from different threads; iteration must
   * hold the list's lock, as broadcast() does.
   */
  private final List<Intent> broadcasts = Collections.synchronizedList(new ArrayList<>());

  @Before
  public void start() throws IOException {
    AppStart.launch();
    app = RuntimeEnvironment.getApplication();
    shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.ACCESS_FINE_LOCATION);
    server = new StatsServer(0);
    StatConfig config = new StatConfig(app);
    // The server address is committed before any test boots the service, so every report from the
    // service lands on this server.
    config.setServerLocation(server.url());
    config.commitChanges();
    IntentFilter filter = new IntentFilter();
    for (String action : new String[] {Actions.ACTION_TASK_PROGRESS, Actions.ACTION_TASK_FINISHED,
        Actions.ACTION_UPLOAD_FINISH, Actions.ACTION_DOWNLOAD_FINISH}) {
      filter.addAction(action);
    }
    // Registered before any test sends anything, so no progress or finish broadcast is missed.
    app.registerReceiver(new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        broadcasts.add(intent);
      }
    }, filter, Context.RECEIVER_EXPORTED);
  }

  @After
  public void stop() {
    // Null when a test never built the service, as the boot-receiver test doesn't.
    if (service != null) {
      service.destroy();
    }
    server.stop();
  }

  private void send(Intent intent) {
    app.sendBroadcast(intent);
    // Idling the main looper runs the receivers before send returns, so assertions right after see
    // their effects.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private void await(BooleanSupplier condition) {
    // Ten-second deadline; a condition still false then fails the test with "timed out".
    long end = System.currentTimeMillis() + 10000;
    while (!condition.getAsBoolean()) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
      // Idles on each poll so broadcasts the service posts to the main looper are delivered while
      // the test thread waits.
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  private List<JsonObject> awaitReports(int count) {
    // At least count; later reports may already be in the list.
    await(() -> server.reports().size() >= count);
    return server.reports();
  }

  private Intent broadcast(String action, String referenceID) {
    // synchronizedList leaves iteration unguarded, so the lock is taken here by hand.
    synchronized (broadcasts) {
      for (Intent intent : broadcasts) {
        // Both action and reference must match; the first match wins, and null means none arrived.
        if (intent.getAction().equals(action)
            && referenceID.equals(intent.getStringExtra(Actions.EXTRA_TASK_REFERENCE_ID))) {
          return intent;
        }
      }
    }
    return null;
  }

  /** Sends the boot broadcast and starts the service it asks for, as Android does. */
  private CEMService boot() {
    send(new Intent(Intent.ACTION_BOOT_COMPLETED));
    Intent started = startedCemService();
    // create then startCommand mirrors the lifecycle Android drives; startId 1 as for a first
    // start.
    service = Robolectric.buildService(CEMService.class, started).create().startCommand(0, 1);
    return service.get();
  }

  /** The CEMService start among the services asked for (the ad SDK's receivers start others). */
  private Intent startedCemService() {
    Intent found = null;
    // Each getNextStartedService call removes that start, so this drains the queue and later calls
    // see only newer starts.
    for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
      if (CEMService.class.getName().equals(i.getComponent().getClassName())) {
        found = i;
      }
    }
    return found;
  }

  private Intent execute(int type, String referenceID) {
    return new Intent(Actions.ACTION_TEST_EXECUTE).putExtra(Actions.EXTRA_TASK_TYPE, type)
        .putExtra(Actions.EXTRA_TASK_REFERENCE_ID, referenceID);
  }

  private static JsonObject result(JsonObject report, int index) {
    return report.getAsJsonArray("results").get(index).getAsJsonObject();
  }

  @Test
  public void bootAndRingingStartTheServiceOtherStatesDoNot() {
    send(new Intent(Intent.ACTION_BOOT_COMPLETED));
    assertNotNull(startedCemService());

    Intent phoneState = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
    send(phoneState.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK));
    // The boot check above drained the queue, so null here means off-hook started nothing.
    assertNull(startedCemService());
    // putExtra replaces the state extra on the same intent.
    send(phoneState.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
    assertNotNull(startedCemService());
  }

  @Test
  public void startsInTheForegroundWhenAskedAndKeepsTheHostsSettings() {
    Intent start = new Intent(app, CEMService.class)
        .putExtra(Actions.EXTRA_START_SERVICE_FOREGROUND, true)
        .putExtra(Actions.EXTRA_MSISDN, "94770000001");
    service = Robolectric.buildService(CEMService.class, start).create().startCommand(0, 1);
    // Android 12 and later refuse a PendingIntent without a mutability flag.
    Notification shown = shadowOf(service.get()).getLastForegroundNotification();
    assertTrue(shadowOf(shown.contentIntent).isImmutable());
    // Android 8 and later refuse a foreground notification without a channel.
    assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(shown.getChannelId()));
    // The MSISDN extra is persisted in StatConfig, where a fresh instance reads it back.
    assertEquals("94770000001", new StatConfig(app).getMsisdn());
  }

  @Test
  public void executeRunsThePingReportsItAndBroadcastsProgressAndFinish() {
    LocationManager locations = app.getSystemService(LocationManager.class);
    Location fix = new Location(LocationManager.GPS_PROVIDER);
    fix.setLatitude(6.9);
    fix.setLongitude(79.8);
    shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    // This fix is what the report's geographicLocationInfo must carry, latitude 6.9.
    shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    boot();
    send(new Intent(Actions.ACTION_TEST_EXECUTE)); // without extras: nothing to run

    send(execute(Actions.TASK_PING, "abc").putExtra(Actions.EXTRA_TASK_GENERIC_COUNT, 2)
        .putExtra(Actions.EXTRA_TASK_OBTAIN_LOCATION, true));

    JsonObject report = awaitReports(1).get(0);
    // User-started runs get the "USR-" prefix on their reference ID.
    assertEquals("USR-abc", report.get("referenceID").getAsString());
    assertEquals("user", report.get("testInitiatedBy").getAsString());
    assertEquals(Actions.TASK_PING, report.get("testTypeID").getAsInt());
    JsonObject ping = result(report, 0).getAsJsonObject("connectivityInfo");
    assertEquals(2, ping.get("numberOfPings").getAsInt());
    // Two pings, two echoes: every ping was answered.
    assertEquals(2, ping.get("numberOfEchoes").getAsInt());
    assertEquals(6.9, result(report, 0).getAsJsonObject("statBundle")
        .getAsJsonObject("geographicLocationInfo").get("latitude").getAsDouble(), 0);
    // The finish broadcast can follow the report upload, so it is awaited rather than checked at
    // once.
    await(() -> broadcast(Actions.ACTION_TASK_FINISHED, "USR-abc") != null);
    Intent progress = broadcast(Actions.ACTION_TASK_PROGRESS, "USR-abc");
    assertEquals(Actions.TASK_PING, progress.getIntExtra(Actions.EXTRA_TASK_TYPE, 0));
    assertTrue(progress.getStringExtra(Actions.EXTRA_TASK_RESULT).contains("\"numberOfEchoes\":2"));
  }

  @Test
  public void theServersAnswerRunsEachTestTypeForItsIterations() {
    ShadowTelephonyManager telephony = shadowOf(app.getSystemService(TelephonyManager.class));
    // simMCC is the first three digits of the operator code: "41302" gives "413".
    telephony.setSimOperator("41302");
    telephony.setAllCellInfo(List.of(CellInfoLteBuilder.newBuilder().setRegistered(true)
        .setCellIdentity(CellIdentityLteBuilder.newBuilder().setCi(7).setTac(9).build()).build()));
    String command = "{'referenceID':'S1','testInitiatedBy':'server','testGroup':["
        + "{'testTypeID':1,'testIterations':1},{'testTypeID':5,'testIterations':1},"
        + "{'testTypeID':3,'testIterations':1,'parameters':{'genericCount':2}},"
        + "{'testTypeID':4,'testIterations':2,'testInterval':50}]}";
    // The scheduled group goes back to the service as the server's answer, so the user's ping
    // below starts it.
    server.schedule(command);
    boot();

    send(execute(Actions.TASK_PING, "first").putExtra(Actions.EXTRA_TASK_GENERIC_COUNT, 1));

    // Five reports: the user's ping, then one per test type in testGroup order.
    List<JsonObject> reports = awaitReports(5);
    JsonObject high = result(reports.get(1), 0).getAsJsonObject("statBundle");
    JsonObject mobile = high.getAsJsonObject("mobileNetworkInfo");
    assertEquals("413", mobile.get("simMCC").getAsString());
    assertEquals(7, mobile.get("ci").getAsInt());
    assertEquals(9, mobile.get("tac").getAsInt());
    assertTrue(mobile.get("isInCellCoverage").getAsBoolean());
    assertTrue(high.has("systemInfo") && high.has("batteryInfo") && high.has("wirelessNetworkInfo"));
    assertTrue(result(reports.get(2), 0).getAsJsonObject("statBundle").has("geographicLocationInfo"));

    JsonObject bandwidth = result(reports.get(3), 0);
    // genericCount 2 means two chunks each way: 2 × CHUNK_SIZE.
    long size = 2L * NetworkTest.CHUNK_SIZE;
    assertEquals(size, bandwidth.getAsJsonObject("upload").get("size").getAsLong());
    assertEquals(size, bandwidth.getAsJsonObject("download").get("size").getAsLong());
    assertEquals(size, server.uploaded());
    assertEquals(size, broadcast(Actions.ACTION_DOWNLOAD_FINISH, "S1")
        .getLongExtra(Actions.EXTRA_DOWNLOAD_SIZE, 0));

    JsonArray low = reports.get(4).getAsJsonArray("results");
    // Both iterations of type 4 land as two results in one report, not two reports.
    assertEquals(2, low.size());
    assertTrue(low.get(1).getAsJsonObject().getAsJsonObject("statBundle").has("mobileNetworkInfo"));
    // The later result carries mobile network info but no battery info.
    assertFalse(low.get(1).getAsJsonObject().getAsJsonObject("statBundle").has("batteryInfo"));
  }

  @Test
  public void reconcileCancelsTheRunningTestsOfItsReference() {
    CEMService cem = boot();
    CEMService.CEMBinder binder = (CEMService.CEMBinder) cem.onBind(new Intent());
    assertFalse(binder.isCEMExecuting());
    TestRequest request = new TestRequest();
    request.setTestTypeID(Actions.TASK_RADIO_LOW);
    // 100 iterations spaced 100 apart keep the test running long enough for reconcile to find it
    // executing.
    request.setTestIterations(100);
    request.setTestInterval(100);
    ServerResponseMessage message = new ServerResponseMessage();
    message.setReferenceID("R1");
    message.setTestGroup(List.of(request));
    // Called directly, so no server round trip is needed to start the group.
    cem.orchestrator.processServerResponse(message);
    await(binder::isCEMExecuting);

    send(new Intent(Actions.ACTION_TEST_RECONCILE).putExtra(Actions.EXTRA_TASK_REFERENCE_ID, "R1"));

    await(() -> !binder.isCEMExecuting());
    assertNotNull(broadcast(Actions.ACTION_TASK_PROGRESS, "R1"));
    // Progress went out before the cancel, but a cancelled run sends no finish.
    assertNull(broadcast(Actions.ACTION_TASK_FINISHED, "R1"));
  }

  @Test
  public void aReportTheServerRefusedGoesOutOnTheNextConnectivityChange() throws Exception {
    boot();
    server.setAvailable(false);
    send(execute(Actions.TASK_RADIO_LOW, "late"));
    await(() -> server.refused() == 1);
    server.setAvailable(true);
    // With no connectivity change the refused report is not retried, even though the server is
    // back.
    Thread.sleep(200);
    assertTrue(server.reports().isEmpty());

    // Re-sent on every poll until the held report arrives.
    await(() -> {
      send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
      return server.reports().size() == 1;
    });
    assertEquals("USR-late", server.reports().get(0).get("referenceID").getAsString());
  }

  @Test
  public void phoneStateMonitorRecordsHandoffCallDropAndNetworkChange() {
    boot();
    ShadowTelephonyManager telephony = shadowOf(app.getSystemService(TelephonyManager.class));
    GsmCellLocation first = new GsmCellLocation();
    first.setLacAndCid(10, 100);
    GsmCellLocation second = new GsmCellLocation();
    second.setLacAndCid(10, 200);
    telephony.setCellLocation(first);
    // The cell changes from ci 100 to 200 while off-hook, which is recorded as an in-call handoff.
    telephony.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
    telephony.setCellLocation(second);
    telephony.setSignalStrength(new SignalStrength());
    // Going idle records a call drop on the last cell, ci 200.
    telephony.setCallState(TelephonyManager.CALL_STATE_IDLE);
    telephony.getListener().onDataConnectionStateChanged(TelephonyManager.DATA_CONNECTED,
        TelephonyManager.NETWORK_TYPE_LTE);
    telephony.getListener().onDataConnectionStateChanged(TelephonyManager.DATA_CONNECTED,
        TelephonyManager.NETWORK_TYPE_HSPA);

    // Recorded events go out with the next report, so a ping is run to carry them.
    send(execute(Actions.TASK_PING, "events").putExtra(Actions.EXTRA_TASK_GENERIC_COUNT, 1));

    JsonArray events = awaitReports(1).get(0).getAsJsonArray("events");
    assertEquals(3, events.size());
    JsonObject handoff = events.get(0).getAsJsonObject();
    assertEquals(Actions.EVENT_INCALL_HANDOFF, handoff.get("eventTypeID").getAsInt());
    assertEquals(100, handoff.getAsJsonObject("previousMobileNetworkInfo").get("ci").getAsInt());
    assertEquals(200, handoff.getAsJsonObject("currentMobileNetworkInfo").get("ci").getAsInt());
    JsonObject drop = events.get(1).getAsJsonObject();
    assertEquals(Actions.EVENT_CALLDROP, drop.get("eventTypeID").getAsInt());
    assertEquals(200, drop.getAsJsonObject("mobileNetworkInfo").get("ci").getAsInt());
    JsonObject change = events.get(2).getAsJsonObject();
    assertEquals(Actions.EVENT_NETWORKCHANGE, change.get("eventTypeID").getAsInt());
    // The reason reads previous then current network type, joined by " -> ".
    assertEquals("LTE -> HSPA", change.get("reason").getAsString());
  }
}
