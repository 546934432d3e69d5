/*
 * Lazily creates one FirebaseManager per process, bound to the application context. It sets that
 * context and then runs init. During construction the view-change notifier is swapped for null and
 * restored afterwards.
 */
package hu.welvirel.onlineradioapplication.manager;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FirebaseManager_
        extends FirebaseManager {
  private Context context_;
  private static FirebaseManager_ instance_;

  private FirebaseManager_(Context context) {
    context_ = context;
  }

  public static FirebaseManager_ getInstance_(Context context) {
    // Only the first call creates the instance. Later calls return the same object, whatever
    // context they pass.
    if (instance_ == null) {
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
      instance_ = new FirebaseManager_(context.getApplicationContext());
      instance_.init_();
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }
    return instance_;
  }

  private void init_() {
    this.context = context_;
    init();
  }
}
