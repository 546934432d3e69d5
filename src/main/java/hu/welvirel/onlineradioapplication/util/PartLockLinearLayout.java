/*
 * Login-screen container that keeps the sign-in area locked until the privacy checkbox is ticked.
 * On each layout pass it finds its child views and fills in the localized description and the
 * linked privacy text. It wires the checkbox to hide the lock overlay when checked. It makes the
 * overlay shake the checkbox and turn it red when tapped while unchecked.
 */
package hu.welvirel.onlineradioapplication.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.manager.NetworkManager;

public class PartLockLinearLayout extends LinearLayout {

    View lockView;
    CheckBox eulaBox;
    TextView subText;
    SharedPreferences sharedPreferences;

    public PartLockLinearLayout(Context context) {
        super(context);
        sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public PartLockLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs on every layout pass, so texts and listeners are set again each time. The inflated
        // children must contain these ids.
        subText = findViewById(R.id.login_subtext);
        eulaBox = findViewById(R.id.eula);
        subText.setText(NetworkManager.getLocalizedString(this.getContext(), "app-login-dscr"));
        eulaBox.setText(getPrivacyText());
        eulaBox.setMovementMethod(LinkMovementMethod.getInstance());
        // The listener reads lockView, which is assigned just below; it only fires after this
        // method has returned.
        eulaBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Checking removes the overlay and unchecking shows it again. The error colour is
            // cleared on check but is not set again on uncheck.
            lockView.setVisibility(isChecked ? View.GONE : View.VISIBLE);
            if (isChecked) {
                setErrorColor(eulaBox, false);
            }
        });
        lockView = findViewById(R.id.lock_layer);
        // Tapping the overlay while unchecked shakes the checkbox and colours it red to point at
        // the unmet requirement.
        lockView.setOnClickListener(v -> {
            if (!eulaBox.isChecked()) {
                makeMeShake(eulaBox, 50, 10);
                setErrorColor(eulaBox, true);
            }
        });
    }

    public Spanned getPrivacyText() {
        // Puts the cached privacy policy URL into the localized template's placeholder, then
        // parses the result as HTML. The LinkMovementMethod set in onLayout makes that link
        // clickable.
        String privacyText = NetworkManager.getLocalizedString(this.getContext(), "donation-privacy-accept").replace("{privacy-policy-docs-url}", NetworkManager.getAppConfigFromCache(this.getContext()).getPrivacyPolicy());
        return Html.fromHtml(privacyText);
    }

    /**
     * Slides the view between -frequency and +frequency pixels, reversing each time. A repeat
     * count of 5 gives six passes, so 50 ms each runs about 300 ms.
     */
    public static View makeMeShake(View view, int duration, int frequency) {
        Animation anim = new TranslateAnimation(-frequency, frequency, 0, 0);
        anim.setDuration(duration);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(5);
        view.startAnimation(anim);
        return view;
    }

    private void setErrorColor(CheckBox checkBox, boolean error) {
        ColorStateList colorStateList = ContextCompat.getColorStateList(this.getContext(), error ? R.color.red : R.color.white);
        checkBox.setButtonTintList(colorStateList);
        checkBox.setTextColor(colorStateList);
        // An empty error string shows the error icon with no message; null removes it.
        checkBox.setError(error ? "" : null);
    }

}
