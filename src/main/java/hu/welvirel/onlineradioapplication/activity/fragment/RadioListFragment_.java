/*
 * Subclass of RadioListFragment that injects its five managers, attaches click handlers to the
 * header and order controls, and then calls init. In onCreate it swaps in its own notifier around
 * init_ so the fragment registers as a listener. onViewCreated then fires onViewChanged, which
 * looks up each control by id in contentView_. Controls missing from the layout simply get no
 * handler. The save tick and the discard control both call onOrderStateSubmit with the clicked
 * view, so that method must tell them apart by the view it receives. Instances come from
 * builder().
 */
package hu.welvirel.onlineradioapplication.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.manager.FirebaseManager_;
import hu.welvirel.onlineradioapplication.manager.NetworkManager_;
import hu.welvirel.onlineradioapplication.manager.NotificationPopupManager_;
import hu.welvirel.onlineradioapplication.manager.PlayerManager_;
import hu.welvirel.onlineradioapplication.manager.RadioManager_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressWarnings({ "unchecked", "deprecation" })
public final class RadioListFragment_
    extends RadioListFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView or after onDestroyView, which the null checks in
        // onViewChanged absorb.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Falls back to fragment_radio_list when the superclass creates no view.
            contentView_ = inflater.inflate(R.layout.fragment_radio_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the reference stops lookups from reaching a destroyed view.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Registering before the managers are assigned is harmless, because onViewChanged fires
        // later from onViewCreated, once every field is set.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        networkManager = NetworkManager_.getInstance_(getActivity());
        radioManager = RadioManager_.getInstance_(getActivity());
        notificationPopupManager = NotificationPopupManager_.getInstance_(getActivity());
        firebaseManager = FirebaseManager_.getInstance_(getActivity());
        playerManager = PlayerManager_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after RadioListFragment.onViewCreated has finished, so its setup is done before the
        // handlers and init.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static RadioListFragment_.FragmentBuilder_ builder() {
        return new RadioListFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Lookups read contentView_, so they resolve only once onCreateView has stored the view.
        View logoImage = hasViews.internalFindViewById(R.id.logoImage);
        View manualOrderButton = hasViews.internalFindViewById(R.id.manual_order_button);
        View orderSaveTick = hasViews.internalFindViewById(R.id.order_save_tick);
        View orderDiscard = hasViews.internalFindViewById(R.id.order_discard);
        View liked = hasViews.internalFindViewById(R.id.liked);
        View voiceSearch = hasViews.internalFindViewById(R.id.voiceSearch);
        View search = hasViews.internalFindViewById(R.id.search);
        View closeBar = hasViews.internalFindViewById(R.id.closeBar);
        if (logoImage!= null) {
            logoImage.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RadioListFragment_.this.logoClicked();
                }

            }
            );
        }
        if (manualOrderButton!= null) {
            manualOrderButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RadioListFragment_.this.manualOrderClicked();
                }

            }
            );
        }
        if (orderSaveTick!= null) {
            orderSaveTick.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // Passes the tick view so onOrderStateSubmit can tell a save from a discard.
                    RadioListFragment_.this.onOrderStateSubmit(view);
                }

            }
            );
        }
        if (orderDiscard!= null) {
            orderDiscard.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // Same handler as the tick; only the view argument differs.
                    RadioListFragment_.this.onOrderStateSubmit(view);
                }

            }
            );
        }
        if (liked!= null) {
            liked.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RadioListFragment_.this.likedPressed();
                }

            }
            );
        }
        if (voiceSearch!= null) {
            voiceSearch.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RadioListFragment_.this.voicePressed();
                }

            }
            );
        }
        if (search!= null) {
            search.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RadioListFragment_.this.searchPressed();
                }

            }
            );
        }
        if (closeBar!= null) {
            closeBar.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RadioListFragment_.this.closePressed();
                }

            }
            );
        }
        // init runs last, after every available control has its handler.
        init();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<RadioListFragment_.FragmentBuilder_, RadioListFragment>
    {


        @Override
        public RadioListFragment build() {
            // Always builds this subclass so the injection and click wiring take effect; the
            // builder's arguments are attached to it.
            RadioListFragment_ fragment_ = new RadioListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }
}
