/*
 * Starts, chains and stops the periodic location job. scheduleRequest queues
 * AvailabilityIntentService as job 0, due in 15 seconds. Each run of that service calls
 * scheduleRequest again, so the job repeats until stopUpdates cancels job 0. A broadcast to this
 * receiver also schedules the job. cancelRequest cancels an AlarmManager broadcast instead.
 */
package com.lormelia.prontorider.Availability;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class AvailabilityRequestReceiver extends BroadcastReceiver {

    private AlarmManager alarmManager;

    private PendingIntent pendingIntent;
    public AvailabilityRequestReceiver() {
    }

    /**
     * Cancels the alarm that broadcasts the SEND_REQUEST action to this receiver.
     */
    public void cancelRequest(Context context) {
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // The cached PendingIntent must match the one used to set the alarm (same component,
        // action and request code 0), or cancel finds nothing.
        if (pendingIntent == null) {
            Intent intent = new Intent(context, AvailabilityRequestReceiver.class);
            intent.setAction("com.lormelia.prontorider.action.SEND_REQUEST");
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        alarmManager.cancel(pendingIntent);
    }


    public void scheduleRequest(Context context) {

        ComponentName componentName = new ComponentName(context, AvailabilityIntentService.class);
        // Job id 0 is fixed, so scheduling again replaces any pending job with that id, and
        // stopUpdates cancels it by the same id.
        JobInfo.Builder builder = new JobInfo.Builder(0, componentName);
        builder.setMinimumLatency(15*1000);//schedule next job in 15s
        // Equal latency and deadline of 15*1000 = 15000 ms make the job due at the 15-second mark.
        builder.setOverrideDeadline(15*1000);


        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(builder.build());


    }

    public void startUpdates(Context context) {
        scheduleRequest(context);
    }

    public void stopUpdates(Context context) {
        ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancel(0);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        scheduleRequest(context);
    }
}
