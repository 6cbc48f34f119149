/*
 * Holds the eight dependencies that CleverTapFactory.h takes and delays that call until call()
 * runs, so the work can go to anything that accepts a Callable, such as an executor. The public
 * final fields are set once in the constructor and read only by call(). That method returns
 * whatever h produces and lets any JSONException propagate to the caller.
 */
package app.bridge;

import android.content.Context;

import com.clevertap.android.sdk.BaseCallbackManager;
import com.clevertap.android.sdk.CleverTapFactory;
import com.clevertap.android.sdk.CleverTapInstanceConfig;
import com.clevertap.android.sdk.DeviceInfo;
import com.clevertap.android.sdk.StoreProvider;
import com.clevertap.android.sdk.cryption.CryptHandler;
import com.clevertap.android.sdk.inapp.evaluation.EvaluationManager;
import com.clevertap.android.sdk.inapp.store.preference.StoreRegistry;

import java.util.concurrent.Callable;

import org.json.JSONException;

/**
 * Deferred call of CleverTapFactory.h with the captured dependencies.
 */
public final class CleverTapFactoryTask implements Callable<Object> {
    public final DeviceInfo deviceInfo;
    public final StoreRegistry storeRegistry;
    public final StoreProvider storeProvider;
    public final Context context;
    public final CryptHandler cryptHandler;
    public final CleverTapInstanceConfig instanceConfig;
    public final EvaluationManager evaluationManager;
    public final BaseCallbackManager callbackManager;

    /**
     * Arguments are stored exactly as given, with no null checks, so a null only shows up when
     * call() passes it on.
     */
    public CleverTapFactoryTask(DeviceInfo deviceInfo, StoreRegistry storeRegistry, StoreProvider storeProvider, Context context, CryptHandler cryptHandler, CleverTapInstanceConfig instanceConfig, EvaluationManager evaluationManager, BaseCallbackManager callbackManager) {
        this.deviceInfo = deviceInfo;
        this.storeRegistry = storeRegistry;
        this.storeProvider = storeProvider;
        this.context = context;
        this.cryptHandler = cryptHandler;
        this.instanceConfig = instanceConfig;
        this.evaluationManager = evaluationManager;
        this.callbackManager = callbackManager;
    }

    @Override
    public Object call() throws JSONException {
        // Every call() invokes h again with the same captured objects; nothing is cached between
        // runs.
        return CleverTapFactory.h(deviceInfo, storeRegistry, storeProvider, context, cryptHandler, instanceConfig, evaluationManager, callbackManager);
    }
}
