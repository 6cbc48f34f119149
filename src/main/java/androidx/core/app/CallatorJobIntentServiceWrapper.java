/*
 * Intercepts the JobIntentService work queue so that taking and finishing work items never passes
 * an exception upward, and counts each step in static DebugInfo counters. dequeueWork asks the
 * parent for the next item and wraps it, so the later complete call goes through the wrapper. The
 * class sits in this package because the dequeueWork it overrides has package access.
 */
package androidx.core.app;

import android.content.Intent;

import com.callator.mobile.sdk.model.debug.DebugInfo;

public abstract class CallatorJobIntentServiceWrapper extends JobIntentService {
    @Override
    GenericWorkItem dequeueWork() {
        DebugInfo.mJobIntentServiceWrapper1++;
        WorkItemWrapper workItem = null;
        try {
            JobIntentService.GenericWorkItem originalWrap = super.dequeueWork();
            if (originalWrap != null) {
                DebugInfo.mJobIntentServiceWrapper2++;
                workItem = new WorkItemWrapper(originalWrap);
            }

        } catch (Exception ignored) {
        }
        // Null is returned both when the parent has no item and when it threw.
        return workItem;
    }

    private class WorkItemWrapper implements JobIntentService.GenericWorkItem {

        final JobIntentService.GenericWorkItem workItem;

        WorkItemWrapper(JobIntentService.GenericWorkItem workItem) {
            DebugInfo.mJobIntentServiceWrapper3++;
            this.workItem = workItem;
        }

        @Override
        public Intent getIntent() {
            DebugInfo.mJobIntentServiceWrapper4++;
            Intent intent = null;
            if (workItem != null) {
                DebugInfo.mJobIntentServiceWrapper5++;
                intent = workItem.getIntent();
            }
            return intent;
        }

        @Override
        public void complete() {
            DebugInfo.mJobIntentServiceWrapper6++;
            try {
                if (workItem != null) {
                    DebugInfo.mJobIntentServiceWrapper7++;
                    workItem.complete();
                }
            } catch (Exception ignored) {
            }
        }
    }
}
