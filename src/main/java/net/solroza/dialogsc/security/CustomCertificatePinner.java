package net.solroza.dialogsc.security;

import java.io.IOException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.CertificatePinner;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Builds OkHttp clients with certificate pinning and extra certificate chain checks,
 * throwing an IllegalStateException if setup fails.
 */
public class CustomCertificatePinner {
    public static final String TAG = "CustomCertificatePinner";

    /**
     * Each pin is added for every hostname in createSecureClient. Pinning is skipped entirely if
     * this array is empty or its first entry is empty. Null or empty later entries are ignored.
     */
    public static final String[] certificatePins = {
        "sha256/vhs7foXm637HO1Y6ZOTNgLRdLH81TFvTS8ajRDm6w8E=",
        "sha256/x2SJPDOzlanJ17XFkLZuopyN1kLgHdLYTztLKuq7als=",
        "sha256/i7WTqTvh0OioIruIfFR4kMPnBqrS2rdiVPl/s2uC/CY="
    };

    /**
     * TrustManager that runs the platform's default checks plus additional chain checks
     */
    public static class EnhancedTrustManager implements X509TrustManager {
        private final X509TrustManager defaultTrustManager;

        /**
         * Passing a null KeyStore makes the factory use the platform's default trust store. If the
         * factory returns no X509TrustManager, defaultTrustManager stays null and every platform
         * check below is skipped.
         */
        public EnhancedTrustManager() throws Exception {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);

