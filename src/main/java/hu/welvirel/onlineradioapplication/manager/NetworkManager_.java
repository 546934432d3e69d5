/*
 * Replaces NetworkManager's instance with one that carries the application context, and turns each
 * overridden request into a background task. getInstance_ builds it on first use, copies the
 * context into the base class through init_, and afterwards returns the same object. Every
 * override captures its arguments, queues a BackgroundExecutor task with no delay and returns at
 * once; the task calls the NetworkManager implementation, and any Throwable is handed to the
 * default uncaught-exception handler instead of being lost in the executor. Methods not overridden
 * here are not moved off the caller's thread by this class.
 */
package hu.welvirel.onlineradioapplication.manager;

import android.content.Context;

import hu.welvirel.onlineradioapplication.model.AuthBody;
import hu.welvirel.onlineradioapplication.model.LyricsResponse;
import hu.welvirel.onlineradioapplication.model.NotificationPopup;
import hu.welvirel.onlineradioapplication.model.PodcastDetails;
import hu.welvirel.onlineradioapplication.model.RadioProgram;
import hu.welvirel.onlineradioapplication.model.RadioStation;
import hu.welvirel.onlineradioapplication.model.ShazamData;
import hu.welvirel.onlineradioapplication.model.SongDetails;
import hu.welvirel.onlineradioapplication.model.StreamServer;
import hu.welvirel.onlineradioapplication.model.SubInfo;
import hu.welvirel.onlineradioapplication.model.UserResponse;
import hu.welvirel.onlineradioapplication.model.WebcamData;
import hu.welvirel.onlineradioapplication.util.Callback;
import hu.welvirel.onlineradioapplication.util.Callback2;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * The single NetworkManager, kept in NetworkManager.instance so getInstance() returns it too. Each
 * blocking request runs on a background thread and hands its result to the callback there; the
 * callers move to the UI thread themselves.
 */
public final class NetworkManager_ extends NetworkManager {
    /**
     * Held only until init_ copies it into the base class.
     */
    private Context context_;

    /**
     * Private: instances come only from getInstance_.
     */
    private NetworkManager_(Context context) {
        context_ = context;
    }

    /**
     * Returns the existing object when it is already this subclass, so callers with any context
     * share one instance and init runs once.
     */
    public static NetworkManager_ getInstance_(Context context) {
        // A plain instance made earlier by getInstance() has no context, so it is replaced.
        if (!(instance instanceof NetworkManager_)) {
            // No notifier is current while the bean initialises, so nothing it does registers with
            // an activity's notifier; the previous one is restored afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is kept, so the singleton does not hold on to the activity
            // or service that first asked for it.
            NetworkManager_ networkManager = new NetworkManager_(context.getApplicationContext());
            // Published before init_, so the instance is already in place while init runs.
            instance = networkManager;
            networkManager.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return (NetworkManager_) instance;
    }

    /**
     * context must be set before init, which opens the preferences and loads the dictionary.
     */
    private void init_() {
        context = context_;
        init();
    }

    @Override
    public void getRadioStations(final Callback2<List<RadioStation>, List<NotificationPopup>> callback, final Boolean fromCache) {
        // The arguments are final so the anonymous task can capture them; an empty serial means
        // the task is not queued behind others, so several requests can run in parallel and their
        // callbacks arrive in any order.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    // NetworkManager_.super reaches the base implementation; a plain call would
                    // re-enter this override and queue tasks endlessly.
                    NetworkManager_.super.getRadioStations(callback, fromCache);
                } catch (final Throwable e) {
                    // Reported on the worker thread as if uncaught, rather than dropped by the
                    // executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void songs(final RadioStation station, final StreamServer streamServer, final Date date, final String rs_id, final Callback<List<SongDetails>> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    // All five arguments are passed unchanged; any handling of null date or rs_id
                    // is the base method's.
                    NetworkManager_.super.songs(station, streamServer, date, rs_id, callback);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void getPodcasts(final RadioStation station, final Date date, final String pro_id, final Callback<List<PodcastDetails>> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    NetworkManager_.super.getPodcasts(station, date, pro_id, callback);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void getWebcam(final RadioStation station, final Callback<WebcamData> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    NetworkManager_.super.getWebcam(station, callback);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void getLyrics(final String rsid, final Callback<LyricsResponse> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    NetworkManager_.super.getLyrics(rsid, callback);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void getShazam(final RadioStation station, final StreamServer server, final Callback<ShazamData> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    NetworkManager_.super.getShazam(station, server, callback);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void getNowPlaying(final Callback<Map<String, Map<String, Object>>> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    NetworkManager_.super.getNowPlaying(callback);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void getPrograms(final RadioStation station, final Date date, final Callback<List<RadioProgram>> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    NetworkManager_.super.getPrograms(station, date, callback);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void sendEmail(final String subject, final Callback<Boolean> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    NetworkManager_.super.sendEmail(subject, callback);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void authenticate(final AuthBody authBody, final Callback<UserResponse> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    NetworkManager_.super.authenticate(authBody, callback);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void voteSong(final String rsid, final boolean vote, final String name, final Callback<Boolean> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    NetworkManager_.super.voteSong(rsid, vote, name, callback);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * The two syncSettings overloads differ in the last argument: this one reports through a
     * callback, the next takes a rid and returns nothing to the caller.
     */
    @Override
    public void syncSettings(final String deviceId, final SubInfo subInfo, final Callback<UserResponse> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    NetworkManager_.super.syncSettings(deviceId, subInfo, callback);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void syncSettings(final String deviceId, final SubInfo subInfo, final String rid) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    NetworkManager_.super.syncSettings(deviceId, subInfo, rid);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void saveSetting(final Map<String, String> settings, final Callback<Boolean> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    NetworkManager_.super.saveSetting(settings, callback);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void loadDataFromNetwork(final Callback<Boolean> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    NetworkManager_.super.loadDataFromNetwork(callback);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
