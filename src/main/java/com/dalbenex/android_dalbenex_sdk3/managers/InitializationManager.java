package com.dalbenex.android_dalbenex_sdk3.managers;

import android.os.Handler;
import android.os.Looper;

import com.dalbenex.android_dalbenex_sdk3.FanLog;
import com.dalbenex.android_dalbenex_sdk3.DalbenexStore;
import com.dalbenex.android_dalbenex_sdk3.dataModel.DalbenexPersistentData;
import com.dalbenex.android_dalbenex_sdk3.initializationTasks.DeviceInformationInitializationTask;
import com.dalbenex.android_dalbenex_sdk3.initializationTasks.DeviceLocaleInitializationTask;
import com.dalbenex.android_dalbenex_sdk3.initializationTasks.FireBaseInitializationTask;
import com.dalbenex.android_dalbenex_sdk3.initializationTasks.GetGlobalSliverBannerInitializationTask;
import com.dalbenex.android_dalbenex_sdk3.initializationTasks.GetInterstitialModalInitializationTask;
import com.dalbenex.android_dalbenex_sdk3.initializationTasks.GetLeaguesAndTeamsInitializationTask;
import com.dalbenex.android_dalbenex_sdk3.initializationTasks.GetLogoBitmapInitializationTask;
import com.dalbenex.android_dalbenex_sdk3.initializationTasks.GetStatesAndCountriesInitializationTask;
import com.dalbenex.android_dalbenex_sdk3.initializationTasks.InitializationTask;
import com.dalbenex.android_dalbenex_sdk3.initializationTasks.LoyaltyInitializationTask;
import com.dalbenex.android_dalbenex_sdk3.initializationTasks.MigrateLegacyDataInitializationTask;
import com.dalbenex.android_dalbenex_sdk3.initializationTasks.SiteIdInitializationTask;
import com.dalbenex.android_dalbenex_sdk3.initializationTasks.SiteModeHeaderInitializationTask;
import com.dalbenex.android_dalbenex_sdk3.initializationTasks.SiteSettingsInitializationTask;
import com.dalbenex.android_dalbenex_sdk3.initializationTasks.SortOrdersInitializationTask;
import com.dalbenex.android_dalbenex_sdk3.initializationTasks.StartStoreTrackingInitializationTask;
import com.dalbenex.android_dalbenex_sdk3.initializationTasks.StoreInitializedWatcherTask;
import com.dalbenex.android_dalbenex_sdk3.initializationTasks.UniqueDeviceIdAndBCookieInitializationTask;
import com.dalbenex.android_dalbenex_sdk3.initializationTasks.UrbanAirshipInitializationTask;
import com.dalbenex.android_dalbenex_sdk3.initializationTasks.UserCurrencyInitializationTask;
import com.dalbenex.android_dalbenex_sdk3.initializationTasks.WebVisitorIdInitializationTask;
import com.dalbenex.android_dalbenex_sdk3.initializationTasks.getSessionInitializationTask;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.DefaultRestHeadersFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.StoreTokenFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.featureflags.FeatureFlagDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.featureflags.FirebaseRemoteFeatureFlagManager;
import com.dalbenex.android_dalbenex_sdk3.utils.ConfigUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Handles initialization of DalbenexEcomm before the consuming application should use sdk methods
 */
public class InitializationManager {
    /**
     * Not the Handler-based log tag of the looper thread; this class's messages are logged under
     * this tag.
     */
    public static final String TAG = "InitializationManager";
    private LooperThread initializationEngineLooperThread;
    private static InitializationManager initializationManager;

    /**
     * Handler of the Looper prepared on the current LooperThread, on which the initialization
     * tasks are posted.
     * Note that we may have multiple Handlers posting events to it, when, for example,
     * retryInitialization() is called.
     */
    private static Handler taskHandler;

    /**
     * Runs once per singleton instance. After destroy(), the next getInstance() builds a new
     * instance and runs this init again.
     */
    private InitializationManager() {
        DalbenexPersistentData.init(DalbenexContextManager.getApplicationContext());
    }

    public static synchronized InitializationManager getInstance() {
        if (initializationManager == null) {
            initializationManager = new InitializationManager();
        }
        return initializationManager;
    }


    /**
     * Sets up the store token and start deeplink, then starts the initialization pipeline.
     *
     * @param storeBuildingToken the Store Building Token
     * @param deeplinkUrl        the store Start deeplink url
     */
    public void startStoreInitializationPipeline(String storeBuildingToken, String deeplinkUrl){
        // Marks the store as in use before any setup, then stores the token and start deeplink so
        // the pipeline can read them.
        DalbenexStore.setShutdownType(DalbenexStore.ShutDownReason.STORE_IN_USE);
        StoreTokenFusedDataManager.getInstance().parseAndSetTokenIfValid(storeBuildingToken);
        DeeplinkManager.getInstance().setStoreStartDeeplink(deeplinkUrl);
        getInstance().start();
    }

