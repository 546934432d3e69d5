package hu.welvirel.onlineradioapplication.activity.fragment.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.manager.FirebaseManager_;
import hu.welvirel.onlineradioapplication.manager.NetworkManager_;
import hu.welvirel.onlineradioapplication.manager.PlayerManager_;
import hu.welvirel.onlineradioapplication.manager.RadioManager_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * NowPlayingFragment with ViewById annotations and callbacks
 */
public final class NowPlayingFragment_ extends NowPlayingFragment implements HasViews, OnViewChangedListener {
	/**
	 * This notifier collects the view-changed listeners registered during onCreate.
	 */
	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
	private View contentView_;

	/**
	 * Lifecycle callback
	 *
	 * @param savedInstanceState saved instance handler
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The notifier is swapped in around init_ so that registerOnViewChangedListener attaches
		// to this fragment's notifier. The previous notifier is restored afterwards so other
		// components are unaffected.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	/**
	 * UI Helper function, finds a view in the content view
	 *
	 * @param id the id of the element
	 * @return the typed view, or null if there is no content view
	 */
	@SuppressWarnings({"unchecked"})
    public <T extends View> T internalFindViewById(int id) {
		// Returns null before onCreateView and after onDestroyView.
		return (contentView_ == null ? null : (T) contentView_.findViewById(id));
	}

	/**
	 * Inflates the view
	 *
	 * @param container The parent view
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		// Falls back to inflating fragment_now_playing only when the superclass supplies no view.
		if (contentView_ == null) contentView_ = inflater.inflate(R.layout.fragment_now_playing, container, false);
		return contentView_;
	}

	/**
	 * Destroys the view
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cleared so that internalFindViewById returns null after the view is destroyed.
		contentView_ = null;
	}

	/**
	 * Initialise fields
	 *
	 * @param savedInstanceState saved instance handler
	 */
	private void init_(Bundle savedInstanceState) {
		// The managers are assigned before super.onCreate, so the parent's onCreate can already
		// use them.
		radioManager = RadioManager_.getInstance_(getActivity());
		firebaseManager = FirebaseManager_.getInstance_(getActivity());
		playerManager = PlayerManager_.getInstance_(getActivity());
		networkManager = NetworkManager_.getInstance_(getActivity());
		OnViewChangedNotifier.registerOnViewChangedListener(this);
	}

	/**
	 * Lifecycle callback Calls when view setup complete
	 *
	 * @param view               the inflated view
	 * @param savedInstanceState saved instance handler
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// This runs after super.onViewCreated, which is what triggers onViewChanged and therefore
		// init().
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	public static FragmentBuilder_ builder() {
		return new FragmentBuilder_();
	}

	/**
	 * Calls when any view changed in the view, calls the initialiser functions
	 *
	 * @param hasViews the data source
	 */
	public void onViewChanged(HasViews hasViews) {
		init();
	}

	public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, NowPlayingFragment> {

		/**
		 * Creates a new fragment from the builder
		 */
		@Override
		public NowPlayingFragment build() {
			// The builder always creates the subclass so that the injection and callbacks above
			// take effect.
			NowPlayingFragment_ fragment_ = new NowPlayingFragment_();
			fragment_.setArguments(args);
			return fragment_;
		}
	}
}
