package net.solroza.dialogsc.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.facebook.react.JsCall;
import com.facebook.react.ReactNativeHost;

import net.solroza.dialogsc.AppStart;

import okhttp3.CertificatePinner;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.MessageDigest;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Every TelephonyManager in these tests answers subscriber ids from the Sims shadow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeUtilsModuleTest.Sims.class)
public class NativeUtilsModuleTest {

  /** The device's SIM cards: the subscriber id (IMSI) of each subscription. */
  @Implements(TelephonyManager.class)
  public static class Sims extends ShadowTelephonyManager {
    @Implementation
    protected String getSubscriberId(int subId) {
      // Subscription 1 gets the first id, any other subscription the second; the IMSI test expects
      // their first five digits, 41302 and 41308.
      return subId == 1 ? "413021234567890" : "413080987654321";
    }
  }

  /**
   * The default socket factory is process-wide; it is kept so restoreTls can put it back after a
   * test replaces it.
   */
  private final SSLSocketFactory deviceTls = HttpsURLConnection.getDefaultSSLSocketFactory();
  private ReactNativeHost host;
  private Application app;

  @Before
  public void startApp() {
    host = AppStart.launch();
    app = RuntimeEnvironment.getApplication();
  }

  @After
  public void restoreTls() {
    HttpsURLConnection.setDefaultSSLSocketFactory(deviceTls);
  }

  /**
   * Joins all answers, e.g. "resolve[true]", and fails naming the method if nothing answered in
   * time.
   */
  private String answer(String method, Object... args) {
    JsCall call = AppStart.call(host, "NativeUtils", method, args);
    assertTrue(method, call.isAnswered());
    return String.join(", ", call.answers());
  }

  @Test
  public void rootCheckSeesARootManagementApp() {
    PackageInfo superuser = new PackageInfo();
    superuser.packageName = "eu.chainfire.supersu";
    // A package with this name being installed is enough for ci to resolve true.
    shadowOf(app.getPackageManager()).installPackage(superuser);
    assertEquals("resolve[true]", answer("ci"));
  }

  @Test
  public void certificateHashesArePinsOfTheServersChainAndAnUnreachableHostIsAnError()
      throws Exception {
    // certificateAuthority(0) allows no intermediate CAs below this root, so it signs only the
    // server's certificate.
    HeldCertificate root = new HeldCertificate.Builder().certificateAuthority(0).build();
    // The name matches the address the client connects to, so the hostname check passes.
    HeldCertificate server = new HeldCertificate.Builder()
        .addSubjectAlternativeName("127.0.0.1").signedBy(root).build();
    // The server sends its own certificate and the root, so the chain has the two certificates
    // whose pins are expected.
    HandshakeCertificates serverTls = new HandshakeCertificates.Builder()
        .heldCertificate(server, root.certificate()).build();
    // Port 0 takes a free port, bound to loopback only.
    SSLServerSocket listener = (SSLServerSocket) serverTls.sslContext().getServerSocketFactory()
        .createServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
    Thread serve = new Thread(() -> {
      try (SSLSocket accepted = (SSLSocket) listener.accept()) {
        accepted.startHandshake();
        // Holds the connection open until the client closes it.
        accepted.getInputStream().read();
      } catch (IOException ignored) {
        // the client went away
      }
    });
    // Daemon, so a server that is never connected to doesn't keep the JVM alive.
    serve.setDaemon(true);
    serve.start();
    // the device trusts the test's CA; its port 443 is the test server's port
    HandshakeCertificates deviceTrust = new HandshakeCertificates.Builder()
        .addTrustedCertificate(root.certificate()).build();
    HttpsURLConnection.setDefaultSSLSocketFactory(
        onPort(deviceTrust.sslSocketFactory(), listener.getLocalPort()));

    // Pins in chain order, server first; each is CertificatePinner's sha256 pin of that
    // certificate's public key.
    assertEquals("callback0[[" + CertificatePinner.pin(server.certificate()) + ", "
        + CertificatePinner.pin(root.certificate()) + "]]", answer("gck", "127.0.0.1"));

    // Once the listener is closed the port refuses, and gck answers through its second callback
    // with the exception.
    listener.close();
    assertTrue(answer("gck", "127.0.0.1").startsWith("callback1[java.net.ConnectException"));
  }

