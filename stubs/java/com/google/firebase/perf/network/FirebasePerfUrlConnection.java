// Stand-in for Firebase Performance Monitoring's FirebasePerfUrlConnection (firebase-perf, not
// served by the registry): the real one wraps a URL connection to time it; this one hands the
// connection back as it is.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {

    public static Object instrument(Object connection) {
        return connection;
    }
}