    /**
     * Kick off the active initialization pipeline
     */
    public void start() {
        // The thread reference is set only here and in retryInitialization(). So start() runs the
        // pipeline at most once per instance, even after it has finished; retryInitialization() is
        // the way to run it again.
        if (initializationEngineLooperThread != null) {
            FanLog.e(TAG,
                    "Attempted to start an initialization task looper when one was already active. Disregarding");
            return;
        }
        initializationEngineLooperThread = new LooperThread();
        initializationEngineLooperThread.start();
    }

    /**
     * Owns the Looper the initialization tasks run on. Each task is driven by an
     * InitializationTaskAttempt that re-posts itself until the task completes or fails.
     */
    private static class LooperThread extends Thread {
        /**
         * Time for the looper thread to leave between every task running thread
         */
        final static int DELAY_MILLIS = 100;

        /**
         * Task that when it completes, indicates that the entire sdk is initialized
         */
        private InitializationTask isStoreInitializedWatcherTask;
        /**
         * time in nanoTime of when the looper thread started, and its initialization tasks.
         */
        private long initializationStartTime;

        /**
         * Handler of this thread's own Looper, set in run().
         */
        private Handler threadHandler;
        private boolean quitRequested;

        /**
         * Nothing is prepared here. The Looper and Handler must be created inside run(), on the
         * new thread.
         */
        LooperThread(){

        }

        /**
         * return whether the store has been properly initialized or not
         * @return true if the store is ready to be used, false otherwise
         */
        boolean isStoreInitialized() {
            // False until the task lists are built after the feature flags arrive. It stays false
            // until the watcher task reports COMPLETE. A fresh thread from retryInitialization()
            // starts false again, even if an earlier run had finished.
            return isStoreInitializedWatcherTask != null &&
                    isStoreInitializedWatcherTask.getStatus() == InitializationTask.Status.COMPLETE;
        }

        /**
         * Waits for the feature flag values to be fetched, then picks the web view or the full
         * task list depending on the feature flags and posts those tasks to the handler.
         */
        private void postInitializationEventsWhenFeatureFlagsAreReady() {
            FirebaseRemoteFeatureFlagManager.getInstance().addOnCompleteTask(new FeatureFlagInHouseLink.OnFeatureFlagValuesFetchedListener() {
                @Override
                public void onFeatureFlagsFetched() {
                    // The web view list is a reduced set of four tasks. The full list is used
                    // unless the app-as-web-view flag is on.
                    List<InitializationTask> tasks = !new FeatureFlagDataManager().appAsWebView() ? getInitializationTasks() : initializeTaskListWebView();
                    // Timing starts here, not when the thread starts, so the logged duration
                    // leaves out the wait for feature flags. For example, a start of 1,000,000,000
                    // ns and completion at 1,250,000,000 ns logs 250 ms.
                    initializationStartTime = System.nanoTime();
                    postInitialTasks(tasks);
                }

                private List<InitializationTask> getInitializationTasks() {
                    return initializeTaskList();
                }
            });
        }

        /**
         * Post the initial initialization tasks to the handler
         *
         * @param tasks the list of initial tasks
         */
        private void postInitialTasks(List<InitializationTask> tasks) {
            // Register each task to start off a thread. If the task has already started when
            // it is executed by the current tread, it won't be restarted
            for (InitializationTask task : tasks) {
                // Tasks are posted in list order, so the watcher task, added last, is posted after
                // all the others.
                FanLog.i(TAG, "Starting task: " + task.getTaskName());
                threadHandler.post(new InitializationTaskAttempt(this, task, threadHandler));
            }
        }

        @Override
        public void run() {
            // Must come before new Handler(). The no-argument Handler binds to the calling
            // thread's Looper and fails if none is prepared.
            Looper.prepare();
            synchronized (this) {
                if (quitRequested) {
                    return;
                }
                threadHandler = new Handler();
                taskHandler = threadHandler;
            }

            // Only registers a listener, so Looper.loop() is reached straight away. The tasks
            // reach this Looper later, through threadHandler.
            postInitializationEventsWhenFeatureFlagsAreReady();

            // Blocks until this Looper is quit. On quit, the thread ends.
            Looper.loop();
        }

        synchronized void quitLooper() {
            quitRequested = true;
            if (threadHandler != null) {
                threadHandler.getLooper().quitSafely();
            }
        }


