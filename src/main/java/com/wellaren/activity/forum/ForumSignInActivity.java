/*
 * Collects a forum username and password and saves them in two places before finishing with
 * RESULT_OK: per module in CredentialStore, and as the single pair that ForumRepository signs in
 * with. No network request happens here.
 */
package com.wellaren.activity.forum;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.free.website.builder.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.model.forum.ForumSession;

/**
 * Takes a forum username and password for the module in ARG_MODULE_ID, stores them, and returns
 * RESULT_OK so that the account screen loads the account with them.
 */
public class ForumSignInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_sign_in);
        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApplicationContext context = (ApplicationContext) getApplicationContext();
                String username = ((EditText) findViewById(R.id.sign_in_username)).getText().toString();
                String password = ((EditText) findViewById(R.id.sign_in_password)).getText().toString();
                // A missing extra falls back to module 0, and getSession creates an empty session
                // for any id, so an unknown id is not rejected.
                ForumSession session = context.forumRepository.getSession(getIntent().getLongExtra("ARG_MODULE_ID", 0));
                context.credentialStore.setUsername(session, username);
                context.credentialStore.setPassword(session, password);
                // Empty fields are stored as empty strings, not null, so hasCredentials is true
                // even after a blank form.
                context.forumRepository.storeCredentials(username, password);
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
