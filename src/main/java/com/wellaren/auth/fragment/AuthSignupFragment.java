/*
 * Builds the signup form from an AuthConfig plus a default username and password that newInstance
 * stores in the arguments, then checks the form each time the create-account button is clicked.
 * onAttach requires the host activity to implement the login-success and loading listeners. When
 * the email address is the username, the username field gets an email hint and keyboard, the
 * separate email field is hidden, and onClick reads the email from the username field. Checking
 * stops at the first failing rule, which is reported with a toast.
 */
package com.wellaren.auth.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.wellaren.activity.auth.AuthConfig;
import com.wellaren.activity.auth.AuthOnLoadingListener;
import com.wellaren.activity.auth.AuthOnLoginSuccessListener;
import com.free.website.builder.R;

/**
 * Signup Fragment. Shows an optional app logo and the username, password,
 * password confirmation, email and name inputs with a create account button.
 */
public final class AuthSignupFragment extends AuthBaseFragment implements View.OnClickListener {

	private EditText usernameInput;
	private EditText passwordInput;
	private EditText confirmPasswordInput;
	private EditText emailInput;
	private EditText nameInput;
	private Button createAccountButton;

	private AuthOnLoginSuccessListener loginSuccessListener;
	private AuthConfig authConfig;

	/**
	 * Set in onCreateView to 6 unless the config supplies minPasswordLength.
	 */
	private int minPasswordLength;


	/**
	 * Create a new instance of the Fragment.
	 */
	public static AuthSignupFragment newInstance(Bundle configOptions, String defaultAppUsername,
			String defaultAppPassword) {
		AuthSignupFragment signupFragment = new AuthSignupFragment();

		// Wrap the given config options in another bundle so that we can
		// include our own options as well.
		Bundle args = new Bundle(configOptions);
		// Bundle(configOptions) copies the caller's mappings, so adding these two keys leaves the
		// caller's bundle unchanged; onCreateView reads them back with the same key strings, so
		// the two places must match.
		args.putString("com.parse.ui.AuthSignupFragment.USERNAME", defaultAppUsername);
		args.putString("com.parse.ui.AuthSignupFragment.PASSWORD", defaultAppPassword);

		signupFragment.setArguments(args);
		return signupFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Fetch arguments from bundle
		Bundle args = getArguments();
		authConfig = AuthConfig.fromBundle(args, getActivity());

		// With no configured minimum, a 5-character password fails the length check in onClick and
		// a 6-character one passes it.
		minPasswordLength = 6;
		if (authConfig.minPasswordLength != null) {
			minPasswordLength = authConfig.minPasswordLength;
		}

        String defaultAppUsername = args.getString("com.parse.ui.AuthSignupFragment.USERNAME");
        String defaultAppPassword = args.getString("com.parse.ui.AuthSignupFragment.PASSWORD");

		View v = inflater.inflate(R.layout.auth_signup_fragment, container, false);

		ImageView appLogo = (ImageView) v.findViewById(R.id.app_logo);
		usernameInput = (EditText) v.findViewById(R.id.signup_username_input);
		passwordInput = (EditText) v.findViewById(R.id.signup_password_input);
		confirmPasswordInput = (EditText) v.findViewById(R.id.signup_confirm_password_input);
		emailInput = (EditText) v.findViewById(R.id.signup_email_input);
		nameInput = (EditText) v.findViewById(R.id.signup_name_input);
		createAccountButton = (Button) v.findViewById(R.id.create_account);

		// The username and password fields must be present in the layout, while emailInput and
		// nameInput may be absent, which is why only those two are null-checked.
		usernameInput.setText(defaultAppUsername);
		passwordInput.setText(defaultAppPassword);

		if (appLogo != null && authConfig.appLogo != null) {
			appLogo.setImageResource(authConfig.appLogo);
		}

		// When the email address is used as the username, the separate email input is hidden
		if (authConfig.isEmailAsUsername()) {
			usernameInput.setHint(R.string.auth_email_input_hint);
			usernameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			// Because the email field is hidden here, onClick takes the email from the username
			// field in this mode.
			if (emailInput != null) {
				emailInput.setVisibility(View.GONE);
			}
		}

		if (authConfig.createAccountButtonText != null) {
			createAccountButton.setText(authConfig.createAccountButtonText);
		}
		// The fragment itself handles the click, so onClick below runs the form checks.
		createAccountButton.setOnClickListener(this);

		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		if (!(activity instanceof AuthOnLoginSuccessListener)) {
			throw new IllegalArgumentException(
					"Activity must implemement AuthOnLoginSuccessListener");
		}
		// onAttach runs before onCreateView, so a host activity that lacks either interface fails
		// here before the form is built.
		loginSuccessListener = (AuthOnLoginSuccessListener) activity;

		if (!(activity instanceof AuthOnLoadingListener)) {
			throw new IllegalArgumentException(
					"Activity must implemement AuthOnLoadingListener");
		}
		loadingListener = (AuthOnLoadingListener) activity;
	}

	@Override
	public void onClick(View view) {
		// Client side validation of the signup form.
		String username = usernameInput.getText().toString();
		String password = passwordInput.getText().toString();
		String confirmPassword = confirmPasswordInput.getText().toString();
		// email stays null when there is no email field and email is not the username, and a null
		// email skips the email check below.
		String email = null;
		if (authConfig.isEmailAsUsername()) {
			email = usernameInput.getText().toString();
		} else if (emailInput != null) {
			email = emailInput.getText().toString();
		}
		// name stays null when the layout has no name field, which skips the name check below.
		String name = null;
		if (nameInput != null) {
			name = nameInput.getText().toString();
		}

		if (username.length() == 0) {
			if (authConfig.isEmailAsUsername()) {
				showToast(R.string.auth_no_email_toast);
			} else {
				showToast(R.string.auth_no_username_toast);
			}
		} else if (password.length() == 0) {
			showToast(R.string.auth_no_password_toast);
		} else if (password.length() < minPasswordLength) {
			// getQuantityString picks the plural form from minPasswordLength and also formats it
			// into the text; with the default, a password such as "abc" gives the message for
			// quantity 6.
			showToastMessage(getResources().getQuantityString(R.plurals.auth_password_too_short_toast,
					minPasswordLength, minPasswordLength));
		} else if (confirmPassword.length() == 0) {
			showToast(R.string.auth_reenter_password_toast);
		} else if (!(password.equals(confirmPassword))) {
			showToast(R.string.auth_mismatch_confirm_password_toast);
			// Selecting the confirmation text and focusing it lets the user retype it straight
			// away.
			confirmPasswordInput.selectAll();
			confirmPasswordInput.requestFocus();
		} else if (email != null && email.length() == 0) {
			showToast(R.string.auth_no_email_toast);
		} else if (name != null && name.length() == 0) {
			showToast(R.string.auth_no_name_toast);
		}
	}


}