        /**
         * Initializes and returns a list of initialization tasks paired with dependencies needed to complete DalbenexEcomm client startup
         *
         * @return a list of all the tasks
         */
        private List<InitializationTask> initializeTaskListWebView(){
            List<InitializationTask> tasks = new ArrayList<>();

            //Create all tasks

            InitializationTask siteIdInitializationTask = new SiteIdInitializationTask();

            InitializationTask uniqueDeviceIdAndBCookieInitializationTask = new UniqueDeviceIdAndBCookieInitializationTask();

            InitializationTask webVisitorIdTask = new WebVisitorIdInitializationTask();

            // The watcher gets the same list that the tasks are added to below, and it is itself
            // the last entry.
            isStoreInitializedWatcherTask = new StoreInitializedWatcherTask(tasks);

            tasks.add(uniqueDeviceIdAndBCookieInitializationTask);
            tasks.add(siteIdInitializationTask);
            tasks.add(webVisitorIdTask);
            tasks.add(isStoreInitializedWatcherTask);


            return tasks;
        }
        private List<InitializationTask> initializeTaskList() {
            List<InitializationTask> tasks = new ArrayList<>();

            //Create all tasks

            InitializationTask siteIdInitializationTask = new SiteIdInitializationTask();
            InitializationTask siteModeInitializationTask = new SiteModeHeaderInitializationTask();
            InitializationTask deviceLocaleInitializationTask = new DeviceLocaleInitializationTask();
            InitializationTask deviceInformationInitializationTask = new DeviceInformationInitializationTask();
            InitializationTask userCurrencyInitializationTask = new UserCurrencyInitializationTask();
            InitializationTask uniqueDeviceIdAndBCookieInitializationTask = new UniqueDeviceIdAndBCookieInitializationTask();
            InitializationTask siteSettingsInitializationTask = new SiteSettingsInitializationTask();
            InitializationTask getSessionInitializationTask = new getSessionInitializationTask();
            InitializationTask sortOrdersInitializationTask = new SortOrdersInitializationTask();
            InitializationTask getLogoBitmapInitializationTask = new GetLogoBitmapInitializationTask();
            InitializationTask getStatesAndCountriesTask = new GetStatesAndCountriesInitializationTask();
            InitializationTask getLeaguesAndTeamsTask = new GetLeaguesAndTeamsInitializationTask();
            InitializationTask loyaltyInitializationTask = new LoyaltyInitializationTask();
            InitializationTask migrateLegacyDataTask = new MigrateLegacyDataInitializationTask();
            InitializationTask startStoreTrackingTask = new StartStoreTrackingInitializationTask();
            InitializationTask firebaseInitializationTask = new FireBaseInitializationTask();
            InitializationTask getGlobalSliverBannerInitializationTask = new GetGlobalSliverBannerInitializationTask();
            InitializationTask getInterstitialModalInitializationTask = new GetInterstitialModalInitializationTask();
            InitializationTask urbanAirshipInitializationTask = new UrbanAirshipInitializationTask();

            // Built before the list is filled. It holds the same list object, so it refers to
            // every task added below.
            isStoreInitializedWatcherTask = new StoreInitializedWatcherTask(tasks);

            // Add all tasks to the Task list
            tasks.add(siteIdInitializationTask);
            // The site mode header task only runs in debuggable builds.
            if (ConfigUtils.isDebuggableBuild()) {
                tasks.add(siteModeInitializationTask);
            }
            tasks.add(deviceLocaleInitializationTask);
            tasks.add(userCurrencyInitializationTask);
            tasks.add(deviceInformationInitializationTask);
            tasks.add(uniqueDeviceIdAndBCookieInitializationTask);
            tasks.add(siteSettingsInitializationTask);
            tasks.add(getSessionInitializationTask);


            tasks.add(sortOrdersInitializationTask);
            tasks.add(getLogoBitmapInitializationTask);
            tasks.add(getStatesAndCountriesTask);
            tasks.add(getLeaguesAndTeamsTask);
            tasks.add(loyaltyInitializationTask);
            tasks.add(migrateLegacyDataTask);
            tasks.add(startStoreTrackingTask);
            tasks.add(firebaseInitializationTask);
            tasks.add(getInterstitialModalInitializationTask);
            tasks.add(getGlobalSliverBannerInitializationTask);
            tasks.add(urbanAirshipInitializationTask);

            // Must stay last, so every other task is already posted when the watcher starts
            // checking on them.
            tasks.add(isStoreInitializedWatcherTask);

            return tasks;
        }

        void resetInitializationStartTime(){
            // Called once the pipeline has ended, in error or on completion, so the start time no
            // longer stands for a live run.
            initializationStartTime = Long.MAX_VALUE;
        }

    }

