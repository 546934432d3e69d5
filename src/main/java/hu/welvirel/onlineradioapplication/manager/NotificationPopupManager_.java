/*
 * Lazily creates one NotificationPopupManager per process with the application context. It wires
 * in the RadioManager and NetworkManager singletons and the context, and then runs init. The
 * view-change notifier is set to null while this runs and restored afterwards.
 */
package hu.welvirel.onlineradioapplication.manager;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NotificationPopupManager_
        extends NotificationPopupManager {
  private Context context_;
  private static NotificationPopupManager_ instance_;

  private NotificationPopupManager_(Context context) {
    context_ = context;
  }

  public static NotificationPopupManager_ getInstance_(Context context) {
    if (instance_ == null) {
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
      instance_ = new NotificationPopupManager_(context.getApplicationContext());
      instance_.init_();
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }
    return instance_;
  }

  private void init_() {
    radioManager = RadioManager_.getInstance_(context_);
    networkManager = NetworkManager_.getInstance_(context_);
    this.context = context_;
    // getInstance_ always passes the application context, which is not an Activity, so activity
    // stays unset and the warning is logged. Callers must call setActivity before showing any
    // dialog.
    if (context_ instanceof Activity) {
      activity = ((Activity) context_);
    } else {
      Log.w("NotificationPopupManage", (("Due to Context class " +
          context_.getClass().getSimpleName()) +
          ", the @RootContext Activity won't be populated"));
    }
    // Runs last, because init reads the context set above.
    init();
  }
}
