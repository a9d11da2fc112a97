package com.lormelia.prontorider;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.WindowManager;

import com.lormelia.prontorider.util.AppState;
import com.lormelia.prontorider.model.RiderProfile;

public class SplashScreen extends androidx.appcompat.app.AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash_screen);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences pref = getSharedPreferences("ProntoRider", 0);
        String userid = pref.getString("userid", null);
        if (AppState.riderProfile == null) {
            if (userid == null) {
                Thread welcomeThread = new Thread() {

                    @Override
                    public void run() {
                        try {
                            sleep(3000);  //Delay of 3 seconds
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } finally {
                            Intent i = new Intent(SplashScreen.this, LoginActivity.class);
                            startActivity(i);
                            finish();
                        }
                    }
                };
                welcomeThread.start();
                return;
            } else {
                AppState.riderProfile = new RiderProfile();
                AppState.riderProfile.setUserId(userid);
                AppState.riderProfile.setUsername(pref.getString("username", null));
                AppState.riderProfile.setSessionToken(pref.getString("token", null));
                AppState.riderProfile.setFirstName(pref.getString("name", null));
                AppState.riderProfile.setProfileImage(pref.getString("rider_profile_image", null));
                AppState.riderProfile.setLanguage(pref.getString("language", "Change to English Language"));
                AppState.riderProfile.setStatus(pref.getString("status", "Registered"));
                AppState.riderProfile.setPhone(pref.getString("phone", ""));
                AppState.riderProfile.setEmail(pref.getString("email", ""));
                AppState.riderProfile.setAddress(pref.getString("address", ""));
                AppState.riderProfile.setArea(pref.getString("area", ""));
                AppState.riderProfile.setBlockForNonSettlement(pref.getString("block_for_non_settlement", ""));
                if (pref.getBoolean("isOnline", false)) {
                    AppState.riderProfile.setOnline();
                } else {
                    AppState.riderProfile.setOffline();
                }
            }
        }
        Thread welcomeThread = new Thread() {

            @Override
            public void run() {
                try {
                    sleep(1000);  //Delay of 1 second
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    Intent i = new Intent(SplashScreen.this, NavigationHandler.class);
                    startActivity(i);
                    finish();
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
