/*
 * Builds the login screen from an AuthConfig, showing the username/password form and each social
 * button only when its config flag is true and its view exists in the layout. Form clicks are
 * checked and then passed to the host activity, which onAttach requires to implement the listener
 * interfaces. The Google button sets loggedIn and connects the GoogleApiClient built in onCreate.
 * onConnected then runs GoogleLoginTask, which gets an ID token for the signed-in account and
 * sends it to the auth service; on a SUCCESS status it stores the returned token and finishes the
 * activity. A connection failure that has a resolution launches it with request code 0, and the
 * outcome arrives as an EventBus LoginEvent that clears resolvingError and reconnects on success.
 */
package com.wellaren.auth.fragment;

import android.accounts.Account;
import android.app.Activity;
import android.content.IntentSender;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaren.activity.auth.AuthConfig;
import com.wellaren.activity.auth.AuthOnLoadingListener;
import com.wellaren.activity.auth.AuthOnLoginSuccessListener;
import com.wellaren.common.LoginEvent;
import com.wellaren.common.auth.AuthRequest;
import com.wellaren.common.auth.AuthResponse;
import com.wellaren.context.ApplicationContext;
import com.wellaren.task.BackgroundTask;
import com.free.website.builder.R;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.UUID;

/**
 * Login fragment. Shows the app logo, a username/password login form and
 * Facebook, Twitter and Google login buttons, each only when enabled in the
 * config and present in the layout.
 */
public final class AuthLoginFragment extends AuthBaseFragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback {
    /**
     * Log tag used by GoogleLoginTask when getting the token or calling the auth service fails.
     */
    private static final String TAG = "LoginApp";
    private AuthConfig authConfig;
    private ApplicationContext appContext;
    private View loginContainer;
    EditText usernameInput;
    EditText passwordInput;
    private TextView loginHelpButton;
    private Button loginButton;
    private Button signupButton;
    private Button facebookButton;
    private Button twitterButton;
    private Button googleButton;
    private AuthLoginFragmentListener loginListener;
    private AuthOnLoginSuccessListener loginSuccessListener;
    /**
     * Built in onCreate, connected by the Google button and disconnected in onDestroy;
     * GoogleLoginTask reads the current person and account name from it, so it has to be connected
     * before that task runs.
     */
    GoogleApiClient googleApiClient;
    /**
     * True while a resolution started by onConnectionFailed is open, so a second failure cannot
     * launch another one until onEventMainThread or a failed send clears the flag.
     */
    private boolean resolvingError;
    /**
     * Set to true when the Google button is pressed and back to false when the resolution result
     * is not RESULT_OK.
     */
    boolean loggedIn;

    /**
     * Callback to implement so that the AuthLoginFragment can notify you of specific actions that
     * happened inside of the Fragment.
     */
    public interface AuthLoginFragmentListener {

        /**
         * Notification that the user clicked the Signup button.
         */
        void onSignupClicked();

        /**
         * Notification that the user clicked the Login button.
         *
         * @param username
         * @param password
         */
        void onLoginClicked(String username, String password);
    }

    /**
     * Create a new instance of the Fragment.
     */
    public static AuthLoginFragment newInstance(Bundle configOptions) {
        AuthLoginFragment loginFragment = new AuthLoginFragment();
        // The config bundle becomes the fragment arguments, which onCreateView turns into an
        // AuthConfig, so the options are kept when the fragment is re-created.
        loginFragment.setArguments(configOptions);
        return loginFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This cast requires the application class to be ApplicationContext; its authManager is
        // used by the Facebook and Twitter buttons and by GoogleLoginTask.
        appContext = (ApplicationContext) getActivity().getApplicationContext();
        // The fragment acts as both the connection callback and the failure listener, so a
        // connect() ends in either onConnected or onConnectionFailed.
        googleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_PROFILE)
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .build();
        // EventBus throws if the same subscriber registers twice, so registration is guarded; the
        // subscription delivers LoginEvent to onEventMainThread on the main thread.
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Fetch arguments from bundle
        authConfig = AuthConfig.fromBundle(getArguments(), getActivity());
        authConfig.setPrimaryOption(false);
        authConfig.setSecondaryOption(false);

        final View v = inflater.inflate(R.layout.auth_login_fragment, container, false);

        ImageView appLogo = (ImageView) v.findViewById(R.id.app_logo);

