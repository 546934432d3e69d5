package hu.welvirel.onlineradioapplication.activity.fragment.player;

import android.app.Fragment;

/**
 * Parent Fragment class for the player fragments
 */
public abstract class PlayerBaseFragment extends Fragment {
    /**
     * This does nothing by default. Subclasses override it to refresh their own views.
     */
    public void updateViews() {
        // overridden by child classes
    }
}
