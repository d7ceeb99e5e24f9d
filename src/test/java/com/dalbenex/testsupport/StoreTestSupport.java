package com.dalbenex.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalbenex.android_dalbenex_sdk3.DalbenexStore;
import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.SplashActivity;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.DefaultRestHeadersFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.PersistedApplicationStateFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.SiteSettingsFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.StoreTokenFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.InitializationManager;
import com.dalbenex.android_dalbenex_sdk3.networking.DalbenexApi;
import com.dalbenex.android_dalbenex_sdk3.utils.DalbenexThreadExecutor;
import com.dalbenex.standin.StandInServer;
import com.dalbenex.standin.StoreTokenMaker;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.security.GeneralSecurityException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Delayed;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Test support (not part of the app): starts the store as the program does, through
 * DalbenexStore.startStore, against the in-process stand-in server, under Robolectric.
 * <pre>
 *   Activity home = StoreTestSupport.startStore();        // server up, store started, splash passed
 *                                                        // (onboarding skipped): the home screen, resumed
 *   Activity page = StoreTestSupport.startStore("dalbenex://product?productId=...");  // a deep link's target
 *   Activity splash = StoreTestSupport.openSplash(StoreTestSupport.tokenFor("localhost:1"), null); // splash only
 *   view.performClick();
 *   StoreTestSupport.waitForIdle();                      // main looper and background work settled
 *   Activity next = StoreTestSupport.nextStartedActivity(); // the screen the app started, built and resumed
 *   StoreTestSupport.waitUntil("the cart shows 2 items", () -> ...);
 *   StoreTestSupport.visibleTexts(activity)              // what the screen shows
 *   StoreTestSupport.server().sessions()                 // the stand-in server of this JVM
 * </pre>
 * One stand-in server per test JVM, on a free port, and surefire runs every test class in a JVM of its
 * own (reuseForks=false). startStore and openSplash begin a fresh store start (resetStore); to start the
 * store again within one run (e.g. a push's deep link), call DalbenexStore.startStore yourself, then
 * nextStartedActivity and passSplash. Activities built here are closed once they finish or at resetStore.
 * RobolectricInHouseApplication provides the device's side: AndroidKeyStore, no Play services.
 */
public final class StoreTestSupport {

    /** Longest wait for the app's work, in real time. */
    public static final long TIMEOUT_MILLIS = 30_000;
    private static final long STEP_MILLIS = 10;

    private static StandInServer server;
    private static final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();

    private StoreTestSupport() {
    }

    /** The stand-in server, started on a free port at the first call of the JVM. */
    public static synchronized StandInServer server() {
        if (server == null) {
            try {
                StandInServer started = new StandInServer();
                started.start(0);
                server = started;
            } catch (IOException e) {
                throw new IllegalStateException("Cannot start the stand-in server", e);
            }
        }
        return server;
    }

    /** A store token naming the stand-in server of this JVM. */
    public static String token() {
        return tokenFor("localhost:" + server().getPort());
    }

    /** A store token naming the given host[:port], made by the stand-in's StoreTokenMaker. */
    public static String tokenFor(String host) {
        try {
            return StoreTokenMaker.token(Integer.toString(server().data().site.siteId), host,
                    StoreTokenMaker.ENVIRONMENT, StoreTokenMaker.LEAGUE, StoreTokenMaker.TEAM, StoreTokenMaker.TEMPLATE);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the store and passes the splash: the home screen, built and resumed. */
    public static Activity startStore() {
        return startStore(null);
    }

    /** Starts the store with a deep link: the link's target screen, built and resumed. */
    public static Activity startStore(String deepLink) {
        return passSplash(openSplash(token(), deepLink));
    }

    /** Starts the store with the given token (e.g. tokenFor a host) and gives back its splash, built and resumed. */
    public static Activity openSplash(String token, String deepLink) {
        resetStore();
        DalbenexStore.startStore(token, deepLink);
        return nextStartedActivity();
    }

    /**
     * Drives the splash (skipping the first-launch onboarding as a user would) until it starts the
     * next screen, and gives that screen back, built and resumed.
     */
    public static Activity passSplash(final Activity splash) {
        waitUntil("the splash starts the store's first screen", () -> {
            View skip = splash.findViewById(R.id.skip_button);
            if (skip != null && skip.isShown()) {
                skip.performClick();
            }
            return hasStartedActivity();
        }, splash);
        return nextStartedActivity();
    }

    /** Waits for the next activity the app starts, builds it with its intent and brings it to resumed. */
    public static Activity nextStartedActivity() {
        waitUntil("an activity is started", StoreTestSupport::hasStartedActivity, null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        closeFinishedActivities();
        controllers.add(controller);
        waitForIdle();
        return controller.get();
    }

    /** The controller that built the activity, to drive its lifecycle (e.g. a trip to the background). */
    public static ActivityController<? extends Activity> controllerOf(Activity activity) {
        for (ActivityController<? extends Activity> controller : controllers) {
            if (controller.get() == activity) {
                return controller;
            }
        }
        throw new IllegalArgumentException("Not built here: " + activity);
    }

    /** Runs the main looper and lets the background work run until nothing is left to do. */
    public static void waitForIdle() {
        long deadline = System.currentTimeMillis() + TIMEOUT_MILLIS;
        int quietSteps = 0;
        while (quietSteps < 3) {
            step();
            String busy = busyWork();
            quietSteps = busy == null ? quietSteps + 1 : 0;
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("Still busy after " + TIMEOUT_MILLIS + " ms: " + busy + workerStacks());
            }
        }
    }

    /** Runs the main looper and the background work until the condition holds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        waitUntil(what, condition, null);
    }

    private static void waitUntil(String what, BooleanSupplier condition, Activity shown) {
        long deadline = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("Timed out waiting until " + what
                        + (shown == null ? "" : "; the screen shows " + visibleTexts(shown)));
            }
            step();
        }
    }

    /** The texts shown on the activity's screen, in view order. */
    public static List<String> visibleTexts(Activity activity) {
        return visibleTexts(activity.getWindow().getDecorView());
    }

    /** The texts shown in the view and its children, in view order (e.g. a dialog's window). */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        return texts;
    }

    /**
     * Closes the activities built here and clears what one store start leaves for the next: the sticky
     * events, and the singletons that the app can destroy (initialisation, token, headers, settings,
     * application state, the API client). Other data managers' caches live on between tests of a class.
     */
    public static void resetStore() {
        for (ActivityController<? extends Activity> controller : controllers) {
            close(controller);
        }
        controllers.clear();
        EventBus.getDefault().removeAllStickyEvents();
        endInitializationPipeline();
        InitializationManager.destroy();
        StoreTokenFusedDataManager.destroy();
        DefaultRestHeadersFusedDataManager.destroy();
        SiteSettingsFusedDataManager.destroy();
        PersistedApplicationStateFusedDataManager.destroy();
        DalbenexApi.destroy();
    }

    /**
     * A finished pipeline's last attempt quits the Looper of the static task handler up to 100 ms
     * after the store is ready; the previous start's looper thread is ended first, so that it can't
     * quit the next start's.
     */
    private static void endInitializationPipeline() {
        try {
            Field instance = InitializationManager.class.getDeclaredField("initializationManager");
            instance.setAccessible(true);
            InitializationManager manager = (InitializationManager) instance.get(null);
            if (manager == null) {
                return;
            }
            Field looperThread = InitializationManager.class.getDeclaredField("initializationEngineLooperThread");
            looperThread.setAccessible(true);
            Thread thread = (Thread) looperThread.get(manager);
            if (thread != null && thread.isAlive()) {
                manager.stopInitializationTaskLooper();
                thread.join(TIMEOUT_MILLIS);
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    private static boolean hasStartedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
    }

    /** One step: the main looper's due work, with the clock moved on as much as real time. */
    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MILLIS));
        try {
            Thread.sleep(STEP_MILLIS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    /** What still works in the background, or null: the store's executor, AsyncTask, OkHttp calls, Picasso. */
    private static String busyWork() {
        if (!shadowOf(Looper.getMainLooper()).isIdle()) {
            return "main looper";
        }
        DalbenexThreadExecutor executor = DalbenexThreadExecutor.getInstance();
        if (executor.getActiveCount() > 0) {
            return "DalbenexThreadExecutor";
        }
        for (Runnable queued : executor.getQueue()) {
            if (((Delayed) queued).getDelay(TimeUnit.MILLISECONDS) <= 0) {
                return "DalbenexThreadExecutor queue";
            }
        }
        ThreadPoolExecutor asyncTasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        if (asyncTasks.getActiveCount() > 0 || !asyncTasks.getQueue().isEmpty()) {
            return "AsyncTask";
        }
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            String name = thread.getName();
            // OkHttp names a dispatcher thread after the call it runs; Picasso a hunter after its request.
            if (name.startsWith("OkHttp http") || (name.startsWith("Picasso-") && !name.equals("Picasso-Idle")
                    && !name.equals("Picasso-Dispatcher") && !name.equals("Picasso-Stats") && !name.equals("Picasso-refQueue"))) {
                return name;
            }
        }
        return null;
    }

    /** The stacks of the app's worker threads, to tell what a timed-out wait was stuck on. */
    private static String workerStacks() {
        StringBuilder stacks = new StringBuilder();
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            String name = thread.getKey().getName();
            if (name.startsWith("AsyncTask") || name.startsWith("OkHttp") || name.startsWith("DalbenexThreadExecutor")
                    || name.startsWith("Picasso")) {
                stacks.append("\n").append(name);
                for (StackTraceElement element : thread.getValue()) {
                    stacks.append("\n    at ").append(element);
                }
            }
        }
        return stacks.toString();
    }

    private static void closeFinishedActivities() {
        for (ActivityController<? extends Activity> controller : new ArrayList<>(controllers)) {
            if (controller.get().isFinishing()) {
                close(controller);
                controllers.remove(controller);
            }
        }
    }

    private static void close(ActivityController<? extends Activity> controller) {
        if (!controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }
}
