/*
 * Wraps RootBeer's root check as a Callable; each call builds a new RootBeer for the stored
 * context and returns its isRooted result.
 */
package net.solroza.dialogsc.support.lib;

import android.content.Context;

import com.scottyab.rootbeer.RootBeer;

import java.util.concurrent.Callable;

public class RootInfoCallable implements Callable<Boolean> {
    public final Context context;

    public RootInfoCallable(Context context) {
        this.context = context;
    }



    @Override
    public Boolean call() throws Exception {
        RootBeer rootBeer = new RootBeer(context);
        return rootBeer.isRooted();
    }
}
