/*
 * Packs six collaborators so that CleverTapFactory.e can run later as a Callable. The constructor
 * stores each reference in a final field, and call passes all six, in the same order, to that
 * method and returns its result. Nothing runs until call is invoked, and each invocation repeats
 * the whole call.
 */
package app.bridge;

import android.content.Context;

import com.clevertap.android.sdk.CleverTapFactory;
import com.clevertap.android.sdk.CleverTapInstanceConfig;
import com.clevertap.android.sdk.cryption.CryptHandler;
import com.clevertap.android.sdk.cryption.CryptRepository;
import com.clevertap.android.sdk.db.DBManager;
import com.clevertap.android.sdk.variables.repo.VariablesRepo;

import java.util.concurrent.Callable;

import org.json.JSONException;

/**
 * Declared as a raw Callable, so call returns Object and callers must cast the result.
 */
public final class CleverTapCallable implements Callable {
  public final DBManager dbManager;
  public final Context context;
  public final CleverTapInstanceConfig config;
  public final CryptHandler cryptHandler;
  public final CryptRepository cryptRepository;
  public final VariablesRepo variablesRepo;

  public CleverTapCallable(DBManager dBManager, Context context, CleverTapInstanceConfig cleverTapInstanceConfig, CryptHandler cryptHandler, CryptRepository cryptRepository, VariablesRepo variablesRepo) {
    this.dbManager = dBManager;
    this.context = context;
    this.config = cleverTapInstanceConfig;
    this.cryptHandler = cryptHandler;
    this.cryptRepository = cryptRepository;
    this.variablesRepo = variablesRepo;
  }

  @Override
  public final Object call() throws JSONException {
    // A JSONException thrown inside reaches whoever invokes call.
    return CleverTapFactory.e(this.dbManager, this.context, this.config, this.cryptHandler, this.cryptRepository, this.variablesRepo);
  }
}
