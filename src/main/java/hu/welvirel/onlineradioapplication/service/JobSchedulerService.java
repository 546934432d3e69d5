/*
 * Job handler that opens the splash activity when a scheduled job runs, passing along the job's
 * "RADIO" extra. onStartJob posts the job parameters to a handler, which later shows a toast and
 * reports the job finished without rescheduling. Returning true keeps the job alive until that
 * jobFinished call, and onStopJob drops the pending message and asks for no retry.
 */
package hu.welvirel.onlineradioapplication.service;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import hu.welvirel.onlineradioapplication.activity.SplashActivity_;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class JobSchedulerService extends JobService {

    private Handler mJobHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            Toast.makeText(getApplicationContext(), "JobService task running", Toast.LENGTH_SHORT).show();

            // False tells the scheduler not to reschedule the job.
            jobFinished((JobParameters) msg.obj, false);

            return true;

        }

    });

    @Override
    public boolean onStartJob(JobParameters params) {

        mJobHandler.sendMessage(Message.obtain(mJobHandler, 1, params));

        Intent i = new Intent(this, SplashActivity_.class);
        // NEW_TASK is required to start an activity from a service context.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // getString returns null if the job was scheduled without a "RADIO" extra, and the
        // activity then receives a null extra.
        i.putExtra("RADIO", params.getExtras().getString("RADIO"));
        System.out.println("RADIO" + params.getExtras().getString("RADIO"));
        startActivity(i);

        return true;

    }

    @Override
    public boolean onStopJob(JobParameters params) {
        mJobHandler.removeMessages(1);
        // Returning false means a job stopped by the system is not retried.
        return false;
    }

}
