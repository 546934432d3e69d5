/*
 * Wires the timer screen's layout, manager singletons and button clicks into TimerActivity before
 * its own setup runs, and builds intents that launch the screen. During onCreate this instance's
 * view-change notifier is installed globally, so init_ can register the activity on it and fill
 * the three manager fields; the previous notifier is then restored. Setting the layout through
 * setContentView fires that notifier, which calls onViewChanged to look up every view, attach the
 * start and stop click handlers and finally call init. Callers get an IntentBuilder_ from the
 * static intent methods and start the screen from a context or a support fragment.
 */
package hu.welvirel.onlineradioapplication.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.manager.NetworkManager_;
import hu.welvirel.onlineradioapplication.manager.PlayerManager_;
import hu.welvirel.onlineradioapplication.manager.RadioManager_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TimerActivity_ extends TimerActivity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns whichever notifier was current, so it can be put back after
        // super.onCreate. The registration in init_ reaches this instance's notifier only while it
        // is the current one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after super.onCreate returns, so the superclass onCreate runs
        // before any view field is bound.
        setContentView(R.layout.activity_timer);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // This is an unchecked cast, so a wrong target type shows up as a ClassCastException where
        // the result is assigned, not here.
        return (T) findViewById(id);
    }

    /**
     * This must run while onViewChangedNotifier_ is installed. The managers are fetched here so
     * they are set before onViewChanged calls init.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        networkManager = NetworkManager_.getInstance_(this);
        radioManager = RadioManager_.getInstance_(this);
        playerManager = PlayerManager_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each content change rebinds all view fields and runs onViewChanged again, including
        // init.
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

    public static TimerActivity_.IntentBuilder_ intent(Context context) {
        return new TimerActivity_.IntentBuilder_(context);
    }

    public static TimerActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new TimerActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id leaves the field null, because findViewById returns null and the casts pass
        // null through.
        backLayout = (RelativeLayout) hasViews.internalFindViewById(R.id.backLayout);
        minSelector = (NumberPicker) hasViews.internalFindViewById(R.id.minSelector);
        hourSelector = (NumberPicker) hasViews.internalFindViewById(R.id.hourSelector);
        secSelector = (NumberPicker) hasViews.internalFindViewById(R.id.secSelector);
        timepickerLayout = (LinearLayout) hasViews.internalFindViewById(R.id.timepickerLayout);
        countdownTextView = (TextView) hasViews.internalFindViewById(R.id.countdownTextView);
        startButton = (ImageButton) hasViews.internalFindViewById(R.id.startButton);
        startButtonText = (TextView) hasViews.internalFindViewById(R.id.startButtonText);
        stopButton = (ImageButton) hasViews.internalFindViewById(R.id.stopButton);
        stopButtonText = (TextView) hasViews.internalFindViewById(R.id.stopButtonText);
        title = (TextView) hasViews.internalFindViewById(R.id.radioTitleName);
        hourTxt = (TextView) hasViews.internalFindViewById(R.id.hourTxt);
        minTxt = (TextView) hasViews.internalFindViewById(R.id.minTxt);
        secTxt = (TextView) hasViews.internalFindViewById(R.id.secTxt);
        // A click handler is attached only if the button exists in the current layout, so a layout
        // without it gets no handler instead of failing here.
        if (startButton != null) {
            startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TimerActivity_.this.startPressed();
                }
            });
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TimerActivity_.this.stopPressed();
                }
            });
        }
        // This is called last so that init sees every view field and both click handlers already
        // set.
        init();
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<TimerActivity_.IntentBuilder_> {

        /**
         * Only the fragment constructor sets this field. When it is non-null, startForResult
         * launches through the fragment so the result comes back to it.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, TimerActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity serves as the context, so the fragment must be attached when
            // the builder is created.
            super(fragment.getActivity(), TimerActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                // ActivityCompat forwards the lastOptions bundle along with the request code.
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    // A context that is not an activity cannot receive a result, so the request
                    // code is dropped and the screen is started plainly.
                    context.startActivity(intent, lastOptions);
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
