/*
 * Collects a phone number and password, checks them locally, and hands them to AppState.login; a
 * second button opens RegisterActivity instead.
 */
package com.lormelia.prontorider;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.lormelia.prontorider.session.AppState;

public class LoginActivity extends BaseActivity {
	private EditText phoneInput, passwordInput;
	private String phone, password;

	@SuppressLint("SetTextI18n")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		// The status bar colour calls need API 21, so older devices keep their default status bar.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.black));
		}

		phoneInput = (EditText) findViewById(R.id.input_username);
		passwordInput = (EditText) findViewById(R.id.input_password);
		Button loginAction = (Button) findViewById(R.id.btn_login);
		Button registerAction = (Button) findViewById(R.id.login_register_btn);

		registerAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
				startActivity(intent);
			}
		});
		loginAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order and only the first failure sets an error. For example,
				// "0300123" (7 characters) passes the empty test and fails the length test, and
				// the password is not examined until the phone passes both.
				phone = phoneInput.getText().toString();
				password = passwordInput.getText().toString();

				// And now we do some basic checking
				if (TextUtils.isEmpty(phone)) {
					phoneInput.setError(getString(R.string.user_required));
				} else if (phone.length() < 11) {
					// Length is the only format rule applied here; the characters themselves are
					// not checked.
					phoneInput.setError(getString(R.string.valid_mobile_required));
				} else if (TextUtils.isEmpty(password)) {
					passwordInput.setError(getString(R.string.password_required));
				} else {

					// Both the activity and the application context are passed; what follows a
					// successful or failed login is decided inside AppState.login.
					AppState.login(phone, password, LoginActivity.this, getApplicationContext());
				}
			}
		});
	}
}
