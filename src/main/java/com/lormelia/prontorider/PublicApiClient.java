/*
 * Sends POST requests to baseUrl plus an endpoint through one lazily created Volley queue and
 * reports the result to an ApiCallback. getInstance returns one shared client; each request posts
 * the caller's map as form parameters, adds the rider's session token as the x-access-token header
 * while a rider is signed in, and is never cached. Both listeners close AppState's progress dialog
 * before calling back.
 */
package com.lormelia.prontorider;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.lormelia.prontorider.session.AppState;

import java.util.HashMap;
import java.util.Map;

public class PublicApiClient {

    private static PublicApiClient instance = null;
    private RequestQueue requestQueue;
    public static String baseUrl = "https://api.rider-backend.example/";

    public static PublicApiClient getInstance() {
        if (instance == null) {
            instance = new PublicApiClient();
        }
        return instance;
    }

    public void sendRequest(final Context context, String endpoint, final HashMap params, final ApiCallback callback) {
        String endUrl = baseUrl + endpoint;
        Request<String> request = new StringRequest(Request.Method.POST, endUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String str) {
                        try {
                            // Only here is an IllegalArgumentException from dismissing swallowed,
                            // so a progress dialog whose window is already gone cannot block the
                            // success callback.
                            AppState.dismissProgressDialog();
                        } catch (IllegalArgumentException e) {
                        }
                        callback.onSuccess(str);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError ex) {
                        AppState.dismissProgressDialog();
                        // The VolleyError is dropped; callers always get this fixed text, never
                        // the status or body.
                        callback.onError("An unexpected error occurred");
                    }
                }
        ) {
            @Override
            protected Map getParams() {
                return params;
            }

            // Sends the rider's session token when a rider is signed in
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> map = new HashMap<>();
                if (AppState.rider != null) {
                    map.put("x-access-token", AppState.rider.getSessionToken());
                }
                return map;
            }
        };
        // 10 s timeout with one retry; Volley adds timeout × multiplier before retrying, so the
        // retry waits 20 s.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        try {
            request.setShouldCache(false);
            if (requestQueue == null) {
                // Built lazily from the application context so the shared queue does not keep the
                // first calling activity alive.
                requestQueue = Volley.newRequestQueue(context.getApplicationContext());
            }
            requestQueue.add(request);
        } catch (Exception e) {
        }
    }

}
