/*
 * Builds the settings screen: once views are bound, it fills the labels with localized text from
 * NetworkManager, restores switch states from the "settings" shared preferences and wires clicks
 * that open other activities, flip options, show dialogs or start sign-in. Switch changes are
 * written locally first and, for a signed-in user, are also sent to the server through
 * saveSetting. Sign-in goes through a FirebaseUI launcher registered in init. Its result yields a
 * token and an installation id, buildFirebaseDataToServer turns them into an AuthBody, and
 * networkManager.authenticate takes that body; its answer refreshes the views. Returns from the
 * battery-optimization screen and from the notification permission request both end in
 * onActivityResult, told apart by request code.
 */
package hu.welvirel.onlineradioapplication.activity.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.FirebaseAuthUIActivityResultContract;
import com.firebase.ui.auth.IdpResponse;
import com.firebase.ui.auth.data.model.FirebaseAuthUIAuthenticationResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;

import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.activity.AlarmActivity_;
import hu.welvirel.onlineradioapplication.activity.MainActivity_;
import hu.welvirel.onlineradioapplication.activity.TimerActivity_;
import hu.welvirel.onlineradioapplication.activity.VolumeActivity_;
import hu.welvirel.onlineradioapplication.databinding.FragmentSettingsBinding;
import hu.welvirel.onlineradioapplication.manager.FirebaseManager;
import hu.welvirel.onlineradioapplication.manager.NetworkManager;
import hu.welvirel.onlineradioapplication.model.AuthBody;
import hu.welvirel.onlineradioapplication.model.UserResponse;
import hu.welvirel.onlineradioapplication.service.BillingFactory;
import hu.welvirel.onlineradioapplication.service.DialogBoxService;
import hu.welvirel.onlineradioapplication.service.MyLog;
import hu.welvirel.onlineradioapplication.service.PowerSaverHelper;
import hu.welvirel.onlineradioapplication.util.Callback;
import hu.welvirel.onlineradioapplication.util.CustomAuthMethodPicker;
import hu.welvirel.onlineradioapplication.util.Util;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@EFragment(R.layout.fragment_settings)
public class SettingsFragment extends Fragment {
  /**
   * Keys into the "settings" preference file. buildFirebaseDataToServer reads the fav and quality
   * keys back, so renaming a key loses the stored value.
   */
  public static String SETTINGS_SAVE_FAV_SELECTED_KEY = "app_list_fav_station";
  public static String SETTINGS_STATION_QUALITY_KEY = "app_station_quality";
  public static String SETTINGS_LOAD_LAST_RADIO_KEY = "app_load_last_station";
  public static String SETTINGS_APPLY_DUCKING_KEY = "app_ignore_ducking";
  /**
   * Request code that carries the notification permission answer from onRequestPermissionsResult
   * into onActivityResult.
   */
  public static int REQUEST_NOTIFICATION_PERMISSION = 642;
  FragmentSettingsBinding binding;
  SharedPreferences preferences;
  public FirebaseManager firebaseManager;
  NetworkManager networkManager;
  private ActivityResultLauncher<Intent> signInLauncher;

  /**
   * Baseline that settingsTrafficClicked subtracts from the device-wide byte counters. Nothing in
   * this class changes it, so the figure shown is the counters' full total.
   */
  private long startedDatatraffic = 0;

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    binding = FragmentSettingsBinding.bind(view);

