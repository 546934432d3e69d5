/*
 * Subclasses AlarmScreenActivity to fill its manager fields and view fields, to hook up the snooze
 * and close buttons, and to add a static intent builder for launching it. In onCreate, this
 * instance's view-change notifier is made the current one while init_ registers the activity as
 * its listener and fetches the three managers. The previous notifier is restored once
 * super.onCreate returns. Each setContentView override then fires the notifier, which calls
 * onViewChanged to look up the views by id and attach handlers that call snoozeClicked and
 * closeClicked.
 */
package hu.welvirel.onlineradioapplication.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

public final class AlarmScreenActivity_
    extends AlarmScreenActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier; it reaches onViewChanged only because init_ registers this activity
     * while this notifier is the current one.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must happen before init_, since registerOnViewChangedListener adds the listener
        // to whichever notifier is current at that moment.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the manager fields are already set before any code in the
        // superclass's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the previous current notifier so that later registrations from other objects do
        // not land on this activity's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookup hook that onViewChanged calls through the HasViews interface; findViewById
        // returns null when the current layout has no view with that id.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        networkManager = NetworkManager_.getInstance_(this);
        radioManager = RadioManager_.getInstance_(this);
        playerManager = PlayerManager_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after the layout is attached is what binds the view fields; all three
        // overloads trigger the same rebinding.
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

    public static AlarmScreenActivity_.IntentBuilder_ intent(Context context) {
        return new AlarmScreenActivity_.IntentBuilder_(context);
    }

    public static AlarmScreenActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new AlarmScreenActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The text views are assigned without a null check, so a layout missing these ids leaves
        // the fields null.
        title = ((TextView) hasViews.internalFindViewById(R.id.titleTextView));
        time = ((TextView) hasViews.internalFindViewById(R.id.timeTextView));
        radio = ((TextView) hasViews.internalFindViewById(R.id.radioTextView));
        snooze = ((Button) hasViews.internalFindViewById(R.id.snooze));
        close = ((Button) hasViews.internalFindViewById(R.id.close));
        // The buttons are wired only when present in the layout; each handler calls back into the
        // superclass method on this activity instance.
        if (snooze != null) {
            snooze.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    AlarmScreenActivity_.this.snoozeClicked();
                }

            });
        }
        if (close != null) {
            close.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    AlarmScreenActivity_.this.closeClicked();
                }

            });
        }
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<AlarmScreenActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, AlarmScreenActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), AlarmScreenActivity_.class);
            // Keeping the fragment makes startForResult deliver the result to the fragment instead
            // of its host activity, which serves only as the builder's context.
            fragmentSupport_ = fragment;
        }

        /**
         * A fragment launch sends the result back to the fragment, and an Activity context sends
         * it back to that activity. Any other context cannot receive a result, so it gets a plain
         * start with lastOptions, and requestCode is dropped.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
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
