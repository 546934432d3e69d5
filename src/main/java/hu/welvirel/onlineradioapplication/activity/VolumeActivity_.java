/*
 * Binds VolumeActivity's views and manager beans, starts its setup, and builds intents that open
 * the volume screen. onCreate swaps in this instance's view-change notifier just long enough for
 * init_ to register the activity on it and fetch the network and player managers, then restores
 * the earlier notifier. The layout is set after super.onCreate, and each setContentView variant
 * notifies listeners, which leads onViewChanged to bind the seven view fields and call init. The
 * nested builder starts the screen from a context or a support fragment, optionally for a result.
 */
package hu.welvirel.onlineradioapplication.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.manager.NetworkManager_;
import hu.welvirel.onlineradioapplication.manager.PlayerManager_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VolumeActivity_ extends VolumeActivity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Whichever notifier was active is kept and restored once super.onCreate finishes, so the
        // swap lasts only for this call.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This runs after the notifier is restored, but the instance notifier still holds this
        // activity's registration, so the call still reaches onViewChanged.
        setContentView(R.layout.activity_volume);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // This is an unchecked generic cast, so a mismatched type fails at the assignment in
        // onViewChanged.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // The activity registers on the notifier installed in onCreate, not on the one restored
        // afterwards.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        networkManager = NetworkManager_.getInstance_(this);
        playerManager = PlayerManager_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Replacing the content rebinds the views and runs init again.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static VolumeActivity_.IntentBuilder_ intent(Context context) {
        return new VolumeActivity_.IntentBuilder_(context);
    }

    public static VolumeActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new VolumeActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // No null checks follow, and init dereferences every one of these fields, so the
        // activity_volume layout must contain all seven ids.
        toolbarTitle = (TextView) hasViews.internalFindViewById(R.id.toolbar_title);
        backLayout = (RelativeLayout) hasViews.internalFindViewById(R.id.backLayout);
        percentSeekBar = (SeekBar) hasViews.internalFindViewById(R.id.volume_percent_seekbar);
        volumePercentText = (TextView) hasViews.internalFindViewById(R.id.volume_percent);
        progressTitleText = (TextView) hasViews.internalFindViewById(R.id.progress_title_text);
        saveVolumeSetting = (CheckBox) hasViews.internalFindViewById(R.id.save_volume_setting);
        saveVolumeSettingText = (TextView) hasViews.internalFindViewById(R.id.save_volume_setting_text);
        // init runs only after the fields above are set, which it relies on.
        init();
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<VolumeActivity_.IntentBuilder_> {

        /**
         * This field is non-null only through the fragment constructor, and it makes
         * startForResult deliver the result to the fragment.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, VolumeActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity is used as the context, which requires the fragment to
            // be attached.
            super(fragment.getActivity(), VolumeActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                // An activity context starts the screen for a result and forwards the saved
                // options bundle.
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    // Other contexts cannot return a result, so the request code is ignored here.
                    context.startActivity(intent, lastOptions);
                }
            }
            // A starter is returned on every path so callers can chain further calls on the same
            // context.
            return new PostActivityStarter(context);
        }

    }

}
