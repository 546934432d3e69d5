// Stand-in for FirebaseUI Auth, com.firebaseui:firebase-ui-auth (not served here in a usable form: it needs the unserved firebase-auth): its sign-in screen.
package com.firebase.ui.auth;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

/**
 * A plain form: the account typed here (email and name) is signed in with the provider AuthUI
 * passed, and the screen finishes with RESULT_OK. Leaving it with Back returns RESULT_CANCELED.
 */
public class SignInActivity extends Activity {
    static final String EXTRA_PROVIDER = "standin_provider";
    static final String EXTRA_THEME = "standin_theme";
    static final String EXTRA_LOGO = "standin_logo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra(EXTRA_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        int logo = getIntent().getIntExtra(EXTRA_LOGO, 0);
        if (logo != 0) {
            ImageView logoView = new ImageView(this);
            logoView.setImageResource(logo);
            layout.addView(logoView);
        }
        EditText email = new EditText(this);
        email.setHint("Email");
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        layout.addView(email);
        EditText name = new EditText(this);
        name.setHint("Name");
        name.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        layout.addView(name);
        Button ok = new Button(this);
        ok.setText("OK");
        layout.addView(ok);
        setContentView(layout);

        ok.setOnClickListener(v -> {
            String emailText = email.getText().toString().trim();
            String nameText = name.getText().toString().trim();
            if (emailText.isEmpty()) {
                email.setError("Email");
                return;
            }
            if (nameText.isEmpty()) {
                name.setError("Name");
                return;
            }
            String provider = getIntent().getStringExtra(EXTRA_PROVIDER);
            // Any typed email and name are signed in for whichever provider was passed, with no
            // password or provider check. FirebaseUI instead signs in through the chosen
            // provider's own flow.
            FirebaseUser user = FirebaseAuth.getInstance().signIn(emailText, nameText, provider);
            String token = user.getIdToken(false).getResult().getToken();
            setResult(RESULT_OK, new IdpResponse(provider, token).toIntent());
            finish();
        });
    }
}
