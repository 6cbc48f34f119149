/*
 * Constant table shared across the library: string keys named ACTION_ and EXTRA_, one HTTPS
 * address, a header name, and two sets of integer codes for event and task types. Every ACTION_
 * and EXTRA_ string starts with the same "lk.dialog.cemstatslibrary.act." prefix, so these keys
 * stay apart from keys that use another namespace. The class holds only static final fields, so
 * code that sends a value and code that reads it must use the same constant rather than retyping
 * the literal.
 */
package lk.dialog.cemstatslibrary.containers.actions;

public class Actions {

    /**
     * The EXTRA_ keys from here to EXTRA_TASK_REFERENCE_ID name values that travel with a message,
     * and a lookup must use the identical string, because any other spelling is a different key.
     */
    public static final String EXTRA_EVENT_TYPE = "lk.dialog.cemstatslibrary.act.EXTRA_EVENT_TYPE";
    public static final String EXTRA_EVENT_DETAILS = "lk.dialog.cemstatslibrary.act.EXTRA_EVENT_DETAILS";
    public static final String EXTRA_HOST_APP = "lk.dialog.cemstatslibrary.act.EXTRA_HOST_APP";
    public static final String EXTRA_MSISDN = "lk.dialog.cemstatslibrary.act.EXTRA_MSISDN";
    public static final String EXTRA_USERID = "lk.dialog.cemstatslibrary.act.EXTRA_USERID";
    public static final String EXTRA_PING_DELAY = "lk.dialog.cemstatslibrary.act.EXTRA_PING_DELAY";
    public static final String EXTRA_TASK_TYPE = "lk.dialog.cemstatslibrary.act.EXTRA_TASK_TYPE";
    public static final String EXTRA_TASK_REFERENCE_ID = "lk.dialog.cemstatslibrary.act.EXTRA_TASK_REFERENCE_ID";

    /**
     * Unlike the keys around it, this one has no namespace prefix; its value is the bare lowercase
     * word used as a header name.
     */
    public static final String CUSTOM_HEADER_MSISDN = "msisdn";

    public static final String ACTION_SIGNAL_STATE = "lk.dialog.cemstatslibrary.act.SIGNAL_STATE";
    public static final String ACTION_INTERNET_UNUSABLE = "lk.dialog.cemstatslibrary.act.ACTION_INTERNET_UNUSABLE";
    /**
     * This is the only full network address in the table, and it is a plain String, so it is only
     * parsed where some code builds a connection from it.
     */
    public static final String REMOTE_SERVER_LOCATION = "https://stats.example/qoe/report.php";
    public static final String ACTION_EVENT_OCCURANCE = "lk.dialog.cemstatslibrary.act.ACTION_EVENT_OCCURANCE";

    /**
     * Event type codes run from 1 to 6, each distinct; InternetUnusableEventDetails hardcodes 6 in
     * its own field, so renumbering EVENT_INTERNET_UNUSABLE also means changing that class.
     */
    public static final int EVENT_CALLDROP = 1;
    public static final int EVENT_NETWORKCHANGE = 2;
    public static final int EVENT_CALL = 3;
    public static final int EVENT_SMS = 4;
    public static final int EVENT_INCALL_HANDOFF = 5;
    public static final int EVENT_INTERNET_UNUSABLE = 6;

    public static final String ACTION_BANDWIDTH_WAITING = "lk.dialog.cemstatslibrary.act.BANDWIDTH_WAITING";
    public static final String ACTION_UPLOAD_FINISH = "lk.dialog.cemstatslibrary.act.UPLOAD_FINISH";
    public static final String ACTION_DOWNLOAD_FINISH = "lk.dialog.cemstatslibrary.act.DOWNLOAD_FINISH";

    /**
     * The upload extras and the download extras at the next group match field for field (chunk
     * size, size, time, peak rate), so code for one direction can reuse the same logic with the
     * other key set.
     */
    public static final String EXTRA_UPLOAD_CHUNKSIZE = "lk.dialog.cemstatslibrary.act.EXTRA_UPLOAD_CHUNKSIZE";
    public static final String EXTRA_UPLOAD_SIZE = "lk.dialog.cemstatslibrary.act.EXTRA_UPLOAD_SIZE";
    public static final String EXTRA_UPLOAD_TIME = "lk.dialog.cemstatslibrary.act.EXTRA_UPLOAD_TIME";
    public static final String EXTRA_UPLOAD_PEAK_RATE = "lk.dialog.cemstatslibrary.act.EXTRA_UPLOAD_PEAK_RATE";

    public static final String EXTRA_DOWNLOAD_CHUNKSIZE = "lk.dialog.cemstatslibrary.act.EXTRA_DOWNLOAD_CHUNKSIZE";
    public static final String EXTRA_DOWNLOAD_SIZE = "lk.dialog.cemstatslibrary.act.EXTRA_DOWNLOAD_SIZE";
    public static final String EXTRA_DOWNLOAD_TIME = "lk.dialog.cemstatslibrary.act.EXTRA_DOWNLOAD_TIME";
    public static final String EXTRA_DOWNLOAD_PEAK_RATE = "lk.dialog.cemstatslibrary.act.EXTRA_DOWNLOAD_PEAK_RATE";

    /**
     * Task codes reuse the same numbers as the event codes; for example TASK_PING and
     * EVENT_NETWORKCHANGE are both 2. An int alone therefore doesn't say which set it belongs to,
     * and the key it travels under, EXTRA_TASK_TYPE or EXTRA_EVENT_TYPE, decides.
     */
    public static final int TASK_RADIO_HIGH = 1;
    public static final int TASK_PING = 2;
    public static final int TASK_BANDWIDTH = 3;
    public static final int TASK_RADIO_LOW = 4;
    public static final int TASK_LOCATION = 5;

    public static final String ACTION_TASK_PROGRESS = "lk.dialog.cemstatslibrary.act.ACTION_TASK_PROGRESS";
    public static final String EXTRA_TASK_RESULT = "lk.dialog.cemstatslibrary.act.EXTRA_TASK_RESULT";
    public static final String EXTRA_TASK_GENERIC_COUNT = "lk.dialog.cemstatslibrary.act.EXTRA_TASK_GENERIC_COUNT";
    public static final String EXTRA_TASK_OBTAIN_LOCATION = "lk.dialog.cemstatslibrary.act.EXTRA_TASK_OBTAIN_LOCATION";

    public static final String ACTION_TASK_FINISHED = "lk.dialog.cemstatslibrary.act.TASK_FINISHED";
    public static final String ACTION_UPLOAD_PROGRESS = "lk.dialog.cemstatslibrary.act.UPLOAD_PROGRESS";
    public static final String ACTION_DOWNLOAD_PROGRESS = "lk.dialog.cemstatslibrary.act.DOWNLOAD_PROGRESS";

    public static final String ACTION_TEST_RECONCILE = "lk.dialog.cemstatslibrary.act.TEST_RECONCILE";
    public static final String ACTION_TEST_EXECUTE = "lk.dialog.cemstatslibrary.act.TEST_EXECUTE";
    public static final String ACTION_STOP_ORCHESTRATOR = "lk.dialog.cemstatslibrary.act.ACTION_STOP_ORCHESTRATOR";

    public static final String EXTRA_START_SERVICE_FOREGROUND = "lk.dialog.cemstatslibrary.act.EXTRA_START_SERVICE_FOREGROUND";
    public static final String EXTRA_VERSION = "lk.dialog.cemstatslibrary.act.EXTRA_VERSION";

}
