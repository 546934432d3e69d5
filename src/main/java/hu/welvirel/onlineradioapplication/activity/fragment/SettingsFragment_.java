/*
 * Adds the AndroidAnnotations wiring to SettingsFragment, following the same lifecycle as the
 * player fragment on a smaller scale. In onCreate, the fragment's own notifier is current while
 * init_ registers the fragment and fetches the network and Firebase managers. onCreateView keeps
 * the parent's view, or inflates fragment_settings when the parent returns none. onViewCreated
 * then fires onViewChanged, which binds five clickable views to the parent's handlers and calls
 * init(). No view fields are kept, so onDestroyView clears only the root.
 */
package hu.welvirel.onlineradioapplication.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.manager.FirebaseManager_;
import hu.welvirel.onlineradioapplication.manager.NetworkManager_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingsFragment_
        extends SettingsFragment
        implements HasViews, OnViewChangedListener
{

    /**
     * Receives this fragment's registration in init_ and is fired from onViewCreated each time a
     * view is created.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap ensures that registerOnViewChangedListener in init_ targets this fragment's
        // notifier. The previous notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null outside the view's lifetime, so onViewChanged then finds nothing and binds no
        // listener.
        return (contentView_ == null)?null:((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view is used if it returns one. Otherwise the layout is inflated without
        // attaching it, because the framework adds it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_settings, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the root needs clearing here, because the clickable views are held in locals inside
        // onViewChanged, not in fields.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Must run while this fragment's notifier is current, which is why it is called only from
        // onCreate.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        networkManager = NetworkManager_.getInstance_(getActivity());
        firebaseManager = FirebaseManager_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any of these may be null when the layout lacks that id. The matching action is then left
        // unbound.
        View view_order_radios = hasViews.internalFindViewById(R.id.order_radios);
        View view_settings_contact = hasViews.internalFindViewById(R.id.settings_contact);
        View view_settings_traffic = hasViews.internalFindViewById(R.id.settings_traffic);
        View view_subscribe_button = hasViews.internalFindViewById(R.id.subscribe_button);
        View view_login_button = hasViews.internalFindViewById(R.id.login_button);
        if (view_order_radios!= null) {
            view_order_radios.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.onOrderRadiosClicked();
                }

            }
            );
        }
        if (view_settings_contact!= null) {
            view_settings_contact.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.settingsContactClicked();
                }

            }
            );
        }
        if (view_settings_traffic!= null) {
            view_settings_traffic.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.settingsTrafficClicked();
                }

            }
            );
        }
        if (view_subscribe_button!= null) {
            view_subscribe_button.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.onSubscribeClicked();
                }

            }
            );
        }
        if (view_login_button!= null) {
            view_login_button.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // The login view is routed to signInToApp, while the other four views call
                    // handlers with matching names.
                    SettingsFragment_.this.signInToApp();
                }

            }
            );
        }
        // Called after every listener is attached, and again on each view recreation, since
        // notifyViewChanged runs in every onViewCreated.
        init();
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, SettingsFragment> {


        @Override
        public SettingsFragment build() {
            // Creates the wiring subclass so that init_ and onViewChanged run, and attaches the
            // builder's collected args before returning the fragment.
            SettingsFragment_ fragment_ = new SettingsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
