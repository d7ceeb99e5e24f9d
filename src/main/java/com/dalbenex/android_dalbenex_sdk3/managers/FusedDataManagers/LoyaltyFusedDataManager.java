/*
 * Serves the loyalty screen through three LiveData holders: a loyalty page layout, the user with
 * linked sites attached, and error messages paired with an optional retry callback. The public
 * getters create these holders lazily, and every loading method posts into them directly, so the
 * matching getters must run before any load is triggered. A layout is looked up in local storage
 * by loyalty state first; only on a miss does the remote fetch run, and it stores every converted
 * layout before searching them. A user comes from a remote account refresh, the signed-in user, or
 * an invite or enrollment call, and each path ends in attachSitesAndPostUser. The boolean checks
 * combine site settings, the user's enrollment fields and a persisted seen flag.
 */
package com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.annotation.WorkerThread;
import android.support.v4.util.Pair;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.converters.DalbenexModelConverter;
import com.dalbenex.android_dalbenex_sdk3.dataModel.DalbenexData;
import com.dalbenex.android_dalbenex_sdk3.dataModel.DalbenexPersistentData;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.LoyaltyLayout;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.User;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.UserLinkedSite;
import com.dalbenex.android_dalbenex_sdk3.managers.DataManagerCallback;
import com.dalbenex.android_dalbenex_sdk3.managers.DalbenexContextManager;
import com.dalbenex.android_dalbenex_sdk3.managers.RetryOnErrorCallback;
import com.dalbenex.android_dalbenex_sdk3.networking.DalbenexApi;
import com.dalbenex.android_dalbenex_sdk3.networking.DalbenexService;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiLinkedSite;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiLoyaltyLayout;
import com.dalbenex.android_dalbenex_sdk3.utils.DalbenexThreadExecutor;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class LoyaltyFusedDataManager extends FusedDataManager {

    private final UserFusedDataManager userFusedDataManager;
    private final SiteSettingsFusedDataManager siteSettingsDataManager;
    private final PersistedApplicationStateFusedDataManager appStateDataManager;

    private final DalbenexThreadExecutor executor;
    private final Application applicationContext;

    /**
     * Single shared instance, created on the first getInstance call; that method is synchronized,
     * so concurrent first calls still build only one instance.
     */
    private static LoyaltyFusedDataManager loyaltyDataManager;

    /**
     * Created lazily by its getter. Values arrive through postValue from callbacks and executor
     * threads, not through setValue.
     */
    private MutableLiveData<LoyaltyLayout> observableLoyaltyLayout;
    private MutableLiveData<User> observableUser;
    private MutableLiveData<Pair<String, RetryOnErrorCallback>> observableError;

    /**
     * Full site list read from the bundled JSON resource, loaded once on first use. Null means it
     * has not been loaded yet. An empty list from a failed decode is non-null, so it is cached and
     * never re-read.
     */
    private List<UserLinkedSite> totalLinkedSites;

    /**
     * Wires the shared singleton collaborators. Because it is private, getInstance is the only way
     * production code obtains a manager.
     */
    private LoyaltyFusedDataManager() {
        this(UserFusedDataManager.getInstance(),
                SiteSettingsFusedDataManager.getInstance(),
                PersistedApplicationStateFusedDataManager.getInstance(),
                DalbenexThreadExecutor.getInstance(),
                DalbenexApi.getService(),
                DalbenexPersistentData.getInstance(),
                DalbenexModelConverter.getInstance(),
                DalbenexContextManager.getApplicationContext());
    }

    /**
     * Lets tests inject every collaborator in place of the singletons.
     */
    @VisibleForTesting
    LoyaltyFusedDataManager(UserFusedDataManager userFusedDataManager,
                            SiteSettingsFusedDataManager siteSettingsDataManager,
                            PersistedApplicationStateFusedDataManager appStateDataManager,
                            DalbenexThreadExecutor executor,
                            DalbenexService api,
                            DalbenexData data,
                            DalbenexModelConverter modelConverter,
                            Application applicationContext) {
        super(api, data, modelConverter);
        this.userFusedDataManager = userFusedDataManager;
        this.executor = executor;
        this.applicationContext = applicationContext;
        this.siteSettingsDataManager = siteSettingsDataManager;
        this.appStateDataManager = appStateDataManager;
    }

    public static synchronized LoyaltyFusedDataManager getInstance() {
        if (loyaltyDataManager == null) {
            loyaltyDataManager = new LoyaltyFusedDataManager();
        }
        return loyaltyDataManager;
    }

    /**
     * Converted layouts are written through data.updateObjects before the callback runs, so a
     * later getLoyaltyPageLayout for any returned state finds them locally. Unsuccessful or empty
     * responses go no further than the base callback's handling.
     */
    public void getRemoteLoyaltyLayout(final DataManagerCallback<List<LoyaltyLayout>> callback) {
        api.getLoyaltyLayout()
                .enqueue(new DalbenexApiCallback<MapiLoyaltyLayout>(callback) {
                    @Override
                    public void onResponse(Call<MapiLoyaltyLayout> call, Response<MapiLoyaltyLayout> response) {
                        super.onResponse(call, response);
                        if (response.isSuccessful() && response.body() != null) {
                            List<LoyaltyLayout> loyaltyLayoutList = modelConverter.convertLoyaltyLayouts(response.body());
                            data.updateObjects(loyaltyLayoutList);
                            if (callback != null) {
                                callback.onBackgroundTasksComplete(loyaltyLayoutList);
                            }
                        }
                    }
                });
    }

    public LiveData<LoyaltyLayout> getObservableLoyaltyLayout() {
        if (observableLoyaltyLayout == null) {
            observableLoyaltyLayout = new MutableLiveData<>();
        }

        return observableLoyaltyLayout;
    }

    /**
     * Returns the holder at once; its value arrives later. With refreshUser the account is
     * reloaded remotely. Otherwise the signed-in user is read on the executor, keeping the storage
     * read off the calling thread. Both failure paths post an error with no retry callback.
     */
    public LiveData<User> getObservableUser(boolean refreshUser) {
        if (observableUser == null) {
            observableUser = new MutableLiveData<>();
        }

        if (refreshUser) {
            userFusedDataManager.getUpdatedAccount(new DataManagerCallback<User>() {
                @Override
                public void onBackgroundTasksComplete(User user) {
                    if (user != null) {
                        attachSitesAndPostUser(user);
                    } else {
                        observableError.postValue(Pair.<String, RetryOnErrorCallback>create("Unable to get updated information!", null));
                    }
                }

                @Override
                public void onError(String errorDescription, @Nullable RetryOnErrorCallback retryOnErrorCallback) {
                    observableError.postValue(Pair.<String, RetryOnErrorCallback>create(errorDescription, null));
                }
            });
        } else {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    User user = userFusedDataManager.getSignedInUser();
                    if (user != null) {
                        attachSitesAndPostUser(user);
                    } else {
                        observableError.postValue(Pair.<String, RetryOnErrorCallback>create("Please login to see FanCash!", null));
                    }
                }
            });
        }

        return observableUser;
    }

    /**
     * Filters the cached site list down to the user's ids, then posts the user. Example: ids "3,7"
     * against cached sites 3, 5 and 7 gives [3, 7], kept in cached order. A blank id string leaves
     * the user's linked sites untouched, but the user is still posted.
     */
    @VisibleForTesting
    @WorkerThread
    void attachSitesAndPostUser(User user) {
        if (totalLinkedSites == null) {
            totalLinkedSites = getLinkedSitesFromResources();
        }

        String commaSeparatedLinkedSites = user.getCommaSeparatedLinkedSites();

        if (!StringUtils.isBlank(commaSeparatedLinkedSites) && totalLinkedSites != null) {

            // The split does not trim, so "3, 7" yields " 7", which never equals
            // Integer.toString(7), and that site is dropped.
            List<String> linkedSiteIds = Arrays.asList(commaSeparatedLinkedSites.split(","));
            List<UserLinkedSite> linkedSites = new ArrayList<>(linkedSiteIds.size());

            for (UserLinkedSite userLinkedSite : totalLinkedSites) {
                if (linkedSiteIds.contains(Integer.toString(userLinkedSite.getSiteId()))) {
                    linkedSites.add(userLinkedSite);
                }
            }

            user.setLinkedSites(linkedSites);
        }

        observableUser.postValue(user);
    }

    @VisibleForTesting
    void setTotalLinkedSites(List<UserLinkedSite> totalLinkedSites) {
        this.totalLinkedSites = totalLinkedSites;
    }

    /**
     * Reads the raw JSON resource as UTF-8 and parses it with Gson into a list of network site
     * models, then converts that list. If the UTF-8 reader cannot be created, the stream is closed
     * and an empty list is returned. Parse exceptions still propagate, but only after the finally
     * block has closed the reader.
     */
    @VisibleForTesting
    List<UserLinkedSite> getLinkedSitesFromResources() {
        InputStream linkedSiteStream = applicationContext.getResources().openRawResource(R.raw.site_id_mapping);
        InputStreamReader reader;

        try {
            reader = new InputStreamReader(linkedSiteStream, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            closeQuietly(linkedSiteStream);
            return new ArrayList<>(0);
        }

        // The anonymous TypeToken subclass keeps the generic List element type, which Gson needs
        // to build MapiLinkedSite objects instead of generic maps.
        Type listType = new TypeToken<List<MapiLinkedSite>>() {
        }.getType();
        List<MapiLinkedSite> mapiLinkedSites;
        try {
            mapiLinkedSites = new Gson().fromJson(reader, listType);
        } finally {
            closeQuietly(reader);
        }

        return modelConverter.convertLinkedSiteData(mapiLinkedSites);
    }

    /**
     * Close failures are swallowed, so cleanup cannot mask the earlier result or exception.
     */
    private static void closeQuietly(Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    public LiveData<Pair<String, RetryOnErrorCallback>> getObservableError() {
        if (observableError == null) {
            observableError = new MutableLiveData<>();
        }

        return observableError;
    }

    public void setLoyaltyState(String loyaltyState) {
        getLoyaltyPageLayout(loyaltyState);
    }

    /**
     * A null state posts an error immediately. The local lookup passes the state as an exact
     * column parameter, while the remote fallback matches case-insensitively and posts the first
     * hit. Example: "gold" is absent locally and the remote list is ["Silver", "GOLD"], so "GOLD"
     * is posted. If nothing matches, an error with no retry is posted. Remote errors pass their
     * retry callback through.
     */
    public void getLoyaltyPageLayout(final String loyaltyState) {
        if (loyaltyState == null) {
            observableError.postValue(Pair.<String, RetryOnErrorCallback>create("Unable to get layout", null));
            return;
        }

        LoyaltyLayout localLoyaltyLayout = data.findObjectWhere(LoyaltyLayout.class, "loyalty_state = ?", loyaltyState);
        if (localLoyaltyLayout != null) {
            observableLoyaltyLayout.postValue(localLoyaltyLayout);
            return;
        }

        getRemoteLoyaltyLayout(new DataManagerCallback<List<LoyaltyLayout>>() {
            @Override
            public void onBackgroundTasksComplete(List<LoyaltyLayout> loyaltyLayoutList) {
                for (LoyaltyLayout loyaltyLayout : loyaltyLayoutList) {
                    if (!(StringUtils.isEmpty(loyaltyLayout.getLoyaltyState()))
                            && loyaltyLayout.getLoyaltyState().equalsIgnoreCase(loyaltyState)) {
                        observableLoyaltyLayout.postValue(loyaltyLayout);
                        return;
                    }
                }
                observableError.postValue(Pair.<String, RetryOnErrorCallback>create("Unable to get layout", null));
            }

            @Override
            public void onError(String errorDescription, @Nullable RetryOnErrorCallback retryOnErrorCallback) {
                observableError.postValue(Pair.create(errorDescription, retryOnErrorCallback));
            }
        });
    }

    /**
     * A successful invite returns an updated user, which gets its linked sites attached and is
     * posted like any other user.
     */
    public void inviteUserToLink() {
        userFusedDataManager.inviteToLink(new DataManagerCallback<User>() {
            @Override
            public void onBackgroundTasksComplete(User user) {
                attachSitesAndPostUser(user);
            }

            @Override
            public void onError(String errorDescription, @Nullable RetryOnErrorCallback retryOnErrorCallback) {
                observableError.postValue(Pair.create(errorDescription, retryOnErrorCallback));
            }
        });
    }

    /**
     * Same flow as inviteUserToLink, but starts from the enrollment call.
     */
    public void enrollCustomerInLoyalty() {
        userFusedDataManager.enrollCustomerInLoyalty(new DataManagerCallback<User>() {
            @Override
            public void onBackgroundTasksComplete(User user) {
                attachSitesAndPostUser(user);
            }

            @Override
            public void onError(String errorDescription, @Nullable RetryOnErrorCallback retryOnErrorCallback) {
                observableError.postValue(Pair.create(errorDescription, retryOnErrorCallback));
            }
        });
    }

    /**
     * All four checks must pass; a null user returns false before site settings or the converter
     * are consulted. An empty enrollment action or an empty converted loyalty state also gives
     * false.
     */
    public boolean shouldLaunchFanCashForRegister(User user) {
        return user != null
                && siteSettingsDataManager.fanCashRegisterHandlingEnabled()
                && !StringUtils.isEmpty(user.getEnrollmentAction())
                && !StringUtils.isEmpty(modelConverter.convertUserStateToLoyaltyState(user));
    }

    public boolean shouldLaunchFanCashForLogin(User user) {
        return user != null
                && siteSettingsDataManager.fanCashLoginHandlingEnabled()
                && !StringUtils.isEmpty(user.getEnrollmentAction())
                && !StringUtils.isEmpty(modelConverter.convertUserStateToLoyaltyState(user));
    }

    /**
     * Unlike the launch checks, this one does not require an enrollment action.
     */
    public boolean shouldShowFanCashTitle() {
        User user = userFusedDataManager.getSignedInUser();

        return user != null
                && siteSettingsDataManager.fanCashPageTitleEnabled()
                && !StringUtils.isEmpty(modelConverter.convertUserStateToLoyaltyState(user));
    }

    /**
     * Returns true at most once while the persisted flag stays false. The flag is written only
     * when the login check passes, so a user who does not qualify is not marked as having seen
     * loyalty.
     */
    public boolean shouldShowLoyaltyOnLaunch() {
        if (shouldLaunchFanCashForLogin(userFusedDataManager.getSignedInUser()) && !appStateDataManager.hasSeenLoyalty()) {
            appStateDataManager.setHasSeenLoyalty(true);
            return true;
        }
        return false;
    }
}