    /**
     * Quits only the Looper behind the current static taskHandler. quitSafely() still handles
     * messages already due, but drops delayed ones such as pending 100 ms re-checks.
     */
    public void stopInitializationTaskLooper(){
        if(taskHandler != null){
            taskHandler.getLooper().quitSafely();
        }
    }


    /**
     * Manually retry initialization, the consuming application usually calls this method
     * when they've detected that the internet connection has been restored.
     */
    public void retryInitialization() {
        // The old thread's Looper is quit and the thread interrupted before it is replaced. The
        // new thread's Handler then overwrites the static taskHandler.
        if (initializationEngineLooperThread != null &&
                initializationEngineLooperThread.isAlive()) {
            initializationEngineLooperThread.quitLooper();
            initializationEngineLooperThread.interrupt();
        }

        //Reset Session api call so that another is submitted
        DefaultRestHeadersFusedDataManager.getInstance().resetSessionApiCall();

        // Create a new Looper Thread to monitor the submitted new tasks and their status
        initializationEngineLooperThread = new LooperThread();
        initializationEngineLooperThread.start();

    }



    /**
     * Runnable that is assigned to a LooperThread on the taskHandler. If the InitializationTask
     * it is initialized with has not yet ended, post it to the taskHandler for it to then execute again at a later point in time.
     */
    private static class InitializationTaskAttempt implements Runnable {
        /**
         * One attempt per task. The same Runnable is posted again and again, so each task has at
         * most one pending attempt.
         */
        private final InitializationTask task;
        private final Handler taskHandler;
        private LooperThread looperThread;

        /**
         * Create an attempt to initialize a task, containing the details needed to do so appropriately
         * @param looperThread the LooperThread which will execute the readiness tasks
         * @param task          the task to be initialized
         * @param taskHandler   the Handler of the Looper with which the associated LooperThread
         *                      is assigned to
         */
        public InitializationTaskAttempt(LooperThread looperThread, InitializationTask task, Handler taskHandler) {
            this.looperThread = looperThread;
            this.task = task;
            this.taskHandler = taskHandler;
        }

        @Override
        public void run() {
            // A running task is checked again every DELAY_MILLIS, leaving the queue free for other
            // tasks' attempts in between.
            if (task.getStatus() == InitializationTask.Status.IN_PROGRESS) {
                //Try again 100 ms in future after other tasks may have been sent to the handler
                taskHandler.postDelayed(this, LooperThread.DELAY_MILLIS);
            } else if (task.getStatus() == InitializationTask.Status.NEEDS_STARTING) {
                // startTask() is called only from NEEDS_STARTING, so a task that is already
                // running or finished is not restarted.
                task.startTask();
                // The watcher only polls the other tasks, so it re-checks on a 100 ms delay. Other
                // tasks are re-posted at once so their new status is read on the next turn.
                if (task instanceof StoreInitializedWatcherTask) {
                    taskHandler.postDelayed(this, LooperThread.DELAY_MILLIS);
                } else {
                    //Try again right now because other tasks may need time to start/complete
                    taskHandler.post(this);
                }

            } else if (task.getStatus() == InitializationTask.Status.ERROR) {
                //The task ended in an unrecoverable state, so the whole pipeline stops
                FanLog.e(TAG,
                        String.format("Initialization failed. Task %s failed in an unrecoverable way",
                                task.getTaskName()));
                // One failed task quits the whole Looper. Attempts still waiting for other tasks
                // are dropped, and nothing retries until retryInitialization().
                taskHandler.getLooper().quitSafely();
                this.looperThread.resetInitializationStartTime();
            } else { //Complete case
                FanLog.i(TAG, "finished task: " + task.getTaskName());
                // Completion of any other task only gets logged. The Looper keeps running until
                // the watcher completes.
                if (task instanceof StoreInitializedWatcherTask) {
                    //This stops the entire pipeline of initialization:
                    taskHandler.getLooper().quitSafely();
                    // Read before the reset below. After the reset, the start time holds
                    // Long.MAX_VALUE.
                    long elapsedTimeMillis = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - this.looperThread.initializationStartTime);
                    FanLog.i(TAG, "Initialization completed in: " + elapsedTimeMillis + "ms");
                    this.looperThread.resetInitializationStartTime();
                }
            }
        }
    }

    /**
     * False when start() or retryInitialization() has never been called on this instance.
     */
    public boolean isStoreInitialized(){
        if(this.initializationEngineLooperThread == null){
            return false;
        }

        return this.initializationEngineLooperThread.isStoreInitialized();
    }

    /**
     * Destroy the singleton. This is a logout method.
     */
    public static void destroy(){
        // Only clears the singleton reference. A running looper thread and the static taskHandler
        // are left as they are.
        initializationManager = null;
    }

}
