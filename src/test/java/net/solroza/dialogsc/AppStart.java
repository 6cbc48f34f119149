package net.solroza.dialogsc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import androidx.core.content.FileProvider;

import org.robolectric.RuntimeEnvironment;

import com.facebook.react.JsCall;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts the app under Robolectric as Android does (Application, then MainActivity), prints the JS
 * names of the native modules and runs the calls given in -Dcall ("Module method arg ...", several
 * separated by ';'), printing what each Promise or Callback received. Services that a call starts
 * or stops are started or stopped as Android would. The tests start the app the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

  /**
   * How long call() waits for a Promise or Callback; calls that expect no answer get a single
   * pass.
   */
  private static final long ANSWER_TIMEOUT_MS = 15000;

  /**
   * Running services by component, so a second start of the same service reaches the same instance
   * through onStartCommand instead of being created again.
   */
  private static final Map<ComponentName, ServiceController<? extends Service>> services =
      new HashMap<>();

  /**
   * Starts a fresh app as a new process would, and returns the host that calls go through. Every
   * test calls this first.
   */
  public static ReactNativeHost launch() {
    // Controllers left from an earlier launch belong to an old Application and must not receive
    // this launch's starts.
    services.clear();
    Application app = RuntimeEnvironment.getApplication();
    // this device has no Google Play services app, so binding to its advertising id service fails
    shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
    // a new process starts with no FileProvider paths; the static cache would keep an earlier
    // test's app folders
    ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    // Providers are created before MainActivity, so code it runs at startup can already reach
    // them.
    installProviders(app);
    Robolectric.buildActivity(MainActivity.class).setup();
    return ((ReactApplication) app).getReactNativeHost();
  }

  /** Creates the manifest's content providers, as Android does when the app's process starts. */
  @SuppressWarnings("unchecked")
  private static void installProviders(Application app) {
    try {
      ProviderInfo[] providers = app.getPackageManager()
          .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
      // getPackageInfo leaves providers null when the manifest declares none.
      for (ProviderInfo provider : providers == null ? new ProviderInfo[0] : providers) {
        Robolectric.buildContentProvider(
            (Class<? extends ContentProvider>) Class.forName(provider.name)).create(provider);
      }
    } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
      // A provider class that can't be loaded breaks every test, so the launch fails instead of
      // skipping it.
      throw new IllegalStateException(e);
    }
  }

  /** Calls a module's method as JavaScript does and plays Android's part until it answers. */
  public static JsCall call(ReactNativeHost host, String module, String method, Object... args) {
    JsCall call = host.call(module, method, args);
    // With no answer expected, end is now, so the do-while runs once: the call's posted tasks and
    // any services they start still run.
    long end = System.currentTimeMillis() + (call.expectsAnswer() ? ANSWER_TIMEOUT_MS : 0);
    do {
      // Main-looper tasks run before services because a task may start a service, and a service
      // may post more tasks; the loop repeats until answered or out of time.
      shadowOf(Looper.getMainLooper()).idle();
      runServices();
      if (call.isAnswered()) {
        break;
      }
      // Gives other threads time before the next pass: 50 ms steps up to 15000 ms is about 300
      // passes.
      sleep();
    } while (System.currentTimeMillis() < end);
    return call;
  }

  /** Starts the services that were asked to start, and ends those asked to stop. */
  @SuppressWarnings("unchecked")
  public static void runServices() {
    Application app = RuntimeEnvironment.getApplication();
    Intent intent;
    // Drains every start request queued since the last pass, in order.
    while ((intent = shadowOf(app).getNextStartedService()) != null) {
      if (intent.getComponent() == null) {
        continue; // another app's service (e.g. Google Play services'), which this device lacks
      }
      ServiceController<? extends Service> controller = services.get(intent.getComponent());
      if (controller == null) {
        try {
          Class<? extends Service> type =
              (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
          // Created once per component; later starts reuse this controller.
          controller = Robolectric.buildService(type, intent).create();
        } catch (ClassNotFoundException e) {
          throw new IllegalStateException(e);
        }
        services.put(intent.getComponent(), controller);
      }
      // Every start is delivered with flags 0 and start id 1, however many starts came before.
      controller.withIntent(intent).startCommand(0, 1);
    }
    // Stops are handled after starts, so a start and a stop in the same pass create and then
    // destroy the service.
    while ((intent = shadowOf(app).getNextStoppedService()) != null) {
      ServiceController<? extends Service> controller = services.remove(intent.getComponent());
      // A stop for a service never started here, or already stopped, is ignored.
      if (controller != null) {
        controller.destroy();
      }
    }
  }

  /**
   * The notifications currently posted; empty when there are none.
   */
  public static List<Notification> notifications() {
    NotificationManager manager =
        RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
    List<Notification> shown = new ArrayList<>();
    for (StatusBarNotification posted : manager.getActiveNotifications()) {
      shown.add(posted.getNotification());
    }
    return shown;
  }

  private static void sleep() {
    try {
      Thread.sleep(50);
    } catch (InterruptedException e) {
      // Keeps the interrupt flag set for the caller instead of dropping it.
      Thread.currentThread().interrupt();
    }
  }

  @Test
  public void start() {
    ReactNativeHost host = launch();
    System.out.println("native modules: " + host.getModuleNames());
    // Without -Dcall only the module names are printed: "" splits into one empty word and is
    // skipped.
    String calls = System.getProperty("call", "").trim();
    for (String line : calls.split(";")) {
      String[] words = line.trim().split("\\s+");
      // Blank or one-word entries, e.g. after a trailing ';', are skipped.
      if (words.length < 2) {
        continue;
      }
      // Arguments stay strings: "Module method a b" passes {"a", "b"}.
      Object[] args = new Object[words.length - 2];
      System.arraycopy(words, 2, args, 0, args.length);
      try {
        JsCall call = call(host, words[0], words[1], args);
        System.out.println(line.trim() + " -> "
            + (call.isAnswered() ? String.join(", ", call.answers()) : "(no answer)"));
      } catch (RuntimeException e) {
        // React Native would show the error and go on; so does the start.
        System.out.println(line.trim() + " -> threw " + e.getMessage());
      }
      for (Notification shown : notifications()) {
        System.out.println("  notification: "
            + shown.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
            + shown.extras.getCharSequence(Notification.EXTRA_TEXT));
      }
    }
  }
}
