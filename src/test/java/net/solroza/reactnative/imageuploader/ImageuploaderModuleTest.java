package net.solroza.reactnative.imageuploader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.widget.Toast;

import com.facebook.react.JsCall;
import com.facebook.react.ReactNativeHost;

import net.solroza.dialogsc.AppStart;
import net.solroza.reactnative.imageuploader.dbhelper.Capture;
import net.solroza.reactnative.imageuploader.dbhelper.CaptureDbHandler;
import net.solroza.reactnative.imageuploader.uploadhelper.ImageUploader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;

import uploadserver.CaptureUploadServer;

/**
 * Drives the image-uploader React module through the host, with uploads going to a local
 * CaptureUploadServer.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageuploaderModuleTest {

  private static final String MODULE = "RNReactNativeImageuploader";

  private ReactNativeHost host;
  private Application app;
  private CaptureUploadServer server;

  @Before
  public void startApp() throws Exception {
    CaptureDbHandler.instance = null; // the singleton would keep the previous test's app
    host = AppStart.launch();
    app = RuntimeEnvironment.getApplication();
  }

  @After
  public void stopUploading() throws Exception {
    // Stops the uploader and interrupts its thread until it dies, so no upload pass carries into
    // the next test.
    ImageUploader.running = false;
    while (ImageUploader.isUploadThreadAlive()) {
      ImageUploader.uploadThread.interrupt();
      ImageUploader.uploadThread.join(100);
    }
    if (server != null) {
      server.stop();
    }
  }

  private File file(String name, byte[] content) throws Exception {
    File file = new File(app.getFilesDir(), name);
    Files.write(file.toPath(), content);
    return file;
  }

  private static String capture(String id, String url, File image) throws Exception {
    // ENCRYPT makes the uploader encrypt the image before posting it.
    return new JSONObject().put("id", id).put("url", url).put("imageFile", image.getPath())
        .put("uploadSelector", ImageUploader.ENCRYPT).toString();
  }

  private Capture stored(String id) {
    return CaptureDbHandler.getInstance(app).getCaptureById(id);
  }

  private static void await(BooleanSupplier condition) throws InterruptedException {
    // At most 400 polls 50 ms apart, about 20 seconds.
    for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
      Thread.sleep(50);
    }
    assertTrue(condition.getAsBoolean());
  }

  private static byte[] randomBytes(int size) {
    byte[] bytes = new byte[size];
    // Seeded by size, so the same size always gives the same bytes.
    new Random(size).nextBytes(bytes);
    return bytes;
  }

  @Test
  public void addToDbQueuesACaptureAndTheSameIdUpdatesItsFile() throws Exception {
    File first = file("c1.jpg", randomBytes(1000));
    JsCall added = AppStart.call(host, MODULE, "addToDb", capture("c1", "http://127.0.0.1:9/u", first));
    assertEquals("[callback1[true]]", added.answers().toString());

    // the same id again updates the stored file and calls back success
    File second = file("c2.jpg", randomBytes(10));
    assertEquals("[callback1[true]]", host.call(MODULE, "addToDb", capture("c1", "http://127.0.0.1:9/v", second)).answers().toString());

    Capture c = stored("c1");
    assertEquals(second.getPath(), c.getImageFile());
    // Re-adding an id only swaps the file path: url, size 1000, status and attempt count stay as
    // first stored.
    assertEquals("http://127.0.0.1:9/u", c.getUrl());
    assertEquals("1000", c.getImageSize());
    assertEquals("not_ok", c.getImageStatus());
    assertEquals("0", c.getNoOfAttempts());
    assertEquals(1, CaptureDbHandler.getInstance(app).getCount());
  }

  @Test
  public void startUploadSendsTheEncryptedImageAndForgetsTheCapture() throws Exception {
    // 1 << 20 is 1,048,576, far above the 3000-byte image.
    server = new CaptureUploadServer(0, 1 << 20);
    byte[] original = randomBytes(3000);
    File jpg = file("c1.jpg", original);
    AppStart.call(host, MODULE, "addToDb", capture("c1", server.url("/capture"), jpg));

    host.call(MODULE, "startUpload", "5");
    await(() -> CaptureDbHandler.getInstance(app).getCount() == 0);

    CaptureUploadServer.Upload upload = server.uploads().get("c1");
    assertEquals("ok", upload.form.get("image_status"));
    assertEquals("1", upload.form.get("no_of_attempts"));
    // the AES key goes wrapped with the 2048-bit RSA key of the assets
    assertEquals(256, Base64.decode(upload.form.get("encoded_asky"), Base64.DEFAULT).length);
    Cipher aes = Cipher.getInstance("AES");
    aes.init(Cipher.DECRYPT_MODE, ImageUploader.encryptionKey);
    assertArrayEquals(original, aes.doFinal(upload.image));
    // Both the original and its encrypted copy are deleted once the server takes the upload.
    assertFalse(jpg.exists());
    assertFalse(new File(app.getFilesDir(), "c1.enc").exists());
  }

  @Test
  public void aRefusedUploadStaysQueuedEncrypted() throws Exception {
    // A limit of 100 is below the 3000-byte image, so the server refuses the post.
    server = new CaptureUploadServer(0, 100);
    File jpg = file("c1.jpg", randomBytes(3000));
    AppStart.call(host, MODULE, "addToDb", capture("c1", server.url("/capture"), jpg));

    host.call(MODULE, "startUpload", "5");
    await(() -> server.posts() == 1);

    assertTrue(server.uploads().isEmpty());
    Capture c = stored("c1");
    assertEquals("ok", c.getImageStatus());
    assertEquals("1", c.getNoOfAttempts());
    // After encryption the capture points at the .enc copy, which stays on disk for the next pass.
    assertEquals(new File(app.getFilesDir(), "c1.enc").getPath(), c.getImageFile());
    assertTrue(new File(c.getImageFile()).exists());
    assertFalse(jpg.exists());
  }

  @Test
  public void aThirdFailedEncryptionUploadsTheLogAndSendsTheCaptureAsNotOk() throws Exception {
    // the log tracker is on the capture host's default port
    server = new CaptureUploadServer(80, 1 << 20);
    File jpg = file("c3.jpg", randomBytes(300));
    // a folder stands where the encrypted copy goes, so encryptFile can't write it
    File blocked = new File(app.getFilesDir(), "c3.enc");
    blocked.mkdir();
    file("c3.enc/keep", new byte[1]);
    AppStart.call(host, MODULE, "addToDb", capture("c3", server.url("/capture"), jpg));
    Capture c = stored("c3");
    c.setNoOfAttempts("2"); // two passes failed before
    CaptureDbHandler.getInstance(app).updateCapture(c);

    host.call(MODULE, "startUpload", "5");
    await(() -> CaptureDbHandler.getInstance(app).getCount() == 0);

    CaptureUploadServer.Upload log = server.logs().get("c3");
    assertTrue(log.form.get("filename").startsWith("logcat_c3_"));
    String logcat = new String(
        new GZIPInputStream(new ByteArrayInputStream(log.image)).readAllBytes());
    assertTrue(logcat.contains("ImageUploader: encryptionResult : FileNotFoundException"));
    CaptureUploadServer.Upload upload = server.uploads().get("c3");
    assertEquals("not_ok", upload.form.get("image_status"));
    // Two earlier failures plus this pass: 3.
    assertEquals("3", upload.form.get("no_of_attempts"));
    assertTrue(upload.form.get("exception").startsWith("FileNotFoundException"));
  }

  @Test
  public void installApkOpensTheInstallerOnTheProvidersUri() throws Exception {
    File apk = file("update.apk", randomBytes(500));
    AppStart.call(host, MODULE, "installApk", apk.getPath());

    Intent intent = shadowOf(app).getNextStartedActivity();
    assertEquals(Intent.ACTION_INSTALL_PACKAGE, intent.getAction());
    // The URI comes from the app's FileProvider authority and its files path.
    assertEquals("content://net.solroza.dialogsc.provider/files/update.apk",
        intent.getData().toString());
    // Without the read grant the installer could not open the provider URI.
    assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    // the installer finds the APK through the provider
    try (Cursor found = app.getContentResolver().query(intent.getData(), null, null, null, null)) {
      assertTrue(found.moveToFirst());
      assertEquals(500, found.getLong(found.getColumnIndex(OpenableColumns.SIZE)));
    }

    // a file outside the provider's paths: no installer, a toast says why
    AppStart.call(host, MODULE, "installApk", "/nowhere/update.apk");
    assertNull(shadowOf(app).getNextStartedActivity());
    assertTrue(ShadowToast.getTextOfLatestToast().startsWith("IllegalArgumentException"));
  }

  @Test
  public void showToastTakesTheDurationConstantsThatTheModuleGives() {
    Map<String, Object> constants =
        ((RNReactNativeImageuploaderModule) host.getModule(MODULE)).getConstants();
    assertEquals(Map.of("SHORT", Toast.LENGTH_SHORT, "LONG", Toast.LENGTH_LONG), constants);

    // The duration goes over as the string of the constant the module gave.
    AppStart.call(host, MODULE, "showToast", "Saved", String.valueOf(constants.get("LONG")));
    assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
  }
}
