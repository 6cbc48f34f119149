package com.callator.mobile.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.os.Looper;

import net.solroza.dialogsc.AppStart;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Android's job scheduler for the SDK's JobIntentServices: it keeps the work that they enqueue
 * (Robolectric's scheduler keeps only the job) and runs it as the scheduler does, one work item
 * after another through the service's onHandleWork. Tests use it with
 * {@code @Config(shadows = SdkJobs.class)}.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class SdkJobs extends ShadowJobScheduler.ShadowJobSchedulerImpl {

    private static final List<Object[]> work = new ArrayList<Object[]>();

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem item) {
        synchronized (work) {
            work.add(new Object[] {job, item});
        }
        return super.enqueue(job, item);
    }

    /** Runs the enqueued work and the started services until done() holds or 20 s pass. */
    static boolean runUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            runEnqueued();
            AppStart.runServices();
            if (done.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    static void runEnqueued() throws Exception {
        while (true) {
            Object[] next;
            synchronized (work) {
                if (work.isEmpty()) {
                    return;
                }
                next = work.remove(0);
            }
            JobInfo job = (JobInfo) next[0];
            Intent intent = ((JobWorkItem) next[1]).getIntent();
            ServiceController<? extends Service> controller = Robolectric.buildService(
                    (Class<? extends Service>) Class.forName(job.getService().getClassName()), intent).create();
            ReflectionHelpers.callInstanceMethod(controller.get(), "onHandleWork",
                    ReflectionHelpers.ClassParameter.from(Intent.class, intent));
            controller.destroy();
        }
    }

    static void forget() {
        synchronized (work) {
            work.clear();
        }
    }
}
