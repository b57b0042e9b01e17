package com.wellaren.auth.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellaren.activity.auth.AuthConfig;
import com.wellaren.activity.auth.AuthOnLoadingListener;
import com.free.website.builder.R;

/**
 * Login Help Fragment. There is an optional app logo, some informative text,
 * a place to enter an email address, and a submit button.
 *
 * The text field for email has the ID of login_help_email_input, and the submit button has the ID
 * of login_help_submit.
 */
public final class AuthLoginHelpFragment extends AuthBaseFragment implements View.OnClickListener {

  private TextView instructionsText;
  private EditText emailInput;
  private Button submitButton;

  private AuthLoginHelpSuccessListener successListener;
  private AuthConfig authConfig;
  private boolean submitted = false;


  /**
   * Callback to implement so that the AuthLoginHelpFragment can notify you
   * when the login help request has been completed.
   */
  public interface AuthLoginHelpSuccessListener {
    /**
     * Is called when the login help request has been completed.
     */
    void onLoginHelpSuccess();
  }

  /**
   * Create a new instance of the Fragment.
   */
  public static AuthLoginHelpFragment newInstance(Bundle configOptions) {
    AuthLoginHelpFragment loginHelpFragment = new AuthLoginHelpFragment();
    loginHelpFragment.setArguments(configOptions);
    return loginHelpFragment;
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // Fetch arguments from bundle
    authConfig = AuthConfig.fromBundle(getArguments(), getActivity());

    View v = inflater.inflate(R.layout.auth_login_help_fragment, container, false);

    ImageView appLogo = (ImageView) v.findViewById(R.id.app_logo);
    instructionsText = (TextView) v.findViewById(R.id.login_help_instructions);
    emailInput = (EditText) v.findViewById(R.id.login_help_email_input);
    submitButton = (Button) v.findViewById(R.id.login_help_submit);

    if (appLogo != null && authConfig.appLogo != null) {
      appLogo.setImageResource(authConfig.appLogo);
    }

    // The submit button has no null check, so the layout must contain login_help_submit.
    submitButton.setOnClickListener(this);

    return v;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    // The activity must implement both interfaces. The loading listener is checked first, and a
    // missing interface throws.
    if (!(activity instanceof AuthOnLoadingListener)) {
      throw new IllegalArgumentException(
          "Activity must implemement AuthOnLoadingListener");
    }
    loadingListener = (AuthOnLoadingListener) activity;

    if (!(activity instanceof AuthLoginHelpSuccessListener)) {
      throw new IllegalArgumentException(
              "Activity must implemement AuthOnLoginHelpSuccessListener");
    }
    successListener = (AuthLoginHelpSuccessListener) activity;
  }

  @Override
  public void onClick(View v) {
    // Before submission, a click only validates that the email is not empty. Once submitted, a
    // click reports success to the activity instead.
    if (!submitted) {
      if (emailInput.getText().toString().length() == 0) {
        showToast(R.string.auth_no_email_toast);
      } else {
        startLoading();
      }
    } else {
      successListener.onLoginHelpSuccess();
    }
  }
}
