/*
 * Extends SongListFragment to supply its managers and its view through AndroidAnnotations.
 * onCreate registers this fragment with its own notifier and fetches the RadioManager_,
 * FirebaseManager_ and NetworkManager_ instances. After the view is created, the notifier calls
 * onViewChanged, which looks up the RecyclerView and runs init. onDestroyView drops the view
 * references, so pending song callbacks see a null recyclerView.
 */
package hu.welvirel.onlineradioapplication.activity.fragment.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.manager.FirebaseManager_;
import hu.welvirel.onlineradioapplication.manager.NetworkManager_;
import hu.welvirel.onlineradioapplication.manager.RadioManager_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SongListFragment_
        extends SongListFragment
        implements HasViews, OnViewChangedListener {

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier while init_ runs, so the registration there lands on
        // it, then puts the previous notifier back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null when no view exists, that is before onCreateView or after onDestroyView.
        return (contentView_ == null) ? null : ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the superclass takes precedence; otherwise fragment_song_list is inflated
        // without attaching it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_song_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // SongListFragment's callbacks test recyclerView for null to ignore responses that arrive
        // after this point.
        recyclerView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        radioManager = RadioManager_.getInstance_(getActivity());
        firebaseManager = FirebaseManager_.getInstance_(getActivity());
        networkManager = NetworkManager_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SongListFragment_.FragmentBuilder_ builder() {
        return new SongListFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // recyclerView must be assigned before init, because initList configures it right away.
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.songListR));
        init();
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<SongListFragment_.FragmentBuilder_, SongListFragment> {

        /**
         * Returns this subclass carrying the arguments collected by the builder.
         */
        @Override
        public SongListFragment build() {
            SongListFragment_ fragment_ = new SongListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
