package hu.welvirel.onlineradioapplication;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import hu.welvirel.onlineradioapplication.activity.MainActivity_;
import hu.welvirel.onlineradioapplication.activity.SplashActivity_;

/**
 * The host's part, as a phone does it, for the start and the tests: the local server from stubs/
 * (its own process) with the radio.server setting pointing the app at it, the launcher activity
 * started with the launcher intent, and the activities and services the app starts or binds
 * followed (bound services are real: robolectric.bindRealServices).
 */
public final class AppHost {
    public static String server;
    private static final Map<String, Service> services = new HashMap<>();
    private static final Map<Class<?>, ActivityController<?>> activities = new HashMap<>();

    /**
     * Classes whose static, non-final object fields hold single instances; reset() nulls them so
     * each test builds them anew.
     */
    private static final String[] SINGLETONS = {"manager.PlayerManager_", "manager.NetworkManager", "manager.NetworkManager_",
            "manager.RadioManager_", "manager.NotificationPopupManager_", "manager.FirebaseManager_",
            "service.BillingFactory", "service.UserStatisticHelper", "service.AdFactory", "service.MyLog",
            "service.AdHuawHelper", "service.AdmobHelper", "service.CookieConsent"};

    static {
        // Makes bindService create and run the real service, whose instance bound() later reads
        // from Robolectric's records.
        System.setProperty("robolectric.bindRealServices", "true");
    }

    private AppHost() {
    }

    /**
     * A new process for each test: Robolectric gives each test a new Application, so the app's
     * single instances and the host's records of the last one are dropped.
     */
    public static void reset() throws Exception {
        // The last process's services end with it, and their players, streams and timers.
        for (Service service : services.values()) {
            // Called directly, since the host, not Robolectric's lifecycle, tracks these service
            // instances.
            service.onDestroy();
            if (service instanceof hu.welvirel.onlineradioapplication.service.BackgroundAudioService) {
                // The socket is closed as well, so a connection from the last test does not keep
                // talking to the server.
                Object socket = PlayHost.field(PlayHost.field(service, "socketIOService"), "socket");
                if (socket != null) {
                    ((io.socket.client.Socket) socket).close();
                }
            }
        }
        services.clear();
        activities.clear();
        for (String name : SINGLETONS) {
            for (Field field : Class.forName("hu.welvirel.onlineradioapplication." + name).getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Only static, non-final object fields other than String are cleared; constants
                // and primitives stay as they are.
                if (java.lang.reflect.Modifier.isStatic(modifiers) && !java.lang.reflect.Modifier.isFinal(modifiers)
                        && !field.getType().isPrimitive() && field.getType() != String.class) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // Back to false, so the flag left by the last test does not carry over.
        hu.welvirel.onlineradioapplication.activity.MainActivity.DESTROY_APP = false;
        // The last process's popup and FirebaseApp (its installation id task would answer the last one) go with it.
        Field popup = hu.welvirel.onlineradioapplication.service.DialogBoxService.class.getDeclaredField("popup");
        popup.setAccessible(true);
        // popup lives on the DialogBoxService instance, not in a static field, so it is cleared
        // through getInstance().
        popup.set(hu.welvirel.onlineradioapplication.service.DialogBoxService.getInstance(), null);
        com.google.firebase.FirebaseApp.clearInstancesForTest();
        // The manifest's content providers run before the app, as on a phone (FirebaseApp's init).
        Robolectric.setupContentProvider(com.google.firebase.provider.FirebaseInitProvider.class,
                app().getPackageName() + ".firebaseinitprovider");
    }

    /** Starts the local server once for this JVM, unless radio.server already names one. */
    public static synchronized String startServer() throws Exception {
        // A radio.server given from outside wins: no process is started and nothing about it is
        // checked.
        if (System.getProperty("radio.server") != null) {
            return server = System.getProperty("radio.server");
        }
        int port;
        // Port 0 lets the OS pick a free port, which is released here so the server can bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // The state directory and the log are named by port; serverState() finds the directory
        // again from the server URL.
        File state = new File("target/server-state-" + port);
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-Dradio.server.state=" + state.getAbsolutePath(),
                "-cp", System.getProperty("java.class.path"), "stubserver.LocalServer", String.valueOf(port))
                .redirectErrorStream(true).redirectOutput(new File("target/server-" + port + ".log")).start();
        // The server is killed when this JVM exits, since it is started only once per JVM.
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        server = "http://127.0.0.1:" + port;
        // Waits up to 30 s for the server to accept a connection, polling every 100 ms; a dead
        // process fails at once.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            try (java.net.Socket ignored = new java.net.Socket("127.0.0.1", port)) {
                break;
            } catch (java.io.IOException e) {
                if (System.currentTimeMillis() > end || !process.isAlive()) {
                    throw new IllegalStateException("local server did not start", e);
                }
                Thread.sleep(100);
            }
        }
        // Stored in the property so that later calls in this JVM reuse this server instead of
        // starting another.
        System.setProperty("radio.server", server);
        return server;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Launches the app as the launcher does and follows the splash screen into MainActivity_. */
    public static MainActivity_ launch() {
        // The manifest's launcher intent, so the splash gets the same intent a tap on the icon
        // sends.
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return launch(launcher);
    }

