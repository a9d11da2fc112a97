/*
 * Reports the rider's last known location to the server on each scheduled run, then schedules the
 * next run through AvailabilityRequestReceiver so the reports repeat. The rider id is read once
 * from shared preferences and kept in a field for the life of the service instance. A failed send
 * stores a timestamped LocationPayload in AppState.locationQueue, and a successful one calls
 * AppState.pushLocationUpdates. The job reports itself finished from whichever callback fires.
 */
package com.lormelia.prontorider.Availability;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.SharedPreferences;

import com.lormelia.prontorider.PublicApiClient;
import com.lormelia.prontorider.ApiCallback;
import com.lormelia.prontorider.model.LocationPayload;
import com.lormelia.prontorider.session.AppState;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;


public class AvailabilityIntentService extends JobService {
    private String userId;
    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        // A missing "userid" key yields an empty string, which is then sent as rider_id.
        if (userId==null){
            SharedPreferences sharedPref = this.getSharedPreferences(
                    "ProntoRider", Context.MODE_PRIVATE);
            userId = sharedPref.getString("userid","");
        }

        HashMap<String,String> query_map = new HashMap<>();
        String riderLat, riderLong;
        // Coordinates are sent only when both are known; otherwise both go as empty strings.
        if (AppState.lastLatitude!=null && AppState.lastLongitude!=null){
            riderLat = Double.toString(AppState.lastLatitude);
            riderLong = Double.toString(AppState.lastLongitude);

            query_map.put("rider_lat", riderLat);
            query_map.put("rider_long", riderLong);
        } else {
            query_map.put("rider_lat", "");
            query_map.put("rider_long", "");
        }
        query_map.put("rider_id",userId);
        query_map.put("status", "location");
        // Live sends carry no timestamp; only queued payloads get one, in onError.
        query_map.put("timestamp", "");

        PublicApiClient.getInstance().sendRequest(getApplicationContext(), "rider/location", query_map, new ApiCallback() {
            @Override
            public void onError(String errordesc) {
                // keep the unsent location for a later retry
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                // A fixed US locale and GMT make the queued timestamp independent of device
                // settings.
                sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                String timeStamp = sdf.format(new Date());
                // The AppState coordinates are read again at failure time, so they may be null or
                // newer than those sent.
                LocationPayload payload = new LocationPayload(AppState.lastLatitude, AppState.lastLongitude,userId, timeStamp);
                AppState.locationQueue.add(payload);
                // Passing false asks JobScheduler for no retry; the payload queue holds the unsent
                // location instead.
                jobFinished(jobParameters, false);

            }

            @Override
            public void onSuccess(String rider_state) {
                AppState.pushLocationUpdates(getApplicationContext());
                jobFinished(jobParameters, false);
            }
        });

        // The next run is scheduled as soon as the request is issued, without waiting for its
        // callback.
        new AvailabilityRequestReceiver().scheduleRequest(getApplicationContext());
        // Returning true keeps the job open until jobFinished is called from a callback.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return true;
    }
}
