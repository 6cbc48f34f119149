/*
 * Hosts one full-screen fragment at a time in R.id.callator_container, created by class name
 * through Fragment.instantiate. The static show methods launch a subclass with
 * ACTION_SHOW_FRAGMENT, the fragment class name and its arguments in the intent extras. A subclass
 * then calls showInitFragment, which reads those extras back from getIntent(). While the activity
 * is resumed, a MainReceiver registered with LocalBroadcastManager accepts the same action and
 * swaps the fragment. Each showFragment path stores the new instance in currentFragment, commits a
 * replace, and then updates the action bar from that fragment's info.
 */
package com.callator.mobile.sdk.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.callator.mobile.sdk.fragments.FullScreenFragment;
import com.callator.mobile.sdk.fragments.FullScreenFragmentInfo;
import com.callator.mobile.sdk.fragments.FullScreenFragmentListener;
import com.callator.mobile.utils.log.Logger;
import com.callator.sdk.R;

/**
 * Base for activities that host one FullScreenFragment at a time in R.id.callator_container and can
 * be told to switch it, either by the launching intent or by a local broadcast while resumed.
 */
public abstract class AbstractFragmentActivity extends AbstractActivity implements FullScreenFragmentListener {

    private static final String LOG_TAG = "AbstractFragmentActivity";
    /**
     * Serves both as the action of the launching intent and as the local broadcast action;
     * isValidAction and MainReceiver both compare against it.
     */
    protected static final String ACTION_SHOW_FRAGMENT = "intent.action.SHOW_FRAGMENT";
    /**
     * Both keys are used in the launching intent and in broadcast intents alike.
     */
    private static final String EXTRA_FRAGMENT_CLASS_NAME = "intent.extra.EXTRA_FRAGMENT_CLASS_NAME";
    private static final String EXTRA_FRAGMENT_ARGS = "intent.extra.EXTRA_FRAGMENT_ARGS";

    /**
     * Created lazily by getMainReceiver, so the instance registered in onResume is the same one
     * unregistered in onPause.
     */
    protected MainReceiver mainReciever;
    /**
     * Read only by updateActionBar, which skips the menu-group step while this is null.
     */
    protected Menu optionsMenu;

    /**
     * Replaced on every showFragment call; onBackPressed copies it into a local so it reads the
     * field only once.
     */
    protected volatile FullScreenFragment currentFragment;

    static {
        // Turns on AppCompat vector drawables loaded from resources, process-wide, once the class
        // loads.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }


    private void registerMainReceiver() {
        LocalBroadcastManager.getInstance(this).registerReceiver(getMainReceiver(), createShowFragmentFilter());
    }

    private void unregisterMainReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(getMainReceiver());
    }

    private MainReceiver getMainReceiver() {
        if (mainReciever == null) {
            mainReciever = new MainReceiver();
        }
        return mainReciever;
    }
    
