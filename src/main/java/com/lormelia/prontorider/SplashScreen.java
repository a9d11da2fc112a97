/*
 * Sends the user either to login or into the app each time the splash screen resumes. It reads the
 * saved session from the "ProntoRider" preferences. If no rider is in AppState and no user id is
 * saved, it waits three seconds and opens LoginActivity. Otherwise it rebuilds AppState.rider from
 * the stored values when needed and opens NavigationHandler after one second. Both waits run on a
 * background thread, and the activity finishes once the next screen starts.
 */
package com.lormelia.prontorider;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.WindowManager;

import com.lormelia.prontorider.session.AppState;
import com.lormelia.prontorider.model.RiderProfile;

public class SplashScreen extends androidx.appcompat.app.AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        // The fullscreen flag hides the status bar while the splash layout is shown.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences pref = getSharedPreferences("ProntoRider", MODE_PRIVATE);
        String userid = pref.getString("userid", null);
        // Saved values are read only when no rider is held in memory; an existing AppState.rider
        // is used as it is.
        if (AppState.rider == null) {
            if (userid == null) {
                Thread welcomeThread = new Thread() {

                    @Override
                    public void run() {
                        try {
                            sleep(3000);  //Delay of 3 seconds
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } finally {
                            // Launching is skipped if the activity is already closing, so a thread
                            // started by an earlier resume cannot open a second screen after
                            // finish().
                            if (!isFinishing() && !isDestroyed()) {
                                Intent i = new Intent(SplashScreen.this, LoginActivity.class);
                                startActivity(i);
                                finish();
                            }
                        }
                    }
                };
                welcomeThread.start();
                // Returning here stops the one-second thread below from also starting
                // NavigationHandler.
                return;
            } else {
                // Missing keys fall back to defaults: null for username, token, name and image,
                // "Registered" for status, and an empty string for phone, email, address, area and
                // the settlement flag. The rider is set offline unless isOnline was saved as true.
                AppState.rider = new RiderProfile();
                AppState.rider.setUserId(userid);
                AppState.rider.setUsername(pref.getString("username", null));
                AppState.rider.setSessionToken(pref.getString("token", null));
                AppState.rider.setName(pref.getString("name", null));
                AppState.rider.setProfileImage(pref.getString("rider_profile_image", null));
                AppState.rider.setLanguage(pref.getString("language", "Change to English Language"));
                AppState.rider.setStatus(pref.getString("status", "Registered"));
                AppState.rider.setPhone(pref.getString("phone", ""));
                AppState.rider.setEmail(pref.getString("email", ""));
                AppState.rider.setAddress(pref.getString("address", ""));
                AppState.rider.setArea(pref.getString("area", ""));
                AppState.rider.setBlockForNonSettlement(pref.getString("block_for_non_settlement", ""));
                if (pref.getBoolean("isOnline", false)) {
                    AppState.rider.setOnline();
                } else {
                    AppState.rider.setOffline();
                }
            }
        }
        // This point is reached when a rider was already in memory or was just rebuilt from the
        // preferences.
        Thread welcomeThread = new Thread() {

            @Override
            public void run() {
                try {
                    sleep(1000);  //Delay of 1 second
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    if (!isFinishing() && !isDestroyed()) {
                        Intent i = new Intent(SplashScreen.this, NavigationHandler.class);
                        startActivity(i);
                        finish();
                    }
                }
            }
        };
        welcomeThread.start();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