        loginContainer = v.findViewById(R.id.auth_login);
        usernameInput = (EditText) v.findViewById(R.id.login_username_input);
        passwordInput = (EditText) v.findViewById(R.id.login_password_input);
        loginHelpButton = (Button) v.findViewById(R.id.auth_login_help);
        loginButton = (Button) v.findViewById(R.id.auth_login_button);
        signupButton = (Button) v.findViewById(R.id.auth_signup_button);
        facebookButton = (Button) v.findViewById(R.id.facebook_login);
        twitterButton = (Button) v.findViewById(R.id.twitter_login);
        googleButton = (Button) v.findViewById(R.id.google_login);

        if (appLogo != null && authConfig.appLogo != null) {
            appLogo.setImageResource(authConfig.appLogo);
        }

        // Check if username/password login is enabled and all of its views exist.
        // The warning texts are looked up but not shown.
        boolean safeUsernamePasswordButtons;
        // A null flag counts as disabled, and testing for null first keeps the Boolean unboxing in
        // the second test from throwing.
        if (authConfig.usernamePasswordLoginEnabled == null || !authConfig.usernamePasswordLoginEnabled) {
            safeUsernamePasswordButtons = false;
        } else {
            if (usernameInput == null) {
                getString(R.string.auth_login_warning_layout_missing_username_field);
            }
            if (passwordInput == null) {
                getString(R.string.auth_login_warning_layout_missing_password_field);
            }
            if (loginButton == null) {
                getString(R.string.auth_login_warning_layout_missing_login_button);
            }
            if (signupButton == null) {
                getString(R.string.auth_login_warning_layout_missing_signup_button);
            }
            if (loginHelpButton == null) {
                getString(R.string.auth_login_warning_layout_missing_login_help_button);
            }
            // The form is enabled only when all five views exist, so a single missing view
            // disables the whole form rather than part of it.
            safeUsernamePasswordButtons = usernameInput != null && passwordInput != null
                    && loginButton != null && signupButton != null && loginHelpButton != null;
            if (!safeUsernamePasswordButtons) {
                getString(R.string.auth_login_warning_disabled_username_password_login);
            }
        }

