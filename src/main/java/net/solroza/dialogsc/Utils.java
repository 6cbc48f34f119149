/*
 * Static helpers for a React Native bridge: converting JSON into bridge maps, reporting server
 * public-key pins and the app's signing hash, starting shell commands, and running a root check
 * off the calling thread. getServerCertificateHashes relies on getPublicKeyHash to turn each peer
 * certificate into a pin, while the other helpers stand alone.
 */
package net.solroza.dialogsc;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import net.solroza.dialogsc.support.lib.RootInfoCallable;

import okio.ByteString;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    /**
     * Returns true once the process has started, not when it succeeds; the method neither waits
     * for the process nor reads its output, and any exception yields false.
     */
    public static boolean runCommand(String command) {
        try {
            Runtime.getRuntime().exec(command);
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    public static WritableMap jsonToWritableMap(JSONObject json) throws JSONException {
        WritableMap map = new WritableNativeMap();

        Iterator<String> iterator = json.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object value = json.get(key);

            // Nested objects recurse. Any other type, such as a JSONArray, a Long like 3000000000
            // or JSONObject.NULL, falls through to the last branch and is stored as its toString
            // form.
            if (value instanceof JSONObject) {
                map.putMap(key, jsonToWritableMap((JSONObject) value));
            } else if (value instanceof Boolean) {
                map.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                map.putInt(key, (Integer) value);
            } else if (value instanceof Double) {
                map.putDouble(key, (Double) value);
            } else if (value instanceof String) {
                map.putString(key, (String) value);
            } else {
                map.putString(key, value.toString());
            }
        }

        return map;
    }

    /**
     * Connects to port 443 and blocks through the TLS handshake, so it belongs off the UI thread.
     * Pins come in the order the session returns peer certificates, with the peer's own
     * certificate first. Only IOException reaches errorCallback.
     */
    public static void getServerCertificateHashes(String hostName, Callback successCallback, Callback errorCallback) {
        SSLSocket sslSocket = null;
        try {
            //Create a SSL Socket to connect to the host
            sslSocket = (SSLSocket) HttpsURLConnection.getDefaultSSLSocketFactory().createSocket(hostName, 443); // default SSL port

            //Start the handshake and get the server certificates
            sslSocket.startHandshake();

            SSLSession sslSession = sslSocket.getSession();
            Certificate[] serverCerts = sslSession.getPeerCertificates();

            WritableArray hashArray = new WritableNativeArray();

            int serverCertsLength = serverCerts.length;
            for (int i = 0; i < serverCertsLength; i++) {
                final Certificate localCertificate = serverCerts[i];
                ByteString finalPublicKeyHash = getPublicKeyHash((X509Certificate) localCertificate);

                // Each pin reads "sha256/" followed by the Base64 SHA-256 of the certificate's
                // encoded public key.
                String publicKeyPin = "sha256/" + finalPublicKeyHash.base64();

                new StringBuilder().append(hostName).append(" : ").append(publicKeyPin);
                hashArray.pushString(publicKeyPin);
            }

            successCallback.invoke(hashArray);
        } catch (IOException e) {
            errorCallback.invoke(e.toString());
        } finally {
            // The socket is closed whether or not the handshake succeeded, and a failure while
            // closing is ignored.
            if (sslSocket != null) {
                try {
                    sslSocket.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * With several signers, only the last signature's hash survives the loop. An empty string
     * comes back on any exception or when no signature is present.
     */
    public static String getAppSignature(ReactApplicationContext context) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);

            String hash = "";
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA1");
                md.update(signature.toByteArray());

                hash = Base64.encodeToString(md.digest(), Base64.NO_WRAP);
            }
            return hash;
        } catch (Exception e) {
            e.toString();
        }

        return "";
    }

    /**
     * Runs the root check on a background thread and waits for its result.
     */
    public static boolean isRooted(Context context) {
        // A fresh single-thread executor is made for each call. future.get waits without a
        // timeout, and a null result, an interruption or a failure in the check all give false.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            Future<Boolean> future = executor.submit(new RootInfoCallable(context));
            return Boolean.TRUE.equals(future.get());
        } catch (ExecutionException | InterruptedException ie) {
            ie.toString();
            return false;
        } finally {
            // Shutting down lets the worker thread end, so each call leaves no thread behind.
            executor.shutdown();
        }
    }

    /**
     * Hashes the DER-encoded SubjectPublicKeyInfo that getEncoded returns, which is the input HTTP
     * public-key pinning uses.
     */
    public static ByteString getPublicKeyHash(X509Certificate cert) {
        byte[] publicKey = cert.getPublicKey().getEncoded();
        return ByteString.of(publicKey).sha256();
    }
}
