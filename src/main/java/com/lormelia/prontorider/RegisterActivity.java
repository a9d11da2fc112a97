/*
 * A two-step rider registration screen. The first group takes name, phone and password and sends
 * them through AppState.signUp. Only when that call reports success is the first group hidden and
 * the second group shown. The second group takes email, NIC, date of birth and area and sends them
 * through AppState.updateOtherInformation. On success it opens NavigationHandler and closes this
 * screen. Each step checks its own fields and sends nothing until every check passes.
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
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.lormelia.prontorider.session.AppState;

public class RegisterActivity extends androidx.appcompat.app.AppCompatActivity {
	/**
	 * The first line holds the first step's inputs and the second line the second step's. All are
	 * looked up once in onCreate, so they are null before it runs.
	 */
	private EditText nameInput, phoneInput, passwordInput;
	private EditText emailInput, nicInput, dateOfBirthInput, areaInput;
	private LinearLayout signUpGroup, otherInfoGroup;
	/**
	 * These hold the text read at the last button press and are overwritten on every press, valid
	 * or not.
	 */
	private String name, phone, password;
	private String email, nic, dateOfBirth, area;

	@SuppressLint("SetTextI18n")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		// setStatusBarColor exists only from Lollipop on. The window must draw system bar
		// backgrounds and must not be translucent for the colour to show.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.black));
		}

		signUpGroup = findViewById(R.id.register_step_signup);
		otherInfoGroup = findViewById(R.id.register_step_other_info);

		nameInput = findViewById(R.id.input_name);
		phoneInput = findViewById(R.id.input_phone);
		passwordInput = findViewById(R.id.input_password);
		Button signUpAction = findViewById(R.id.btn_signup);

		emailInput = findViewById(R.id.input_email);
		nicInput = findViewById(R.id.input_nic);
		dateOfBirthInput = findViewById(R.id.input_date_of_birth);
		areaInput = findViewById(R.id.input_area);
		Button otherInfoAction = findViewById(R.id.btn_other_info);

		signUpAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks below stop at the first failing field, so only that field gets an
				// error and no request is sent.
				name = nameInput.getText().toString();
				phone = phoneInput.getText().toString();
				password = passwordInput.getText().toString();

				// And now we do some basic checking
				if (TextUtils.isEmpty(name)) {
					nameInput.setError("Name is required");
				} else if (TextUtils.isEmpty(phone)) {
					phoneInput.setError(getString(R.string.user_required));
				} else if (phone.length() < 11) {
					phoneInput.setError(getString(R.string.valid_mobile_required));
				} else if (TextUtils.isEmpty(password)) {
					passwordInput.setError(getString(R.string.password_required));
				} else {

					// On success the groups swap in place, so the second step stays on this same
					// activity and its fields keep what was typed in the first.
					AppState.signUp(name, phone, password, RegisterActivity.this, getApplicationContext(), new ApiCallback() {
						@Override
						public void onSuccess(String response) {
							signUpGroup.setVisibility(View.GONE);
							otherInfoGroup.setVisibility(View.VISIBLE);
						}

						@Override
						public void onError(String error) {
							// AppState.signUp has already shown the error
						}
					});
				}
			}
		});

		otherInfoAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				email = emailInput.getText().toString();
				nic = nicInput.getText().toString();
				dateOfBirth = dateOfBirthInput.getText().toString();
				area = areaInput.getText().toString();

				// Only emptiness is checked here. The email, NIC and date formats are passed on
				// exactly as typed.
				if (TextUtils.isEmpty(email)) {
					emailInput.setError("Email is required");
				} else if (TextUtils.isEmpty(nic)) {
					nicInput.setError("NIC is required");
				} else if (TextUtils.isEmpty(dateOfBirth)) {
					dateOfBirthInput.setError("Date of birth is required");
				} else if (TextUtils.isEmpty(area)) {
					areaInput.setError("Area is required");
				} else {

					AppState.updateOtherInformation(email, nic, dateOfBirth, area, RegisterActivity.this, getApplicationContext(), new ApiCallback() {
						@Override
						public void onSuccess(String response) {
							// finish() takes this screen off the back stack, so back from
							// NavigationHandler does not return to the registration form.
							Intent intent = new Intent(RegisterActivity.this, NavigationHandler.class);
							startActivity(intent);
							finish();
						}

						@Override
						public void onError(String error) {
							// AppState.updateOtherInformation has already shown the error
						}
					});
				}
			}
		});
	}
}
