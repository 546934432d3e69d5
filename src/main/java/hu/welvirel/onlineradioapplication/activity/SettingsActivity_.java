/*
 * Subclasses SettingsActivity to supply its two managers, bind its view fields and run its init
 * method, and adds a static intent builder. onCreate makes this instance's notifier current while
 * init_ registers the activity as a listener and fetches the managers. It restores the previous
 * notifier after super.onCreate and then sets the settings layout. Setting the layout fires the
 * notifier, so onViewChanged looks up every view by id and finally calls init, which needs all
 * those fields set.
 */
package hu.welvirel.onlineradioapplication.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.manager.FirebaseManager_;
import hu.welvirel.onlineradioapplication.manager.NetworkManager_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingsActivity_
    extends SettingsActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Needed so that registerOnViewChangedListener in init_ attaches this activity to its own
        // notifier rather than to whichever one was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after the notifier is restored. Binding still works because the
        // listener was added to this instance's notifier, which the setContentView override fires
        // directly.
        setContentView(R.layout.activity_settings);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        networkManager = NetworkManager_.getInstance_(this);
        firebaseManager = FirebaseManager_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // This is the path that binds the views: every overload notifies, so another
        // setContentView call would rebind the fields and run init again, attaching the listeners
        // a second time.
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

    public static SettingsActivity_.IntentBuilder_ intent(Context context) {
        return new SettingsActivity_.IntentBuilder_(context);
    }

    public static SettingsActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new SettingsActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Plain View fields are assigned without a cast, while typed fields are cast, so an id
        // bound to a different widget class would throw ClassCastException here.
        toolbarTitle = ((TextView) hasViews.internalFindViewById(R.id.toolbar_title));
        backLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.backLayout));
        saveLastRadioCheckBox = ((CheckBox) hasViews.internalFindViewById(R.id.save_last_station));
        saveLastStationText = ((TextView) hasViews.internalFindViewById(R.id.save_last_station_text));
        saveFavSelectedCheckBox = ((CheckBox) hasViews.internalFindViewById(R.id.save_fav_selected_station));
        saveFavSelectedText = ((TextView) hasViews.internalFindViewById(R.id.save_fav_selected_text));
        favListStartShowLayout = hasViews.internalFindViewById(R.id.fav_list_start_show_layout);
        rememberStationQualityZone = hasViews.internalFindViewById(R.id.remember_station_quality_layout);
        rememberStationQualityCheckbox = ((CheckBox) hasViews.internalFindViewById(R.id.remember_station_quality_checkbox));
        rememberStationQualityText = ((TextView) hasViews.internalFindViewById(R.id.remember_station_quality_text));
        applyDuckingZone = hasViews.internalFindViewById(R.id.apply_ducking_layout);
        applyDuckingCheckbox = ((CheckBox) hasViews.internalFindViewById(R.id.apply_ducking_checkbox));
        applyDuckingText = ((TextView) hasViews.internalFindViewById(R.id.apply_ducking_text));
        // init must come last, after every field above is set, because it dereferences all of them
        // without null checks.
        init();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<SettingsActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SettingsActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The builder's context is the fragment's host activity; the fragment is kept so the
            // result can be routed to it.
            super(fragment.getActivity(), SettingsActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Result routing prefers the fragment, then an Activity context; a non-activity
            // context gets an ordinary start, and requestCode has no effect.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent, lastOptions);
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