    public static MainActivity_ launch(Intent intent) {
        ActivityController<SplashActivity_> splash = Robolectric.buildActivity(SplashActivity_.class, intent).setup();
        // Gives the splash window focus, as a window that is shown on a phone gets it.
        splash.windowFocusChanged(true);
        // Waits up to 30 s for the splash to start MainActivity_; otherwise follow throws.
        return follow(MainActivity_.class, 30000);
    }

    /** Runs the main looper, the started services and the started activities until done holds. */
    public static boolean pumpUntil(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            // The check comes after the pump, so even with millis 0 there is always one pump
            // round.
            pump();
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                // Real sleep between rounds lets the app's background threads and the server move
                // on.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static void pump(long millis) {
        // The condition is never true, so this pumps for the full time.
        pumpUntil(() -> false, millis);
    }

    public static void pump() {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowApplication application = shadowOf(app());
        // Stops first: the app stops a running service just before it starts it again (connect).
        for (Intent intent; (intent = application.getNextStoppedService()) != null; ) {
            Service service = services.remove(intent.getComponent().getClassName());
            // A service that is still bound is only dropped from the started list and stays alive.
            if (service != null && bound(intent.getComponent()) == null) {
                service.onDestroy();
            }
        }
        for (Intent intent; (intent = application.getNextStartedService()) != null; ) {
            startService(intent);
            // Idling after each start lets the work posted by one onStartCommand run before the
            // next service starts.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // An IntentService stops itself when its work is done, and the system then ends it.
        services.values().removeIf(service -> {
            boolean done = service instanceof android.app.IntentService && shadowOf(service).isStoppedBySelf();
            if (done) {
                service.onDestroy();
            }
            return done;
        });
        // Refreshed after every pump; getRunningServices then lists only the started services, not
        // those that are only bound.
        runningServices();
    }

    /** The service the system runs for this class now, started or bound. */
    @SuppressWarnings("unchecked")
    public static <T extends Service> T service(Class<T> type) {
        Service service = services.get(type.getName());
        // The started instance comes first; a service that is only bound is found through
        // Robolectric's records.
        return (T) (service != null ? service : bound(new ComponentName(app(), type)));
    }

    private static void startService(Intent intent) {
        String name = intent.getComponent().getClassName();
        Service service = services.get(name);
        // A start reuses a bound instance; a new service is built and created only when there is
        // neither.
        if (service == null) {
            service = bound(intent.getComponent());
        }
        try {
            if (service == null) {
                service = (Service) Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent)
                        .create().get();
            }
            services.put(name, service);
            // Flags are always 0 and startId always 1, whichever start this is.
            service.onStartCommand(intent, 0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The instance Robolectric's real bound services created for this component, if any. */
    static Service bound(ComponentName component) {
        try {
            Object instrumentation = shadowOf(androidx.test.platform.app.InstrumentationRegistry.getInstrumentation());
            // Reads Robolectric's private fields; if a field is missing, field() throws
            // IllegalStateException and this reports no bound service.
            Object real = PlayHost.field(instrumentation, "realBoundServices");
            Map<?, ?> records = (Map<?, ?>) PlayHost.field(real, "records");
            Object record = records.get(component);
            return record == null ? null : (Service) PlayHost.field(record, "service");
        } catch (IllegalStateException e) {
            return null;
        }
    }

    /** What ActivityManager.getRunningServices reports: the services the host runs now. */
    private static void runningServices() {
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        // Only class names are kept, so each entry pairs this app's package with that class.
        for (String name : services.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app().getPackageName(), name);
            running.add(info);
        }
        ShadowActivityManager manager = shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE));
        manager.setServices(running);
    }