        if (safeUsernamePasswordButtons) {
            loginContainer.setVisibility(View.VISIBLE);

            // Configure the email/username field depending on if we allow email instead
            // of username
            if (authConfig.isEmailAsUsername()) {
                usernameInput.setHint(R.string.auth_email_input_hint);
                usernameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            }

            // Configure login button
            if (authConfig.loginButtonText != null) {
                loginButton.setText(authConfig.loginButtonText);
            }
            // Checks run in order, username then password, so an empty username is reported even
            // when the password is also empty; only a fully filled form reaches loginListener,
            // which onAttach has already set.
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String username = usernameInput.getText().toString();
                    String password = passwordInput.getText().toString();

                    if (username.length() == 0) {
                        if (authConfig.isEmailAsUsername()) {
                            showToast(R.string.auth_no_email_toast);
                        } else {
                            showToast(R.string.auth_no_username_toast);
                        }
                    } else if (password.length() == 0) {
                        showToast(R.string.auth_no_password_toast);
                    } else {
                        loginListener.onLoginClicked(username, password);
                    }
                }
            });

            // Configure sign up button
            if (authConfig.signupButtonText != null) {
                signupButton.setText(authConfig.signupButtonText);
            }
            signupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loginListener.onSignupClicked();
                }
            });

            // Configure the login help button
            if (authConfig.loginHelpText != null) {
                loginHelpButton.setText(authConfig.loginHelpText);
            }
            loginHelpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The help button only starts the loading indicator through loadingListener,
                    // which onAttach takes from the host activity.
                    loadingListener.onLoadingStart(getString(R.string.com_parse_ui_processing_request));
                }
            });
        }

        // Check if Facebook Login Button is enabled

        boolean isFacebookButtonEnabled;
        // Same rule as the form: a null flag means disabled, and a missing view disables the
        // button even when the flag is true.
        if (authConfig.facebookLoginEnabled == null || !authConfig.facebookLoginEnabled) {
            isFacebookButtonEnabled = false;
        } else if (facebookButton == null) {
            getString(R.string.auth_login_warning_disabled_facebook_login);
            isFacebookButtonEnabled = false;
        } else {
            isFacebookButtonEnabled = true;
        }

        if (isFacebookButtonEnabled) {
            facebookButton.setVisibility(View.VISIBLE);

            // If user had provided custom label text for the button, should use that text...
            if (authConfig.facebookLoginButtonText != null) {
                facebookButton.setText(authConfig.facebookLoginButtonText);
            }
            facebookButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The Facebook and Twitter buttons both make this same
                    // authManager.startLogin() call, so nothing here tells the two providers
                    // apart.
                    appContext.authManager.startLogin();
                }
            });
        }

        // Check if Twitter Login Button is enabled

        boolean isTwitterButtonEnabled;
        if (authConfig.twitterLoginEnabled == null || !authConfig.twitterLoginEnabled) {
            isTwitterButtonEnabled = false;
        } else if (twitterButton == null) {
            getString(R.string.auth_login_warning_disabled_twitter_login);
            isTwitterButtonEnabled = false;
        } else {
            isTwitterButtonEnabled = true;
        }

        if (isTwitterButtonEnabled) {
            twitterButton.setVisibility(View.VISIBLE);

            // If user had provided custom label text for the button, should use that text...
            if (authConfig.twitterLoginButtonText != null) {
                twitterButton.setText(authConfig.twitterLoginButtonText);
            }
            twitterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    appContext.authManager.startLogin();
                }
            });
        }

        // Check if Google Login Button is enabled

        boolean isGoogleButtonEnabled;
        if (authConfig.googleLoginEnabled == null || !authConfig.googleLoginEnabled) {
            isGoogleButtonEnabled = false;
        } else if (googleButton == null) {
            getString(R.string.auth_login_warning_disabled_google_login);
            isGoogleButtonEnabled = false;
        } else {
            isGoogleButtonEnabled = true;
        }

        if (isGoogleButtonEnabled) {
            googleButton.setVisibility(View.VISIBLE);

            // If user had provided custom label text for the button, we should use that text
            if (authConfig.googleLoginButtonText != null) {
                googleButton.setText(authConfig.googleLoginButtonText);
            }
            googleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // loggedIn is set before connect(); a successful connection then starts
                    // GoogleLoginTask in onConnected, and a failed one goes to onConnectionFailed.
                    loggedIn = true;
                    googleApiClient.connect();
                }
            });
        }

        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // onAttach runs before onCreate and onCreateView, so a host activity that lacks any of the
        // three interfaces fails here with IllegalArgumentException before any click handler can
        // use the listeners.
        if (!(activity instanceof AuthLoginFragmentListener)) {
            throw new IllegalArgumentException(
                    "Activity must implemement AuthLoginFragmentListener");
        }
        loginListener = (AuthLoginFragmentListener) activity;

        if (!(activity instanceof AuthOnLoginSuccessListener)) {
            throw new IllegalArgumentException(
                    "Activity must implemement AuthOnLoginSuccessListener");
        }
        loginSuccessListener = (AuthOnLoginSuccessListener) activity;

        if (!(activity instanceof AuthOnLoadingListener)) {
            throw new IllegalArgumentException(
                    "Activity must implemement AuthOnLoadingListener");
        }
        // loadingListener is not declared in this class, so it is inherited and shared with the
        // base fragment.
        loadingListener = (AuthOnLoadingListener) activity;
    }

    /**
     * Receives the people result requested in onConnected and takes no action on it.
     */
    @Override
    public void onResult(Result result) {

    }

    /**
     * fetchToken runs in doInBackground and onPostExecute reports the server's answer; the two
     * steps share the response field, which fetchToken fills and onPostExecute reads.
     */
    private final class GoogleLoginTask extends BackgroundTask {
        private AuthResponse response;
        /**
         * serverClientId goes into the audience scope of the token request, while clientId is only
         * sent to the server inside the AuthRequest.
         */
        private String serverClientId = "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com";
        private String clientId = "YOUR_CLIENT_ID.apps.googleusercontent.com";

        @Override
        protected void onPostExecute(Object result) {
            try {
                // The status text is shown first whatever its value. If response was never set,
                // because fetchToken found no person or caught an exception, reading
                // response.status throws and the catch shows "failed" instead.
                Toast.makeText(AuthLoginFragment.this.getActivity(), response.status, Toast.LENGTH_LONG).show();

                // Only the exact status SUCCESS stores the token on authManager and closes the
                // host activity; any other status adds a second "failed" toast.
                if(response.status.equals("SUCCESS")) {
                    appContext.authManager.authToken = response.token;
                    AuthLoginFragment.this.getActivity().finish();
                }
                else {
                    Toast.makeText(AuthLoginFragment.this.getActivity(), "failed", Toast.LENGTH_LONG).show();
                }
            }
            catch (Exception e) {
                Toast.makeText(AuthLoginFragment.this.getActivity(), "failed", Toast.LENGTH_LONG).show();
            }


        }

        @Override
        protected Object doInBackground() {
            // onPostExecute reads the response field rather than this returned token string.
            return fetchToken();
        }

        private String fetchToken() {
            Person currentPerson = Plus.PeopleApi.getCurrentPerson(googleApiClient);
            // Without a current person, fetchToken returns null before any token request, which
            // leaves response null.
            if (currentPerson == null) return null;

            String displayName = currentPerson.getDisplayName();
            currentPerson.getImage();
            currentPerson.getUrl();
            // Names the "com.google" account that the token is requested for.
            String accountName = Plus.AccountApi.getAccountName(googleApiClient);

            // The audience:server:client_id: prefix asks Google for an ID token whose audience is
            // the server's client; for example, serverClientId abc.apps.googleusercontent.com
            // gives audience:server:client_id:abc.apps.googleusercontent.com.
            String scopes = "audience:server:client_id:" + serverClientId; // Not the app's client ID.

            // This initial value is what fetchToken returns when getToken throws.
            String idToken = "";

            try {
                // GoogleAuthUtil.getToken blocks and must not be called on the main thread, which
                // is why it runs in the background step; it throws IOException on network trouble
                // and GoogleAuthException when authorization fails.
                idToken = GoogleAuthUtil.getToken(getActivity(), new Account(accountName, "com.google"), scopes);
                // Pass the ID token and profile information to the server
                AuthRequest request = new AuthRequest();
                request.appId = UUID.fromString("00000000-0000-0000-0000-000000000000");
                request.provider = "GOOGLE";
                request.idToken = idToken;
                request.displayName = displayName;
                request.accountName = accountName;
                request.clientId = clientId;
                // The service result is kept in the field for onPostExecute; an exception at any
                // earlier step skips this assignment, and each of the three catches only logs.
                response = appContext.authManager.authService.login(request);
            } catch (IOException e) {
                // Network or server error.
                Log.e(TAG, "Error retrieving ID token.", e);
            } catch (GoogleAuthException e) {
                // Authentication failure.
                Log.e(TAG, "Error retrieving ID token.", e);
            } catch (Exception e) {
                Log.e(TAG, "Error retrieving ID token.", e);
            }

            return idToken;
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // The task is started only once the client is connected, because fetchToken reads the
        // current person and account name from it; the loadVisible result goes to onResult.
        Plus.PeopleApi.loadVisible(googleApiClient, null).setResultCallback(this);
        new GoogleLoginTask().execute();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects as soon as the connection is suspended; the cause code i is not examined.
        googleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Failures that arrive while a resolution is open are ignored, and failures that have no
        // resolution are dropped without a message.
        if (!resolvingError) {
            if (connectionResult.hasResolution()) {
                try {
                    resolvingError = true;
                    // Request code 0 is the code onEventMainThread checks; resolvingError is set
                    // before the launch so that a failure arriving in the meantime is ignored.
                    getActivity().startIntentSenderForResult(connectionResult.getResolution().getIntentSender(), 0, null, 0, 0, 0);
                } catch (IntentSender.SendIntentException e) {
                    // There was an error with the resolution intent. Try again.
                    resolvingError = false;
                    googleApiClient.connect();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering mirrors the guarded registration in onCreate and stops LoginEvent delivery
        // once the fragment is destroyed.
        if(EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        // Disconnecting here pairs with the connect and reconnect calls made by the button and the
        // callbacks.
        googleApiClient.disconnect();
        super.onDestroy();
    }

    public void onEventMainThread(LoginEvent event) {
        // Only request code 0, the Google resolution started in onConnectionFailed, is handled
        // here. resolvingError is cleared whatever the result code, and the client reconnects only
        // when the resolution succeeded.
        if(event.requestCode == 0) {
            if(event.resultCode != Activity.RESULT_OK)
                loggedIn = false;

            resolvingError = false;
            // Make sure the app is not already connected or attempting to connect
            if (event.resultCode == Activity.RESULT_OK && !googleApiClient.isConnected()) {
                googleApiClient.reconnect();
            }
        }
    }

}