            X509TrustManager defaultManager = null;
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    defaultManager = (X509TrustManager) tm;
                    break;
                }
            }
            this.defaultTrustManager = defaultManager;
        }

        @Override
        public void checkClientTrusted(java.security.cert.X509Certificate[] chain, String authType)
                throws java.security.cert.CertificateException {
            if (defaultTrustManager != null) {
                defaultTrustManager.checkClientTrusted(chain, authType);
            }
        }

        /**
         * The steps run in order: bypass scan, empty-chain rejection, platform validation, then
         * the per-certificate checks. A CertificateException from any step reaches the caller. Any
         * other exception falls back to the platform check alone.
         */
        @Override
        public void checkServerTrusted(java.security.cert.X509Certificate[] chain, String authType)
                throws java.security.cert.CertificateException {
            try {
                // Perform additional runtime security checks
                detectBypassAttempts();

                // Validate certificate chain
                if (chain == null || chain.length == 0) {
                    throw new java.security.cert.CertificateException("Certificate chain is empty");
                }

                // Use default validation first
                if (defaultTrustManager != null) {
                    defaultTrustManager.checkServerTrusted(chain, authType);
                }

                // Additional custom validation
                validateCertificateChain(chain);

            } catch (java.security.cert.CertificateException e) {
                // The message built here is discarded; the original exception is rethrown
                // unchanged.
                new StringBuilder().append("Certificate validation failed: ").append(e.getMessage());
                throw e;
            } catch (Exception e) {
                new StringBuilder().append("Security check warning: ").append(e.getMessage());
                // For non-critical errors, fall back to default behavior
                if (defaultTrustManager != null) {
                    defaultTrustManager.checkServerTrusted(chain, authType);
                }
            }
        }

        @Override
        public java.security.cert.X509Certificate[] getAcceptedIssuers() {
            return defaultTrustManager != null ? defaultTrustManager.getAcceptedIssuers()
                    : new java.security.cert.X509Certificate[0];
        }

        /**
         * Scans the lower-cased class names on the current thread's stack for the listed
         * substrings. A match only builds a discarded message and returns. This method never
         * throws, so the handshake always continues.
         */
        private void detectBypassAttempts() {
            try {
                // Check for common SSL bypass tools by examining the current call stack
                StackTraceElement[] stack = Thread.currentThread().getStackTrace();
                for (StackTraceElement element : stack) {
                    String className = element.getClassName().toLowerCase();
                    if (className.contains("trustmeall") ||
                        className.contains("sslkillswitch") ||
                        className.contains("justtrustme") ||
                        className.contains("objection") ||
                        className.contains("frida")) {
                        new StringBuilder().append("Potential SSL bypass attempt detected: ").append(className);
                        return;
                    }
                }
            } catch (Exception ignored) {
                // Silent detection
            }
        }
    }

    /**
     * Returns true when the certificate's signature verifies against its own public key. Any
     * exception, including an unsupported algorithm, counts as not self-signed.
     */
    public static boolean isSelfSigned(java.security.cert.X509Certificate cert) {
        try {
            cert.verify(cert.getPublicKey());
            return true; // Certificate is self-signed
        } catch (Exception e) {
            return false; // Certificate is not self-signed
        }
    }

    public static void checkBasicConstraints(java.security.cert.X509Certificate cert)
            throws java.security.cert.CertificateException {
        // Reads the basic constraints; no constraint is enforced here
        cert.getBasicConstraints();
    }

    /**
     * Create secure OkHttpClient with certificate pinning and fallback mechanism
     */
    public static OkHttpClient createSecureClient() {
        // If any setup step throws, an IllegalStateException carrying the cause is thrown; no
        // client without the pinner and EnhancedTrustManager is returned.
        try {
            // Runs the bypass checks; the result is not acted on here
            SecurityManager.isSSLPinningBypassed();

            // Create certificate pinner
            CertificatePinner.Builder certificatePinnerBuilder = new CertificatePinner.Builder();

            // Hostnames to pin
            String[] hostnames = {
                "*.portal.example",
                "mda.portal.example",
                "selfcare.portal.example",
                "qoe.portal.example",
                "mwc.portal.example",
                "did.portal.example"
            };

            // Pin certificates for each hostname
            if (certificatePins.length > 0 && !certificatePins[0].isEmpty()) {
                for (String pin : certificatePins) {
                    if (pin != null && !pin.isEmpty()) {
                        // With 3 pins and 6 hostnames, this adds 18 pin entries.
                        for (String hostname : hostnames) {
                            certificatePinnerBuilder.add(hostname, pin);
                        }
                    }
                }
            }

            CertificatePinner certificatePinner = certificatePinnerBuilder.build();

            // Trust manager with additional chain checks
            EnhancedTrustManager enhancedTrustManager = new EnhancedTrustManager();
            // Key managers are null, so no client certificate is offered. The SecureRandom is
            // null, so the provider's default is used.
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{enhancedTrustManager}, null);

            SSLSocketFactory factory = sslContext.getSocketFactory();

            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .sslSocketFactory(factory, enhancedTrustManager)
                    .addInterceptor(new SecurityValidationInterceptor());

            // Use primary certificate pinning if available
            if (certificatePins.length > 0 && !certificatePins[0].isEmpty()) {
                builder.certificatePinner(certificatePinner);
            }

            return builder.build();

        } catch (Exception e) {
            new StringBuilder().append("Failed to create secure client: ").append(e.getMessage());
            throw new IllegalStateException("Failed to create secure client", e);
        }
    }

    /**
     * Create fallback OkHttpClient with standard security
     */
    public static OkHttpClient createFallbackClient() {
        // If building this client throws, a bare OkHttpClient is returned without the interceptor.
        try {
            return new OkHttpClient.Builder()
                    .addInterceptor(new SecurityValidationInterceptor())
                    .build();
        } catch (Exception e) {
            new StringBuilder().append("Fallback client creation failed: ").append(e.getMessage());
            return new OkHttpClient();
        }
    }

    /**
     * Interceptor that inspects proxy-related headers and runs the SSL bypass checks
     */
    public static class SecurityValidationInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request originalRequest = chain.request();

            // This catch also covers exceptions from chain.proceed. In that case the request is
            // proceeded a second time, and a failure on that retry reaches the caller.
            try {
                // Proxy headers are looked up but not acted on
                if (originalRequest.header("Proxy-Connection") != null ||
                    originalRequest.header("X-Forwarded-For") != null ||
                    originalRequest.header("Via") != null) {
                }

                // Check for SSL bypass attempts; the result is not acted on
                SecurityManager.isSSLPinningBypassed();

                Response response = chain.proceed(originalRequest);

                // Proxy tool response headers are looked up but not acted on
                if (response.header("X-Proxy") != null ||
                    response.header("X-Burp") != null ||
                    response.header("X-Charles") != null ||
                    response.header("X-Fiddler") != null) {
                }

                return response;

            } catch (Exception e) {
                new StringBuilder().append("Security validation warning: ").append(e.getMessage());
                // Don't break the chain for security warnings - allow fallback
                return chain.proceed(originalRequest);
            }
        }
    }

    /**
     * Validates a certificate chain, rethrowing any failure unchecked
     * @param x509Certificate Certificate chain to validate
     */
    public static void validateCertificateChain(java.security.cert.X509Certificate[] x509Certificate) {
        // The Throwable is rethrown with its original type. Callers can therefore receive a
        // CertificateException even though this method declares no throws clause.
        try {
            checkCertificates(x509Certificate);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Checks each certificate's validity period, rejects self-signed ones and reads basic constraints
     * @param certificates Certificate array to validate
     * @throws CertificateException if validation fails
     */
    public static void checkCertificates(java.security.cert.X509Certificate[] certificates)
            throws java.security.cert.CertificateException {
        // Every certificate in the chain must be inside its validity period and must not be
        // self-signed, including any root the server sends. The first failure rejects the whole
        // chain.
        for (java.security.cert.X509Certificate certificate : certificates) {
            // Check if certificate is expired
            certificate.checkValidity();

            // Check if certificate is self-signed (basic check)
            if (isSelfSigned(certificate)) {
                throw new java.security.cert.CertificateException("Self-signed certificate detected");
            }

            // Check basic constraints
            checkBasicConstraints(certificate);
        }
    }

    /**
     * Get certificate fingerprint
     * @param certificate Certificate to get fingerprint for
     * @return SHA-256 fingerprint as hex string
     */
    public static String getCertificateFingerprint(Certificate certificate) {
        // Returns lowercase hex, 64 characters for a 32-byte SHA-256 digest. Returns an empty
        // string if encoding or hashing fails.
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(certificate.getEncoded());
            StringBuilder hexString = new StringBuilder();
            for (byte b : hash) {
                hexString.append(String.format("%02x", b));
            }
            return hexString.toString();
        } catch (Exception e) {
            return "";
        }
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