    /** Waits for the app to start an activity of this class and creates it with that intent. */
    public static <T extends Activity> T follow(Class<T> type, long millis) {
        ShadowApplication application = shadowOf(app());
        Intent[] found = new Intent[1];
        pumpUntil(() -> {
            for (Intent intent; (intent = application.getNextStartedActivity()) != null; ) {
                // Intents for other activities are taken off the queue while waiting and are lost.
                if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        }, millis);
        // A timeout shows up as no intent found; the pumpUntil result itself is not used.
        if (found[0] == null) {
            throw new AssertionError("the app did not start " + type.getSimpleName());
        }
        // Kept in activities, so runUntil draws this window in its later rounds.
        ActivityController<T> controller = Robolectric.buildActivity(type, found[0]).setup();
        activities.put(type, controller);
        pump();
        return controller.get();
    }

    /** The texts of the visible views, top to bottom. */
    public static List<String> visibleTexts(View root) {
        List<TextView> views = new ArrayList<>();
        collect(root, views);
        // Sorted by screen y only; List.sort is stable, so views on one line keep their tree
        // order.
        views.sort((a, b) -> Integer.compare(top(a), top(b)));
        List<String> texts = new ArrayList<>();
        for (TextView view : views) {
            texts.add(view.getText().toString());
        }
        return texts;
    }

    private static int top(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[1];
    }

    private static void collect(View view, List<TextView> out) {
        // A view that is not shown hides its whole subtree, so the walk stops here.
        if (!view.isShown()) {
            return;
        }
        // TextViews with no text, EditTexts included, are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The local server's state file (users, votes, messages) as text. */
    public static String serverState() throws java.io.IOException {
        return new String(java.nio.file.Files.readAllBytes(new File("target/server-state-" + server.replaceFirst(".*:", ""), "state.json").toPath()));
    }

    /** Runs the app in device time only, 100 ms a step (delayed handlers, animations), drawing the activity's frames, until done holds. */
    public static boolean settleUntil(Activity activity, BooleanSupplier done, long millis) {
        // Device time moves 100 ms per step whatever the real time; millis 2000 gives at most 20
        // steps.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            pump();
            // Drawing onto a Canvas with no bitmap still runs the draw pass that advances view
            // animations.
            activity.getWindow().getDecorView().draw(new android.graphics.Canvas());
            if (done.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /**
     * As pumpUntil, with the device clock moving on as real time does and the activities' windows
     * drawn, so delayed posts, animations (the panel's slide) and the player's playback thread
     * (which reads SystemClock) go on as on a phone.
     */
    public static boolean runUntil(BooleanSupplier done, long millis) {
        return pumpUntil(() -> {
            // 20 ms of device time per round, about the same as pumpUntil's real 20 ms sleep.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            for (ActivityController<?> controller : activities.values()) {
                // Finishing activities are no longer drawn.
                if (!controller.get().isFinishing()) {
                    controller.get().getWindow().getDecorView().draw(new android.graphics.Canvas());
                }
            }
            return done.getAsBoolean();
        }, millis);
    }

    /** Every instance the host runs for this class: Robolectric makes one for a start and another for a bind. */
    public static List<Service> services(Class<? extends Service> type) {
        List<Service> all = new ArrayList<>();
        Service started = services.get(type.getName());
        Service bound = bound(new ComponentName(app(), type));
        if (started != null) {
            all.add(started);
        }
        // An instance that is both started and bound is listed only once.
        if (bound != null && bound != started) {
            all.add(bound);
        }
        return all;
    }
}