  @Test
  public void appTokenIsTheSignaturesSha1InBase64() throws Exception {
    byte[] certificate = {1, 2, 3, 4};
    // The app is now signed by one signature made of these four bytes; the token is the SHA-1 of
    // those bytes.
    shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
        .signatures = new Signature[] {new Signature(certificate)};
    // NO_WRAP keeps the Base64 on one line so it matches the answer exactly.
    String sha1 = Base64.encodeToString(
        MessageDigest.getInstance("SHA1").digest(certificate), Base64.NO_WRAP);
    assertEquals("resolve[" + sha1 + "]", answer("setAppToken"));
  }

  @Test
  public void onlyAnAppStoreInstallIsVerified() {
    // No installer is set at launch, so the install is not verified.
    assertEquals("resolve[false]", answer("verifyInstallerId"));
    app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
    assertEquals("resolve[true]", answer("verifyInstallerId"));
  }

  @Test
  public void badgeCountIsKeptAfterTheBadgeIsSet() {
    // -1 before any setBadgeCount.
    assertEquals("resolve[-1]", answer("getBadgeCount"));
    // The count goes as a string, like every argument passed through AppStart.
    AppStart.call(host, "NativeUtils", "setBadgeCount", "7");
    assertEquals("resolve[7]", answer("getBadgeCount"));
  }

  @Test
  public void advertisingIdIsResolved() {
    String id = answer("getIDFA");
    // 36 hex digits and dashes, the text length of a UUID.
    assertTrue(id, id.matches("resolve\\[[0-9a-f-]{36}\\]"));
  }

  @Test
  public void imsiListHasTheFirstFiveDigitsOfEachSim() {
    // Without READ_PHONE_STATE the second callback answers instead.
    assertEquals("callback1[no permission]", answer("getIMSIList"));

    shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    // Subscription ids 1 and 2 are the ids the Sims shadow answers for.
    shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
        SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo(),
        SubscriptionInfoBuilder.newBuilder().setId(2).setSimSlotIndex(1).buildSubscriptionInfo());
    assertEquals("callback0[[41302, 41308]]", answer("getIMSIList"));
  }

  @Test
  public void exactAlarmsFollowTheSystemsAnswer() {
    // Static, so it holds for every AlarmManager.
    ShadowAlarmManager.setCanScheduleExactAlarms(false);
    assertEquals("resolve[false]", answer("canScheduleExactAlarms"));
  }

  /** TLS sockets that reach the given port wherever a caller asks to connect. */
  private static SSLSocketFactory onPort(SSLSocketFactory tls, int port) {
    // Every connect goes to the test server's port whatever port is asked, so a request for 443
    // reaches it; the host name is still passed on for the hostname check.
    return new SSLSocketFactory() {
      @Override
      public Socket createSocket(String host, int ignored) throws IOException {
        return tls.createSocket(host, port);
      }

      @Override
      public Socket createSocket(Socket s, String host, int ignored, boolean autoClose)
          throws IOException {
        return tls.createSocket(s, host, port, autoClose);
      }

      @Override
      public Socket createSocket(String host, int ignored, InetAddress local, int localPort) {
        throw new UnsupportedOperationException();
      }

      @Override
      public Socket createSocket(InetAddress host, int ignored) {
        throw new UnsupportedOperationException();
      }

      @Override
      public Socket createSocket(InetAddress host, int ignored, InetAddress local, int localPort) {
        throw new UnsupportedOperationException();
      }

      @Override
      public String[] getDefaultCipherSuites() {
        return tls.getDefaultCipherSuites();
      }

      @Override
      public String[] getSupportedCipherSuites() {
        return tls.getSupportedCipherSuites();
      }
    };
  }
}
