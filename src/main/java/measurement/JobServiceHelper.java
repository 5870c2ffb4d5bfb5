/*
 * Reports a finished job to its JobService; passing false to jobFinished tells the platform not to
 * reschedule that job.
 */
package measurement;

import android.app.job.JobParameters;
import android.app.job.JobService;

/* Runs measurement jobs for a JobService. */
public final class JobServiceHelper {
    private final JobService service;

    public JobServiceHelper(JobService service) {
        this.service = service;
    }

    public void onJobFinished(JobParameters params) {
        service.jobFinished(params, false);
    }
}