    // getArguments must be non-null here. The highlight waits for a layout pass because the scroll
    // target is computed from view positions, which are only known after layout. The listener
    // removes itself so the highlight runs only once.
    if (getArguments().getString("menuHighLight") != null) {
      final ViewTreeObserver vto = binding.settingsScrollview.getViewTreeObserver();
      vto.addOnGlobalLayoutListener(
          new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
              vto.removeOnGlobalLayoutListener(this);
              handleMenuHighlight(getArguments().getString("menuHighLight"));
            }
          });
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @AfterViews
  public void init() {
    // Preferences are loaded before anything else because every switch below reads its starting
    // state from them.
    preferences = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);

    // The launcher is registered on the activity's result registry under a fixed key, and results
    // are routed to onSignInResult. signInToApp uses this launcher, so it can only work after init
    // has run.
    signInLauncher =
        ((AppCompatActivity) getActivity())
            .getActivityResultRegistry()
            .register(
                "lol",
                new FirebaseAuthUIActivityResultContract(),
                result -> {
                  onSignInResult(result);
                });

    // The extraMenu argument shows the radio-specific block and also chooses the title key a few
    // lines below.
    if (getArguments().getBoolean("extraMenu")) {
      binding.radioMenuLayer.setVisibility(View.VISIBLE);
    }

    // An appLogin value of 0 in the cached config hides the sign-in entry entirely.
    if (networkManager.getAppConfigFromCache().getAppLogin() == 0) {
      binding.loginButton.setVisibility(View.GONE);
    }

    binding.settingsTitle.setText(
        networkManager.getLocalized(
            getArguments().getBoolean("extraMenu") ? "app-menu-rsettings" : "app-menu"));

    binding.radioGrpTitle.setText(networkManager.getLocalized("app-menu-rsettings"));
    binding.settingsVolume.setText(networkManager.getLocalized("app-volume-settings"));
    binding.settingsAlarm.setText(networkManager.getLocalized("app-alarm-title"));
    binding.settingsAutoShotd.setText(networkManager.getLocalized("app-timer-title"));
    binding.settingsLyrics.setText(networkManager.getLocalized("app-lyrics-title"));
    binding.orderRadios.setText(networkManager.getLocalized("app-order_title"));
    binding.subscribeButton.setText(networkManager.getLocalized("app-settings-subscription"));
    binding.backgroundTraffic.setText(networkManager.getLocalized("app-settings-doze"));
    binding.settingsContact.setText(networkManager.getLocalized("app-settings-contact"));

    binding.userGrpTitle.setText(networkManager.getLocalized("app-menu-user"));
    binding.settingsGrpText.setText(networkManager.getLocalized("app-menu-settings"));
    binding.infoGrpText.setText(networkManager.getLocalized("app-menu-info"));
    binding.settingsTraffic.setText(networkManager.getLocalized("app-settings-datatraffic"));
    binding.settingsTerms.setText(networkManager.getLocalized("app-terms-of-use-title"));
    binding.settingsPrivacy.setText(networkManager.getLocalized("app-privacy-policy-title"));
    binding.saveLastStationText.setText(networkManager.getLocalized("app-startw-last-radio"));
    binding.applyDuckingText.setText(networkManager.getLocalized("app-noti-ignore"));
    binding.appNotiAllowText.setText(networkManager.getLocalized("app-notification-allow"));

    // Tapping the label flips the switch, and that flip fires the switch's own listener, so the
    // label and the switch save the value the same way.
    binding.saveLastStationText.setOnClickListener(
        view -> binding.saveLastStation.setChecked(!binding.saveLastStation.isChecked()));

    // Defaults differ per key: load-last and ducking default to true, while fav and quality
    // default to false. Any other reader of these keys has to use the same defaults to agree with
    // this screen.
    binding.saveLastStation.setChecked(preferences.getBoolean(SETTINGS_LOAD_LAST_RADIO_KEY, true));

    // The local write uses apply, which is asynchronous. The server copy is sent only when a user
    // is signed in; see saveSetting.
    binding.saveLastStation.setOnCheckedChangeListener(
        (compoundButton, b) -> {
          preferences.edit().putBoolean(SETTINGS_LOAD_LAST_RADIO_KEY, b).apply();
          saveSetting("load-last", b);
        });

    binding.saveFavSelectedText.setText(networkManager.getLocalized("app-list-fav-radio"));

    binding.saveFavSelectedStation.setChecked(
        preferences.getBoolean(SETTINGS_SAVE_FAV_SELECTED_KEY, false));

    binding.saveFavSelectedStation.setOnCheckedChangeListener(
        (compoundButton, b) -> {
          preferences.edit().putBoolean(SETTINGS_SAVE_FAV_SELECTED_KEY, b).apply();
          saveSetting("fav-on", b);
        });
    // The row click goes through the subscription check instead of flipping the switch directly,
    // so only a subscriber can change this option from the row.
    binding.appListFavRadio.setOnClickListener(
        view -> {
          favListPressed();
        });

    binding.rememberStationQualityText.setText(networkManager.getLocalized("app-station-quality"));

    binding.rememberStationQualityCheckbox.setChecked(
        preferences.getBoolean(SETTINGS_STATION_QUALITY_KEY, false));

    binding.rememberStationQualityCheckbox.setOnCheckedChangeListener(
        (compoundButton, b) -> {
          preferences.edit().putBoolean(SETTINGS_STATION_QUALITY_KEY, b).apply();
          saveSetting("squality-on", b);
        });
    binding.appStationQuality.setOnClickListener(
        view -> {
          rememberStationQualityPressed();
        });

    binding.backgroundTraffic.setOnClickListener(
        view -> {
          handleBackgroundTraffic();
        });

    binding.settingsPrivacy.setOnClickListener(
        view -> {
          openBrowserTab(networkManager.getAppConfigFromCache().getPrivacyPolicy());
        });

    binding.settingsTerms.setOnClickListener(
        view -> {
          openBrowserTab(networkManager.getAppConfigFromCache().getTermsOfUse());
        });

    binding.applyDuckingCheckbox.setChecked(
        preferences.getBoolean(SETTINGS_APPLY_DUCKING_KEY, true));
    // Ducking is stored only locally; unlike the other switches, it is not sent to saveSetting.
    binding.applyDuckingCheckbox.setOnCheckedChangeListener(
        (compoundButton, b) -> {
          preferences.edit().putBoolean(SETTINGS_APPLY_DUCKING_KEY, b).apply();
        });

    binding.appNotiIgnore.setOnClickListener(
        view -> {
          ignoreDuckingPressed();
        });

    // The box is cleared first and then set only when the permission is currently granted, so a
    // revoked permission shows as off.
    binding.appNotiAllowCheckbox.setChecked(false);
    if (ContextCompat.checkSelfPermission(
            getActivity(), android.Manifest.permission.POST_NOTIFICATIONS)
        == PackageManager.PERMISSION_GRANTED) {
      binding.appNotiAllowCheckbox.setChecked(true);
    }

    // The box is not toggled here; it is only rebuilt from the real permission state in onResume
    // after the user comes back.
    binding.appNotiAllow.setOnClickListener(
        view -> {
          handleNotificationCheck(binding.appNotiAllowCheckbox.isChecked());
        });

    binding.settingsVolume.setOnClickListener(
        view -> {
          openVolume();
        });
    binding.settingsAlarm.setOnClickListener(
        view -> {
          openAlarm();
        });
    binding.settingsLyrics.setOnClickListener(
        view -> {
          openLyrics();
        });
    binding.settingsAutoShotd.setOnClickListener(
        view -> {
          openTimer();
        });

    binding.loginButtonText.setText(networkManager.getLocalized("app-user-login"));

    binding.backButton.setOnClickListener(
        view -> {
          getActivity().onBackPressed();
        });

    // Shows either the signed-in or the signed-out block for the current Firebase user.
    updateViews();
  }

  @Override
  public void onResume() {
    super.onResume();
    // The check is repeated on every resume because the user can change the permission in the
    // system screens that this fragment opens.
    binding.appNotiAllowCheckbox.setChecked(false);
    if (ContextCompat.checkSelfPermission(
            getActivity(), android.Manifest.permission.POST_NOTIFICATIONS)
        == PackageManager.PERMISSION_GRANTED) {
      binding.appNotiAllowCheckbox.setChecked(true);
    }
  }

  private void handleMenuHighlight(String menuId) {
    // Resolve the view id from the menu key
    String resourceName = menuId.replace("-", "_");
    // Example: the menu key "app-noti-allow" becomes "app_noti_allow" and must match a view id in
    // this layout. If no id matches, getIdentifier returns 0, which finds no view, and the method
    // returns early.
    final int id =
        getResources().getIdentifier(resourceName, "id", getContext().getPackageName());

    View rootView = binding.getRoot();

    View highlightedView = rootView.findViewById(id);

    if (highlightedView == null) {
      Log.d("SETTINGSANIM", "NULL VIEW " + menuId);
      return;
    }

    // Posting the scroll lets it run after the pending layout. The loop adds each ancestor's top
    // until it reaches the ScrollView's direct child, which gives the view's offset inside the
    // scroll content; for example, top 40 inside a group at top 300 scrolls to 340. The view must
    // sit inside the scroll view for this walk to end there.
    binding.settingsScrollview.post(
        new Runnable() {
          @Override
          public void run() {
            View highLightedView = binding.getRoot().findViewById(id);
            int y = highLightedView.getTop();
            while (!(highLightedView.getParent() instanceof ScrollView)) {
              highLightedView = (View) (highLightedView.getParent());
              y += highLightedView.getTop();
            }
            Log.d(
                "SETTINGSANIM",
                binding.getRoot().findViewById(id).getX()
                    + "  "
                    + binding.getRoot().findViewById(id).getY()
                    + " BOTTTOM : "
                    + binding.getRoot().findViewById(id).getBottom());
            binding.settingsScrollview.smoothScrollTo(0, y);
          }
        });

    // This drawable is the one the animator fades, because the background is read from the view
    // only after this call.
    highlightedView.setBackgroundResource(R.drawable.blured_background);

    final int originalColor = getResources().getColor(R.color.transparent);
    final int colorFrom = getResources().getColor(R.color.blinkColor);

    final ObjectAnimator colorAnimation =
        ObjectAnimator.ofPropertyValuesHolder(
            binding.getRoot().findViewById(id).getBackground(),
            PropertyValuesHolder.ofInt("alpha", 50, 0) // alpha ranges from 0-255
            );

    // Alpha runs from 50 to 0 over 250 ms. With 4 reverse repeats the drawable plays 5 runs,
    // 50→0→50→0→50→0, about 1250 ms in total, and ends at 0.
    colorAnimation.setDuration(250);

    // these two lines will make animation repeat
    colorAnimation.setRepeatMode(ValueAnimator.REVERSE);
    colorAnimation.setRepeatCount(4);

    // Each frame looks the view up again by id and applies the animated int as the alpha of its
    // background.
    colorAnimation.addUpdateListener(
        valueAnimator -> {
          binding
              .getRoot()
              .findViewById(id)
              .getBackground()
              .setAlpha((int) valueAnimator.getAnimatedValue());
        });

    // When the blinking ends, the drawable is replaced with a plain transparent color, so the
    // highlight background does not stay behind.
    colorAnimation.addListener(
        new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            binding
                .getRoot()
                .findViewById(id)
                .setBackgroundColor(getResources().getColor(R.color.transparent));
          }
        });

    colorAnimation.start();
  }

  /**
   * The host activity must be MainActivity_, or the cast throws.
   */
  @Click
  public void onOrderRadiosClicked() {
    ((MainActivity_) getActivity()).getListFragment().orderPressed();
  }

  /**
   * A subscriber gets the switch flipped, which saves the new value through its listener. Anyone
   * else gets the payment layer and the setting stays unchanged. In both cases the event is logged
   * with is_subscribed set to "1" or "0".
   */
  private void favListPressed() {
    Bundle bundle = new Bundle();
    if (BillingFactory.getInstance(getActivity()).allowRestrictedArea()) {
      binding.saveFavSelectedStation.setChecked(!binding.saveFavSelectedStation.isChecked());
      bundle.putString("is_subscribed", "1");
    } else {
      BillingFactory.getInstance(getActivity())
          .openPaymentLayer(getActivity(), networkManager.getLocalized("app-list-fav-radio"));
      bundle.putString("is_subscribed", "0");
    }
    firebaseManager.logEvent("fav_list_pressed", bundle);
  }

  /**
   * Same subscription gate as favListPressed, applied to the station-quality switch and its own
   * analytics event.
   */
  private void rememberStationQualityPressed() {
    Bundle bundle = new Bundle();
    if (BillingFactory.getInstance(getActivity()).allowRestrictedArea()) {
      binding.rememberStationQualityCheckbox.setChecked(
          !binding.rememberStationQualityCheckbox.isChecked());
      bundle.putString("is_subscribed", "1");
    } else {
      BillingFactory.getInstance(getActivity())
          .openPaymentLayer(getActivity(), networkManager.getLocalized("app-station-quality"));
      bundle.putString("is_subscribed", "0");
    }
    firebaseManager.logEvent("remember_station_pressed", bundle);
  }

  private void handleBackgroundTraffic() {
    getBatteryPermission(getActivity());
  }

  /**
   * The URL comes from the cached app config and must be non-null. startActivity fails when no
   * installed app can view it.
   */
  private void openBrowserTab(String url) {
    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    startActivity(browserIntent);
  }

  /**
   * Volume and timer share request code 934, and onActivityResult here takes no action for that
   * code.
   */
  private void openVolume() {
    Intent infoIntent = new Intent(getActivity(), VolumeActivity_.class);
    startActivityForResult(infoIntent, 934);
  }

  /**
   * Reuses RadioPlayerFragment's alarm request code, which onActivityResult in this class does not
   * handle.
   */
  private void openAlarm() {
    Intent infoIntent = new Intent(getActivity(), AlarmActivity_.class);
    startActivityForResult(infoIntent, RadioPlayerFragment.ALARM_ACTIVITY_CODE);
  }

  private void openTimer() {
    Intent infoIntent = new Intent(getActivity(), TimerActivity_.class);
    startActivityForResult(infoIntent, 934);
  }

  /**
   * Lyrics are shown by the host's now-playing fragment, so this also depends on the host being
   * MainActivity_.
   */
  private void openLyrics() {
    ((MainActivity_) getActivity()).getNowPlayingFragment().lyricsPressed();
  }

  /**
   * Flipping the checkbox fires its listener, which stores the value. The logged flag is read
   * after the flip, so it reports the new state.
   */
  private void ignoreDuckingPressed() {
    binding.applyDuckingCheckbox.setChecked(!binding.applyDuckingCheckbox.isChecked());
    Bundle bundle = new Bundle();
    bundle.putString("ducking_selected", binding.applyDuckingCheckbox.isChecked() ? "1" : "0");
    firebaseManager.logEvent("ignore_ducking_pressed", bundle);
  }

  /**
   * When the fixed messaging package is installed, a chat link is opened. Otherwise an email draft
   * goes to the info address on the app's host, with the subject "<contact title> - App
   * <versionName>-<versionCode>". Any failure, such as no app to handle the intent, is sent to the
   * admin log instead of crashing.
   */
  @Click
  public void settingsContactClicked() {
    try {
      if (messengerInstalled()) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.me/sample.page")));
      } else {
        // Empty defaults keep the subject well-formed when the package lookup fails; in that case
        // it ends in "App -".
        String versionName = "";
        String versionCode = "";
        try {
          PackageInfo packageInfo =
              getActivity()
                  .getApplicationContext()
                  .getPackageManager()
                  .getPackageInfo(getActivity().getPackageName(), 0);
          versionName = packageInfo.versionName;
          versionCode = packageInfo.versionCode + "";
        } catch (PackageManager.NameNotFoundException ignored) {

        }

        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:info@" + getString(R.string.apphost)));
        emailIntent.putExtra(
            Intent.EXTRA_SUBJECT,
            networkManager.getLocalized("app-settings-contact")
                + " - App "
                + versionName
                + "-"
                + versionCode);
        startActivity(emailIntent);
      }
    } catch (Exception e) {
      networkManager.sendLogToAdmin(e);
    }
  }

  @Click
  public void settingsTrafficClicked() {
    // These counters cover the whole device since boot, not only this app.
    long RxB = TrafficStats.getTotalRxBytes();
    long TxB = TrafficStats.getTotalTxBytes();

    // If either counter reports UNSUPPORTED, a not-supported message is shown instead of a size.
    if (RxB != TrafficStats.UNSUPPORTED && TxB != TrafficStats.UNSUPPORTED) {
      String msg = "<br>" + networkManager.getLocalized("app-datatraffic-size") + " ";
      // Integer division to MiB drops the remainder. Example: 600 MiB received plus 100 MiB sent
      // is 734003200 bytes, and 734003200 / 1024 / 1024 = 700, while anything under 1 MiB shows as
      // 0.
      Long dataFromStart = ((RxB + TxB) - startedDatatraffic) / 1024 / 1024;
      // The message is built as HTML markup, with the size wrapped in a red font tag.
      msg += "<font color=\"#FF0000\">" + dataFromStart + "MB </font>";

      msg +=
          "<br><br><br>" + networkManager.getLocalized("app-datatraffic-dscr") + "" + "<br>" + "";

      DialogBoxService.getInstance()
          .showDialog(
              getActivity(),
              networkManager.getLocalized("app-settings-datatraffic"),
              msg,
              networkManager.getLocalized("app-ok"),
              0,
              null);
    } else {
      DialogBoxService.getInstance()
          .showDialog(
              getActivity(),
              networkManager.getLocalized("app-settings-datatraffic"),
              networkManager.getLocalized("app-datatraffic-nosupport"),
              networkManager.getLocalized("app-ok"),
              0,
              null);
    }
  }

  /**
   * A subscriber sees a status dialog whose text depends on whether Google Play billing is active.
   * Anyone else gets the payment layer, and a failure to open it is sent to the admin log instead
   * of being thrown.
   */
  @Click
  public void onSubscribeClicked() {
    String title = networkManager.getLocalized("app-settings-subscription");
    if (BillingFactory.getInstance(getActivity()).allowRestrictedArea()) {
      String text =
          networkManager.getLocalized(
              BillingFactory.getInstance(getActivity()).isIsGoogleStoreActive()
                  ? "app-subscription-live"
                  : "app-subscription-live-hw");
      DialogBoxService.getInstance()
          .showDialog(
              getActivity(),
              title,
              text,
              networkManager.getLocalized("app-ok"),
              0,
              null);
    } else {
      try {
        BillingFactory.getInstance(getActivity()).openPaymentLayer(getActivity(), title);
      } catch (Exception error) {
        networkManager.sendLogToAdmin(error);
      }
    }
  }

  /**
   * A signed-in user goes straight to the profile. Otherwise FirebaseUI opens with Google,
   * Facebook, Twitter and email providers and the custom picker layout, and the answer comes back
   * through signInLauncher to onSignInResult.
   */
  public void signInToApp() {
    if (FirebaseAuth.getInstance().getCurrentUser() != null) {
      ((MainActivity_) getActivity()).showProfile();
    } else {
      List<AuthUI.IdpConfig> providers =
          Arrays.asList(
              new AuthUI.IdpConfig.GoogleBuilder().build(),
              new AuthUI.IdpConfig.FacebookBuilder().build(),
              new AuthUI.IdpConfig.TwitterBuilder().build(),
              new AuthUI.IdpConfig.EmailBuilder().build());

      Intent signInIntent =
          AuthUI.getInstance()
              .createSignInIntentBuilder()
              .setAvailableProviders(providers)
              .setTheme(R.style.AppTheme_Login)
              .setIsSmartLockEnabled(false)
              .setLogo(R.drawable.logo_big)
              .setAuthMethodPickerLayout(
                  CustomAuthMethodPicker.generateAuthMethodPickerLayout()) // Set custom layout
              .build();

      signInLauncher.launch(signInIntent);
    }
  }

  /**
   * Only RESULT_OK is handled; a cancel or an error does nothing here.
   */
  private void onSignInResult(FirebaseAuthUIAuthenticationResult result) {

    IdpResponse response = result.getIdpResponse();
    if (result.getResultCode() == Activity.RESULT_OK) {
      // SUCCESSFUL sign in
      FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
      // An email/password account ("password") has no identity-provider token, so a Firebase ID
      // token is fetched for it instead, and its email must be verified before any server call. An
      // unverified user gets a verification mail and is signed out.
      if (response.getUser().getProviderId().equals("password")) {
        // Passing true forces a fresh token instead of a cached one.
        user.getIdToken(true)
            .addOnCompleteListener(
                new OnCompleteListener<GetTokenResult>() {
                  public void onComplete(@NonNull Task<GetTokenResult> task) {
                    if (task.isSuccessful()) {
                      String idToken = task.getResult().getToken();
                      FirebaseInstallations.getInstance()
                          .getId()
                          .addOnCompleteListener(
                              new OnCompleteListener<String>() {
                                @Override
                                public void onComplete(@NonNull Task<String> task) {
                                  // The installation id is fetched before the server call because
                                  // it is sent as the uuid. Without it (a failed fetch, e.g.
                                  // offline) the server is not told.
                                  if (!task.isSuccessful()) {
                                    return;
                                  }
                                  if (user.isEmailVerified()) {
                                    buildFirebaseDataToServer(
                                        "password",
                                        idToken,
                                        response.getIdpSecret(),
                                        task.getResult());
                                  } else {
                                    sendEmailVerification();
                                  }
                                }
                              });
                    } else {
                      // A failed token fetch is only written to the app log, and sign-in stops
                      // there.
                      MyLog.addMessage("getIdToken ERR");
                    }
                  }
                });

      } else {
        // Other providers send their own identity-provider token and secret, with the provider
        // type set to "firebase".
        FirebaseInstallations.getInstance()
            .getId()
            .addOnCompleteListener(
                new OnCompleteListener<String>() {
                  @Override
                  public void onComplete(@NonNull Task<String> task) {
                    if (!task.isSuccessful()) {
                      return;
                    }
                    buildFirebaseDataToServer(
                        "firebase", response.getIdpToken(), response.getIdpSecret(), task.getResult());
                  }
                });
      }
    }
  }

  /**
   * The mail is sent, the instructions are shown, and the user is signed out, so they must sign in
   * again after verifying. The result of the send is not awaited.
   */
  public void sendEmailVerification() {
    if (FirebaseAuth.getInstance().getCurrentUser() != null) {
      FirebaseAuth.getInstance().getCurrentUser().sendEmailVerification();
      DialogBoxService.getInstance()
          .showDialog(
              getActivity(),
              networkManager.getLocalized("app-user-login"),
              networkManager.getLocalized("user-email-actv"),
              networkManager.getLocalized("app-ok"),
              0,
              null);

      FirebaseAuth.getInstance().signOut();
    }
  }

  /**
   * This needs a signed-in user with a display name. The name is split on spaces: "first second
   * third" gives first name "first" and last name "second", and a single word leaves the last name
   * empty.
   */
  public void buildFirebaseDataToServer(
      String providerType, String idToken, String idpSecret, String uuid) {
    FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
    SharedPreferences rpref =
        getActivity().getSharedPreferences("likedRadios", Context.MODE_MULTI_PROCESS);
    AuthBody body = new AuthBody();
    body.setEmail(user.getEmail());
    String[] displayName = user.getDisplayName().split(" ");
    body.setFirst_name(displayName[0]);
    body.setLast_name(displayName.length > 1 ? displayName[1] : "");
    body.setProvider(user.getProviderId());
    body.setSource("a");
    body.setToken(idToken);
    body.setOauthTokenSecret(idpSecret);
    body.setSubInfo(BillingFactory.getStoredSubInfo(getActivity(), networkManager));

    Gson gson = new Gson();
    // Liked stations are stored as a JSON list of strings under LIKED_STATIONS in the likedRadios
    // file. A missing value makes Gson return null, which is replaced by an empty list, so an
    // empty set is sent.
    String json = rpref.getString("LIKED_STATIONS", null);
    Type type = new TypeToken<List<String>>() {}.getType();
    List<String> likedStations = gson.fromJson(json, type);
    if (likedStations == null) {
      likedStations = new ArrayList<>();
    }

    body.setFav(Util.convertStationListToSet(likedStations));
    // Fav and quality are read with the same defaults that init uses for the switches.
    body.setSquality_on(preferences.getBoolean(SETTINGS_STATION_QUALITY_KEY, false));
    body.setFavSelected(preferences.getBoolean(SETTINGS_SAVE_FAV_SELECTED_KEY, false));
    body.setUuid(uuid);

    // The stored order is a file holding an integer. An empty read leaves the order unset. trim
    // removes surrounding whitespace, such as a trailing newline, before parsing, and non-numeric
    // content throws NumberFormatException.
    if (!networkManager.readFile(".defaultOrderBy").equals("")) {
      body.setOrder(Integer.parseInt(networkManager.readFile(".defaultOrderBy").trim()));
    }

    // The answer may come after the user has left the settings, so the activity is kept for it.
    Activity activity = getActivity();
    networkManager.authenticate(
        body,
        new Callback<UserResponse>() {
          @Override
          public void handle(UserResponse result) {
            // A null result means authentication failed, and nothing is saved. A successful result
            // is applied on the UI thread because it updates views; those of a settings screen
            // already left are set up again when it is shown.
            if (result != null) {
              activity
                  .runOnUiThread(
                      new Runnable() {
                        @Override
                        public void run() {
                          // A refused account comes without a user; updateSettings signs it out.
                          if (result.isStatus()) {
                            networkManager.saveUser(result, uuid);
                          }
                          Util.updateSettings(activity, result, networkManager);
                          if (getView() != null) {
                            updateViews();
                          }
                        }
                      });
            }
          }
        });
  }

  /**
   * Glide.with(getView()) needs the fragment's view to exist, which is why the authenticate
   * callback checks getView before calling this.
   */
  void updateViews() {
    FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
    Boolean isLoggedIn = user != null;

    binding.settingsLoggedIn.setVisibility(isLoggedIn ? View.VISIBLE : View.GONE);
    binding.settingsLoggedOut.setVisibility(isLoggedIn ? View.GONE : View.VISIBLE);

    if (isLoggedIn) {

      // Without a photo URL the launcher icon is shown instead; otherwise Util.extractQualityPhoto
      // produces the URL that Glide loads.
      if (FirebaseAuth.getInstance().getCurrentUser().getPhotoUrl() != null) {
        Glide.with(getView())
            .load(Util.extractQualityPhoto(FirebaseAuth.getInstance().getCurrentUser().getPhotoUrl()))
            .into(binding.profileImage);
      } else {
        binding.profileImage.setImageResource(R.mipmap.ic_launcher);
      }
      binding.userNameText.setText(FirebaseAuth.getInstance().getCurrentUser().getDisplayName());
    }
  }

  /**
   * getApplicationInfo throws NameNotFoundException when the package is absent, and that exception
   * is turned into false.
   */
  public boolean messengerInstalled() {
    try {
      getActivity()
          .getApplicationContext()
          .getPackageManager()
          .getApplicationInfo("com.facebook.orca", 0);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  /**
   * A signed-out user keeps only the local preference. Example: field "fav-on" with true sends
   * {"fav-on": "1"}. No callback is passed, so the server's answer is not used.
   */
  public void saveSetting(String field, boolean isActive) {
    if (FirebaseAuth.getInstance().getCurrentUser() == null) {
      return;
    }

    Map<String, String> params = new HashMap<>();
    params.put(field, isActive ? "1" : "0");
    networkManager.saveSetting(params, null);
  }

  public void getBatteryPermission(Activity activity) {
    Intent intent =
        PowerSaverHelper.prepareIntentForWhiteListingOfBatteryOptimization(
            activity, activity.getApplicationContext().getPackageName(), false);
    // A null intent means the app is already exempt and is reported as success (code 1); a failed
    // launch is reported as failure (code 0).
    if (intent != null) {
      try {
        // The return from the system screen comes back through onActivityResult under
        // RadioListFragment's BATTERY_OPTIMIZATION code.
        startActivityForResult(intent, RadioListFragment.BATTERY_OPTIMIZATION);
      } catch (Exception e) {
        networkManager.sendLogToAdmin(e);
        batteryPermissionEnd(0);
      }
    } else {
      batteryPermissionEnd(1);
    }
  }

  /**
   * Any code other than 0 counts as success. The code is logged as the string "0" or "1".
   */
  public void batteryPermissionEnd(int code) {
    if (code == 0) {
      Toast.makeText(
              getActivity().getApplicationContext(),
              networkManager.getLocalized("app-permission-faild"),
              Toast.LENGTH_LONG)
          .show();
    } else {
      Toast.makeText(
              getActivity().getApplicationContext(),
              networkManager.getLocalized("app-permission-success"),
              Toast.LENGTH_LONG)
          .show();
    }
    firebaseManager.logEvent("battery_permission", code + "");
  }

  public void handleNotificationCheck(boolean shouldTurnOn) {
    // Both branches send the user to system notification settings from Android O upward. Below O,
    // which has no such screen, the app's details screen (with its notification switch) is opened.
    Intent intent =
        new Intent(
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.parse("package:" + getContext().getPackageName()));
    if (shouldTurnOn) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

        // FLAG_ACTIVITY_NEW_TASK starts the settings screen in its own task, and EXTRA_APP_PACKAGE
        // selects this app's page.
        intent =
            new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(Settings.EXTRA_APP_PACKAGE, getContext().getPackageName());
      }
      startActivity(intent);
    } else {
      // The runtime dialog is requested only from TIRAMISU upward, where POST_NOTIFICATIONS is a
      // runtime permission, and only when the system says a rationale should be shown, meaning the
      // user denied it earlier without blocking further requests. In every other case a settings
      // screen is opened.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
          && ActivityCompat.shouldShowRequestPermissionRationale(
              getActivity(), android.Manifest.permission.POST_NOTIFICATIONS)) {
        requestPermissions(
            new String[] {android.Manifest.permission.POST_NOTIFICATIONS},
            REQUEST_NOTIFICATION_PERMISSION);
      } else {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

          intent =
              new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                  .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                  .putExtra(Settings.EXTRA_APP_PACKAGE, getContext().getPackageName());
        }
        startActivity(intent);
      }
    }
  }

  /**
   * The notification permission's answer (requested by this fragment) is handled with the results
   * below.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // The grant results are not read. onActivityResult checks the permission again itself, so the
    // RESULT_OK passed here does not mean the permission was granted.
    onActivityResult(requestCode, Activity.RESULT_OK, null);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);

    // The check runs 1 s after the return instead of at once, and its outcome comes from
    // PowerManager rather than resultCode, which is only logged. The Handler is created on the
    // calling thread's looper, so the runnable runs on that same thread.
    if (requestCode == RadioListFragment.BATTERY_OPTIMIZATION) {
      PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);

      new Handler()
          .postDelayed(
              new Runnable() {
                @Override
                public void run() {
                  boolean isIgnoringBatteryOptimizations =
                      pm.isIgnoringBatteryOptimizations(getActivity().getPackageName());
                  int permissionCode = isIgnoringBatteryOptimizations ? 1 : 0;
                  batteryPermissionEnd(permissionCode);
                  Log.e(
                      "K",
                      "BATTERY_OPTIMIZATION END 2 - "
                          + getActivity().getPackageName()
                          + " = "
                          + requestCode
                          + ", "
                          + resultCode
                          + ", "
                          + isIgnoringBatteryOptimizations);
                }
              },
              1000);
    } else if (requestCode == REQUEST_NOTIFICATION_PERMISSION) {
      // Only a granted permission gets a toast; a refusal shows nothing.
      if (ContextCompat.checkSelfPermission(
              getActivity(), android.Manifest.permission.POST_NOTIFICATIONS)
          == PackageManager.PERMISSION_GRANTED) {
        Toast.makeText(
                getActivity(), networkManager.getLocalized("app-notification-allowed"), Toast.LENGTH_LONG)
            .show();
      }
    }
  }
}
