/*
 * Wraps one Intent in a new platform JobWorkItem through a static call, with no further setup.
 */
package app.bridge;

import android.app.job.JobWorkItem;
import android.content.Intent;

/**
 * Factory for JobWorkItem
 */
public final class JobWorkItemFactory {
    public static JobWorkItem createJobWorkItem(Intent intent) {
        return new JobWorkItem(intent);
    }
}
