package com.callator.mobile.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.app.JobIntentService;

import com.callator.mobile.sdk.service.TrackingService;

import net.solroza.dialogsc.AppStart;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Plays Android's part for the SDK's jobs and screens: runs the work that the SDK enqueued with the
 * job scheduler (Android hands each work item to its JobIntentService), and opens the screens
 * that were started. Tests that use it name {@link WorkRecorder} in their shadows.
 */
final class Jobs {

    /**
     * Each entry is {JobInfo, work Intent}, kept in the order enqueued. Every use locks the list,
     * since work can be enqueued from background threads while the test thread drains it.
     */
    private static final List<Object[]> enqueued = new ArrayList<Object[]>();
    /**
     * Screens opened by openStartedScreen, kept so that closeScreens can close them. This list is
     * not locked, so it is used from the test thread.
     */
    private static final List<ActivityController<? extends Activity>> screens =
            new ArrayList<ActivityController<? extends Activity>>();

    /** Keeps each work item that the app enqueues, as the system's job scheduler does. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class WorkRecorder extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        @Override
        @Implementation
        public int enqueue(JobInfo job, JobWorkItem work) {
            synchronized (enqueued) {
                // Only the intent is kept with the job, because tracked() and run() read nothing
                // else of the work item.
                enqueued.add(new Object[] {job, work.getIntent()});
            }
            // The work still goes to Robolectric's scheduler, so its record of pending jobs stays
            // as it would be without this shadow.
            return super.enqueue(job, work);
        }
    }

    private Jobs() {
    }

    /**
     * Screens are forgotten here, not closed.
     */
    static void clear() {
        synchronized (enqueued) {
            enqueued.clear();
        }
        screens.clear();
    }

    /** The parameters of the last tracking event of that name that was enqueued; null when none was. */
    static Bundle tracked(String event) {
        Bundle params = null;
        synchronized (enqueued) {
            // The whole list is scanned so that the last match wins. Work that run() has already
            // taken out is not found.
            for (Object[] work : enqueued) {
                Intent intent = (Intent) work[1];
                if (event.equals(intent.getStringExtra(TrackingService.EXTRA_EVENT))) {
                    params = intent.getBundleExtra(TrackingService.EXTRA_PARAMS);
                }
            }
        }
        return params;
    }

    /** Closes the opened screens as Android does when they are left or finish (pause, stop, destroy). */
    static void closeScreens() {
        for (ActivityController<? extends Activity> screen : screens) {
            screen.close();
        }
        screens.clear();
        // Idling runs what closing the screens posted to the main thread before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the enqueued work (and the work it enqueues) and the services started, until none is left. */
    @SuppressWarnings("unchecked")
    static void run() {
        while (true) {
            // The looper is idled first so that work posted to the main thread can enqueue jobs
            // before the queue is found empty.
            shadowOf(Looper.getMainLooper()).idle();
            AppStart.runServices();
            Object[] next;
            synchronized (enqueued) {
                if (enqueued.isEmpty()) {
                    return;
                }
                // The oldest work goes first. It is taken out under the lock but run outside it,
                // so other threads can enqueue while it runs.
                next = enqueued.remove(0);
            }
            try {
                Class<? extends Service> type = (Class<? extends Service>)
                        Class.forName(((JobInfo) next[0]).getService().getClassName());
                runJob(type, (Intent) next[1]);
            } catch (ClassNotFoundException e) {
                // A job naming a service class that cannot be loaded fails the test rather than
                // being skipped.
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs the enqueued work and the started services until done() holds or 20 s pass. */
    static boolean runUntil(Callable<Boolean> done) throws Exception {
        // This is wall-clock time, and one run() is not cut short, so a slow run can pass the 20
        // s.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            run();
            if (done.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        // It returns false rather than throwing; callers assert on the result.
        return false;
    }

    /** Runs one JobIntentService with one work item, as the system does on Android 8 and later. */
    static void runJob(Class<? extends Service> job, Intent work) {
        // The work item goes straight to onHandleWork on this thread, not through the service's
        // own queue, so the work is done when runJob returns.
        ServiceController<? extends Service> controller = Robolectric.buildService(job, work).create();
        ReflectionHelpers.callInstanceMethod(JobIntentService.class, controller.get(), "onHandleWork",
                ReflectionHelpers.ClassParameter.from(Intent.class, work));
        // Idling happens before destroy, so what the work posted to the main thread runs while the
        // service still exists.
        shadowOf(Looper.getMainLooper()).idle();
        controller.destroy();
    }

    /** Opens the screen that was started last, as Android would; null when none was. */
    static Activity openStartedScreen() {
        Intent started = null;
        Intent next;
        // All started screens are drained. Only the last one is opened and earlier ones are
        // dropped.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            started = next;
        }
        if (started == null) {
            return null;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type =
                    (Class<? extends Activity>) Class.forName(started.getComponent().getClassName());
            // setup() takes the screen through create, start and resume, as it would be shown.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, started).setup();
            screens.add(controller);
            shadowOf(Looper.getMainLooper()).idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
