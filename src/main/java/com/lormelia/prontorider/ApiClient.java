/*
 * Sends authenticated GET and POST requests to one backend through a single shared Volley queue
 * and hands each response body to an ApiCallback as a string. Both methods follow the same path:
 * check connectivity and show the progress dialog from AppState, build the URL from baseUrl,
 * attach the rider's session token as a header, and queue a non-cached request with one retry. The
 * response listeners dismiss the dialog and then call onSuccess or onError. GET sends params in
 * the query string, while POST sends them as form fields and turns File values into Base64 text
 * first. The queue is created on the first request and reused afterwards.
 */
package com.lormelia.prontorider;

import android.content.Context;
import android.util.Base64;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.lormelia.prontorider.model.RiderProfile;
import com.lormelia.prontorider.session.AppState;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ApiClient {
    /**
     * Created by getInstance on first use; every caller shares it and therefore shares
     * requestQueue.
     */
    private static ApiClient instance;
    /**
     * Built on the first get or post from the application context, so the queue kept by this
     * singleton is not tied to one Activity's lifetime.
     */
    private RequestQueue requestQueue;
    /**
     * Each urlpath is appended straight after this value, which ends in a slash, so paths are
     * given without a leading slash, e.g. "rider/wallet_summary/42".
     */
    public static String baseUrl = "https://api.courier.example/";

    private ApiClient(){
    }

    public static ApiClient getInstance(){
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    public void get(final Context context, final String urlpath, final HashMap params, final ApiCallback callback) {
        // Here the dialog opens before the connectivity check, so the no-network branch must
        // dismiss it again before returning; post checks first and never opens it in that case.
        AppState.showProgressDialog(context);
        if (!AppState.isNetworkAvailable(context)) {
            Toast.makeText(context, "No internet connection found", Toast.LENGTH_SHORT).show();
            AppState.dismissProgressDialog();
            return;
        }
        String url = baseUrl + urlpath;
        // A "?" is added only when there is at least one parameter, so an empty map leaves the URL
        // unchanged.
        if (params.entrySet().iterator().hasNext() == true){
            url = url + "?";
        }

        // Each entry is appended as key=value followed by "&", in the HashMap's iteration order,
        // so {a=1, b=2} yields baseUrl + urlpath + "?a=1&b=2&".
        for (Iterator iterator = params.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry mapEntry = (Map.Entry) iterator.next();
            url = url + mapEntry.getKey() + "=" + mapEntry.getValue() + "&";

        }
        Request<String> request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String s) {
                        // Dismissing can throw IllegalArgumentException when the dialog's window
                        // is already detached; it is ignored so onSuccess still runs.
                        try {
                            AppState.dismissProgressDialog();
                        } catch (IllegalArgumentException ignored) {}
                        callback.onSuccess(s);
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                AppState.dismissProgressDialog();
                // An HTTP error status carries the server's body, which is passed to onError as
                // text; timeouts and connection failures have no networkResponse and get the
                // generic message.
                if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.data != null){
                    callback.onError(new String(volleyError.networkResponse.data));
                }else{
                    callback.onError("An unexpected error occurred");
                }
            }
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() {
                // x-access-token is sent only while a rider is stored in AppState; with no rider
                // the request goes out without it.
                HashMap<String, String> headers = new HashMap<>();
                RiderProfile rider = AppState.rider;
                if(rider != null){
                    headers.put("x-access-token", rider.getSessionToken());
                }
                return headers;
            }


            @Override
            protected Map getParams() {
                return params;
            }
        };
        // First timeout 10000 ms, one retry, multiplier 1.0: Volley grows the timeout by timeout ×
        // multiplier, so the retry may wait up to 20000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                1,
                1.0f));
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        try {
            // Caching is switched off and the cache cleared so each call reaches the server
            // instead of returning an earlier response.
            request.setShouldCache(false);
            requestQueue.getCache().clear();
            requestQueue.add(request);
        }catch (Exception  e){}
    }

    public void post(final Context context, final String urlpath, final HashMap params, final ApiCallback callback) {

        // Connectivity is checked before the dialog opens, so nothing needs dismissing on this
        // early return.
        if (!AppState.isNetworkAvailable(context)) {
            Toast.makeText(context, "No internet connection found", Toast.LENGTH_SHORT).show();
            return;
        }
        AppState.showProgressDialog(context);
        String url = baseUrl + urlpath;

        Request<String> request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            AppState.dismissProgressDialog();
                        } catch (IllegalArgumentException ignored) {}
                        callback.onSuccess(s);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                AppState.dismissProgressDialog();
                // Unlike get, the server's error body is not passed on; every failure reports the
                // same generic message.
                callback.onError("An unexpected error occurred");
            }
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                RiderProfile rider = AppState.rider;
                if(rider != null){
                    headers.put("x-access-token", rider.getSessionToken());
                }
                return headers;
            }


            @Override
            protected Map getParams() {
                // Replacing the value of an existing key is not a structural change to a HashMap,
                // so put inside this keySet loop keeps the iteration valid. The caller's map is
                // changed in place, so after this runs its File values are already Base64 strings.
                for (Object key : params.keySet()) {
                    // a picture goes as a Base64 form string, as signature_upload sends one
                    if (params.get(key) instanceof File) {
                        try {
                            params.put(key, Base64.encodeToString(Files.readAllBytes(((File) params.get(key)).toPath()), Base64.DEFAULT));
                        } catch (IOException ignored) {}
                    }
                }
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                1,
                1.0f));
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        try {
            request.setShouldCache(false);
            requestQueue.getCache().clear();
            requestQueue.add(request);
        }catch (Exception  e){}
    }
}
