/*
 * Supplies countdown sliver banner information from an in-memory copy, from persistence, or from
 * the countdown timer API. The API is used when the caller asks for a reload, when nothing is
 * stored, or when the stored end time has passed. getSliverBanner picks the source.
 * replaceSliverInformationWithInformationFromApi clears both the memory copy and persistence,
 * fetches and converts the response, passes it to the callback and persists it. The in-memory
 * field is read and written from the caller's thread, from the executor task and from the network
 * callback.
 */
package com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers;

import com.dalbenex.android_dalbenex_sdk3.converters.DalbenexModelConverter;
import com.dalbenex.android_dalbenex_sdk3.dataModel.DalbenexData;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.CountdownSliverBannerInformation;
import com.dalbenex.android_dalbenex_sdk3.managers.DataManagerCallbackInterface;
import com.dalbenex.android_dalbenex_sdk3.networking.DalbenexService;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiCountdownTimer;
import com.dalbenex.android_dalbenex_sdk3.utils.ThreadUtils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public final class GlobalSliverBannerFusedDataManager extends FusedDataManager {
    private static GlobalSliverBannerFusedDataManager instance;

    /**
     * Memory copy of the banner; null means it has not been loaded yet or was cleared for a
     * refetch.
     */
    private CountdownSliverBannerInformation countdownSliverBannerInformation;

    private GlobalSliverBannerFusedDataManager() {
        super();
    }

    /**
     * Lets a prepared service, store and converter be injected instead of the shared singletons.
     */
    protected GlobalSliverBannerFusedDataManager(DalbenexService service, DalbenexData data,
                               DalbenexModelConverter modelConverter) {
        super(service, data, modelConverter);
    }

    public static synchronized GlobalSliverBannerFusedDataManager getInstance() {
        if (instance == null) {
            instance = new GlobalSliverBannerFusedDataManager();
        }
        return instance;
    }

    /**
     * The result only ever arrives through the callback, which must be non-null. It is called on
     * the caller's thread when a valid copy is in memory, and otherwise from the executor or the
     * network callback.
     */
    public synchronized void getSliverBanner(boolean reloadSliverFromApi, final DataManagerCallbackInterface<CountdownSliverBannerInformation> callback) {
        if (reloadSliverFromApi) {
            replaceSliverInformationWithInformationFromApi(callback);
        } else {
            if (countdownSliverBannerInformation == null) {
                // Persistence is read off the caller's thread, and the lock held by this method
                // does not cover the task.
                ThreadUtils.runOnExecutor(new Runnable() {
                    @Override
                    public void run() {
                        final List<CountdownSliverBannerInformation> countdownSliverBannerInformationsFromPersistence =
                                data.getAllObjectsOfType(CountdownSliverBannerInformation.class);
                        if (countdownSliverBannerInformationsFromPersistence.size() > 0) {
                            // The last stored element is taken as the latest; each refetch removes
                            // all stored entries before adding its single result.
                            int indexOfLatestSliverBannerInformation = countdownSliverBannerInformationsFromPersistence.size() - 1;
                            final CountdownSliverBannerInformation latestSliverBannerInformation =
                                    countdownSliverBannerInformationsFromPersistence.get(indexOfLatestSliverBannerInformation);
                            countdownSliverBannerInformation = latestSliverBannerInformation;

                            // Expired once the end time is at or before now, e.g. end 1000 and now
                            // 1000 gives 0, which counts as expired.
                            boolean isSliverInformationExpired =
                                    latestSliverBannerInformation.getEndTimeUtcMs() - System.currentTimeMillis() <= 0;
                            if (isSliverInformationExpired) {
                                replaceSliverInformationWithInformationFromApi(callback);
                            } else {
                                callback.onBackgroundTasksComplete(latestSliverBannerInformation);
                            }
                        } else {
                            replaceSliverInformationWithInformationFromApi(callback);
                        }
                    }
                });
            } else {
                boolean isSliverInformationExpired =
                        countdownSliverBannerInformation.getEndTimeUtcMs() - System.currentTimeMillis() <= 0;
                if (isSliverInformationExpired) {
                    replaceSliverInformationWithInformationFromApi(callback);
                } else {
                    callback.onBackgroundTasksComplete(countdownSliverBannerInformation);
                }
            }
        }
    }

    private void replaceSliverInformationWithInformationFromApi(final DataManagerCallbackInterface<CountdownSliverBannerInformation> callback) {
        // Clearing before the request means a failed fetch leaves nothing cached, so the next call
        // goes to the API again.
        countdownSliverBannerInformation = null;
        data.removeAll(CountdownSliverBannerInformation.class);

        Call<MapiCountdownTimer> countdownTimerCall = api.getCountdownTimer();
        countdownTimerCall.enqueue(new DalbenexApiCallback<MapiCountdownTimer>(callback) {
            @Override
            public void onResponse(Call<MapiCountdownTimer> call, Response<MapiCountdownTimer> response) {
                // The base callback reports unsuccessful responses to the callback's onError and
                // ignores 401s while a 401 retry is in flight.
                super.onResponse(call, response);

                if (response.isSuccessful()) {
                    countdownSliverBannerInformation = modelConverter.convertCountdownTimer(response.body());
                    // The caller is notified before the object is written to persistence.
                    callback.onBackgroundTasksComplete(countdownSliverBannerInformation);
                    data.addObject(countdownSliverBannerInformation);
                }
            }

            @Override
            public void onFailure(Call<MapiCountdownTimer> call, Throwable t) {
                super.onFailure(call, t);
            }
        });
    }
}