    /**
     * Only ACTION_SHOW_FRAGMENT is accepted, so MainReceiver sees no other broadcast actions.
     */
    private IntentFilter createShowFragmentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_SHOW_FRAGMENT);
        return filter;
    }

    /**
     * Throws only for a null activity class; the fragment class name is added only when given. The
     * arguments go in twice: as a nested bundle under EXTRA_FRAGMENT_ARGS, which selects the
     * arguments path in showInitFragment, and merged flat into the extras, where subclasses read
     * keys straight from getIntent(). A failure in startActivity is logged, not thrown.
     */
    protected static final void show(Context context, Class<? extends AbstractFragmentActivity> activityClass, Class<? extends FullScreenFragment> fragmentClass, Bundle fragmentArgs) {
        if (activityClass == null) {
            throw new IllegalArgumentException("Activity to show must not be null");
        }
        Intent i = new Intent(context, activityClass);
        i.setAction(ACTION_SHOW_FRAGMENT);
        if(fragmentClass != null){
            i.putExtra(EXTRA_FRAGMENT_CLASS_NAME, fragmentClass.getName());
        }
        i.putExtra(EXTRA_FRAGMENT_ARGS, fragmentArgs);
        i.putExtras(fragmentArgs);
        try {
            context.startActivity(i);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Used by MainReceiver for broadcast intents; overriding it changes how the fragment name is
     * read from a broadcast.
     */
    protected String getFragmentClassNameFromIntent(Intent intent) {
        return intent.getStringExtra(EXTRA_FRAGMENT_CLASS_NAME);
    }

    protected String getInitFragmentClassName() {
        return getIntent().getStringExtra(EXTRA_FRAGMENT_CLASS_NAME);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.callator_activity_fragment;
    }

    /**
     * Gates showInitFragment. An intent with any other action shows no initial fragment.
     */
    protected boolean isValidAction(String action) {
        return ACTION_SHOW_FRAGMENT.equals(action);
    }

    /**
     * The back press is ignored unless a fragment is shown and its allowBackPressed() returns
     * true. If the default handling throws, the activity finishes instead.
     */
    @Override
    public void onBackPressed() {
        FullScreenFragment currentFragment = this.currentFragment;
        if (currentFragment != null && currentFragment.allowBackPressed()) {
            try{
                super.onBackPressed();
            } catch (Exception e){
                finish();
            }
        }
    }

    @Override
    public void onCloseMeRequest() {
        finish();
    }

    /**
     * The receiver is registered only between onResume and onPause, so show-fragment broadcasts
     * sent while the activity is paused are not handled.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unregisterMainReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerMainReceiver();
    }

    /**
     * Throws if there is no action bar; updateActionBar calls this inside its try block.
     */
    protected void setActionBarTitle(FullScreenFragmentInfo info) {
        getSupportActionBar().setTitle(info.getActionBarTitle());
    }


    /**
     * The class must be a FullScreenFragment, or the cast throws ClassCastException.
     * commitAllowingStateLoss lets a broadcast swap the fragment even after state is saved, at the
     * cost of losing that change on restore. Because a commit only schedules the transaction,
     * getFragmentInfo is called on the new instance before it is attached.
     */
    @Override
    public void showFragment(String fragmentName) {
        if (fragmentName == null) {
            throw new IllegalArgumentException("Fragment class name must not be null");
        }
        Logger.debug(LOG_TAG, String.format("Show fragment request %s", fragmentName));
        currentFragment = (FullScreenFragment) Fragment.instantiate(this, fragmentName);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.callator_container, currentFragment);
        transaction.commitAllowingStateLoss();


        updateActionBar(currentFragment.getFragmentInfo(this));

    }

    /**
     * With a nested args bundle the fragment gets arguments; otherwise it is created without them.
     * The five-argument show never adds EXTRA_FRAGMENT_ARGS, so activities launched that way take
     * the no-argument path.
     */
    protected final void showInitFragment() {
        if (isValidAction(getIntent().getAction())) {
            String fragmentName = getInitFragmentClassName();
            if (getIntent().hasExtra(EXTRA_FRAGMENT_ARGS)) {
                showFragment(fragmentName, getIntent().getBundleExtra(EXTRA_FRAGMENT_ARGS));
            } else {
                showFragment(fragmentName);
            }
        }
    }


    /**
     * Empty hook called with the bar just before show(), only when the fragment wants the bar
     * visible.
     */
    protected void beforeShowingActionbar(ActionBar actionBar) {

    }

    /**
     * Sets the visibility of menu group 0 from the fragment info. It then probes the action bar:
     * getSupportActionBar() returns null when there is none, so isShowing() throws and the method
     * returns quietly. Any failure in the title, show or hide steps is logged.
     */
    protected void updateActionBar(FullScreenFragmentInfo info) {
        // show or hide action bar menu
        if (optionsMenu != null) {
            optionsMenu.setGroupVisible(0, info.isActionBarMenuVisibility());
        }
        // The action bar may be unavailable here
        try {
            getSupportActionBar().isShowing();
        }catch (Exception e){
            return;
        }

        try {
            setActionBarTitle(info);
            // show or hide action bar according to fragment
            if (info.isActionBarVisible()) {
                ActionBar supportActbarction = getSupportActionBar();
                beforeShowingActionbar(supportActbarction);
                supportActbarction.show();
            } else {
                getSupportActionBar().hide();
            }
        } catch (Exception e) {
            Logger.error( LOG_TAG ,e.getMessage() , e);
        }
    }

    /**
     * Both arguments and the class name must be non-null. Custom animations apply only when both
     * ids are non-zero; for example, (R.anim.in, 0) gets the default transition.
     */
    public void showFragment(String fragmentName, Bundle arguments, int enterAnim, int exitAnim) {
        if (fragmentName == null) {
            throw new IllegalArgumentException("Fragment class name must not be null");
        }
        if (arguments == null) {
            throw new IllegalArgumentException("Fragment arguments must not be null");
        }
        Logger.debug(LOG_TAG, String.format("Show fragment request %s", fragmentName));

        currentFragment = (FullScreenFragment) Fragment.instantiate(this, fragmentName, arguments);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (enterAnim != 0 && exitAnim != 0) {
            transaction.setCustomAnimations(enterAnim, exitAnim);
        }
        transaction.replace(R.id.callator_container, currentFragment);
        transaction.commitAllowingStateLoss();

        updateActionBar(currentFragment.getFragmentInfo(this));

    }

    /**
     * Passing 0 for both animations means no custom animation.
     */
    @Override
    public void showFragment(String fragmentName, Bundle arguments) {
        showFragment(fragmentName, arguments, 0, 0);
    }

    /**
     * A stricter variant: the fragment class is required and flags must be non-negative. The
     * arguments are merged flat only, never under EXTRA_FRAGMENT_ARGS, and setFlags replaces any
     * flags the intent already had.
     */
    protected static final void show(Context context, Class<? extends AbstractFragmentActivity> activityClass, Class<? extends FullScreenFragment> fragmentClass, Bundle fragmentArgs, int flags) {
        if (activityClass == null) {
            throw new IllegalArgumentException("Activity to show must not be null");
        }
        if (fragmentClass == null) {
            throw new IllegalArgumentException("Fragment class must not be null");
        }
        if (flags < 0) {
            throw new IllegalArgumentException("Flags must not be negative");
        }
        Intent i = new Intent(context, activityClass);
        i.setAction(ACTION_SHOW_FRAGMENT);
        i.putExtra(EXTRA_FRAGMENT_CLASS_NAME, fragmentClass.getName());
        i.putExtras(fragmentArgs);
        //Add flags to intent
        i.setFlags(flags);
        try {
            context.startActivity(i);
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * A non-static inner class, so it calls this activity's showFragment directly;
     * LocalBroadcastManager delivers on the main thread, which is where fragment transactions are
     * made.
     */
    private class MainReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ACTION_SHOW_FRAGMENT)) {
                String fragmentClass = getFragmentClassNameFromIntent(intent);
                // Picks the overload the same way showInitFragment does, but from the broadcast
                // intent rather than the launching one.
                if(intent.hasExtra(EXTRA_FRAGMENT_ARGS)){
                    showFragment(fragmentClass, intent.getBundleExtra(EXTRA_FRAGMENT_ARGS));
                }
                else {
                    showFragment(fragmentClass);
                }
            }
        }

    }
}
