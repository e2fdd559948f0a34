/*
 * Scheduled job that only logs a debug line; false from onStartJob reports the work already
 * finished, and false from onStopJob asks for no rescheduling.
 */
package gng.gonogomo.gonogo.mobileordering.com.yaschicken;

import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

public class MyJobService extends JobService {

    private static final String TAG = "MyJobService";
    @Override
    public boolean onStartJob(JobParameters job) {
        Log.d(TAG, "Performing long running task in scheduled job");
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        return false;
    }
}
