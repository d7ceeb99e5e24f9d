/*
 * Builds the loyalty screen's display model by merging two data manager streams, the user and the
 * loyalty layout, and tracks page status separately. User updates are handled on the thread
 * executor, which stores the user and its derived loyalty state in volatile fields and pushes that
 * state back to the manager. Layout updates read those fields and post a DisplayLoyalty only once
 * a user is known, then mark the page READY. Page status starts as LOADING and switches to ERROR
 * when the manager reports an error. onButtonTapped branches on the stored state string.
 */
package com.dalbenex.android_dalbenex_sdk3.viewModels;

import android.app.Application;
import android.arch.core.util.Function;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.Transformations;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.v4.util.Pair;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.converters.DalbenexModelConverter;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.LoyaltyLayout;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.User;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.LoyaltyFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.RetryOnErrorCallback;
import com.dalbenex.android_dalbenex_sdk3.utils.DalbenexThreadExecutor;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;
import com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels.DisplayLoyalty;
import com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels.LoyaltyPageStatus;

public class LoyaltyViewModel extends AndroidViewModel {

    private MediatorLiveData<DisplayLoyalty> loyaltyLiveData;
    private MutableLiveData<Drawable> logoLiveData;
    private MediatorLiveData<LoyaltyPageStatus> pageStatusLiveData;
    private final DalbenexModelConverter modelConverter;
    private final LoyaltyFusedDataManager loyaltyFusedDataManager;
    private final DalbenexThreadExecutor threadExecutor;
    /**
     * Loaded once in the constructor and posted when the logo holder is first created.
     */
    private Drawable fanCashLogo;

    /**
     * These are volatile because the user observer writes them on an executor thread, while the
     * layout observer and onButtonTapped read them from elsewhere.
     */
    private volatile String currentLoyaltyState;
    private volatile User currentUser;

    public LoyaltyViewModel(Application app) {
        this(app,
                LoyaltyFusedDataManager.getInstance(),
                DalbenexModelConverter.getInstance(),
                DalbenexThreadExecutor.getInstance());
    }

    /**
     * Package-private so tests can inject the manager, converter and executor; the public
     * constructor passes the shared instances.
     */
    LoyaltyViewModel(Application app, LoyaltyFusedDataManager dataManager, DalbenexModelConverter converter, DalbenexThreadExecutor threadExecutor) {
        super(app);
        loyaltyFusedDataManager = dataManager;
        modelConverter = converter;
        this.threadExecutor = threadExecutor;
        fanCashLogo = app.getDrawable(R.drawable.dalbenex_ic_fancash_red_logo);
    }

    /**
     * logEnrollingEvent matters only on the first call, when the user stream is requested; later
     * calls return the existing mediator and ignore the flag.
     */
    public LiveData<DisplayLoyalty> getLoyaltyLiveData(boolean logEnrollingEvent) {
        if (loyaltyLiveData == null) {
            loyaltyLiveData = new MediatorLiveData<>();
            LiveData<User> userLayoutLiveData  = loyaltyFusedDataManager.getObservableUser(logEnrollingEvent);
            loyaltyLiveData.addSource(userLayoutLiveData, new Observer<User>() {
                @Override public void onChanged(@Nullable final User user) {
                    // Conversion runs on the executor. A null user is ignored, which leaves the
                    // last user and state in place.
                    threadExecutor.submit(new Runnable() {
                        @Override public void run() {
                            if (user != null) {
                                currentUser = user;
                                // The converted state replaces any state taken earlier from a
                                // layout.
                                currentLoyaltyState = modelConverter.convertUserStateToLoyaltyState(user);
                                loyaltyFusedDataManager.setLoyaltyState(currentLoyaltyState);
                            }
                        }
                    });
                }
            });

            final LiveData<LoyaltyLayout> layoutLiveData = loyaltyFusedDataManager.getObservableLoyaltyLayout();
            loyaltyLiveData.addSource(layoutLiveData, new Observer<LoyaltyLayout>() {
                @Override public void onChanged(@Nullable LoyaltyLayout loyaltyLayout) {
                    if (loyaltyLayout != null) {
                        // The layout's own state is a fallback, used only until a user update has
                        // set one.
                        if (currentLoyaltyState == null) {
                            currentLoyaltyState = loyaltyLayout.getLoyaltyState();
                        }
                        // A user change does not rebuild the display by itself. If the layout
                        // arrives before the first user, nothing is posted until the layout emits
                        // again after currentUser is set.
                        if (currentUser != null) {
                            DisplayLoyalty displayLoyalty = modelConverter.convertLoyaltyLayoutToDisplayLoyalty(loyaltyLayout, currentLoyaltyState, currentUser);
                            loyaltyLiveData.postValue(displayLoyalty);
                            // READY is posted only if the page status holder already exists.
                            if (pageStatusLiveData != null) {
                                pageStatusLiveData.postValue(getReadyLoyaltyStatus());
                            }
                        }
                    }
                }
            });
        }
        return loyaltyLiveData;
    }

    public LiveData<Drawable> getLogoLiveData() {
        if (logoLiveData == null) {
            logoLiveData = new MutableLiveData<>();
            logoLiveData.postValue(fanCashLogo);
        }
        return logoLiveData;
    }

    /**
     * Starts in LOADING. ERROR statuses come from the manager's error stream, and READY comes from
     * the layout observer in getLoyaltyLiveData.
     */
    public LiveData<LoyaltyPageStatus> getPageStatusLiveData() {
        if (pageStatusLiveData == null) {
            pageStatusLiveData = new MediatorLiveData<>();
            LiveData<LoyaltyPageStatus> errorPageStatusLiveData = Transformations.map(loyaltyFusedDataManager.getObservableError(),
                    new Function<Pair<String, RetryOnErrorCallback>, LoyaltyPageStatus>() {
                        @Override public LoyaltyPageStatus apply(Pair<String, RetryOnErrorCallback> input) {
                            // A null error pair maps to null, and the observer below drops it, so
                            // it never replaces the current status.
                            if (input == null) {
                                return null;
                            }
                            return new LoyaltyPageStatus(
                                    LoyaltyPageStatus.PageStatus.ERROR, input.first, input.second);
                        }
                    });
            pageStatusLiveData.addSource(errorPageStatusLiveData, new Observer<LoyaltyPageStatus>() {
                @Override public void onChanged(@Nullable LoyaltyPageStatus loyaltyPageStatus) {
                    if (loyaltyPageStatus != null) {
                        pageStatusLiveData.postValue(loyaltyPageStatus);
                    }
                }
            });
            pageStatusLiveData.postValue(getLoadingLoyaltyStatus());
        }
        return pageStatusLiveData;
    }

    /**
     * Needs getPageStatusLiveData to have run, because each branch that acts posts to
     * pageStatusLiveData; a null or empty state does nothing. For example, "InvitedToLink" posts
     * LOADING and asks the manager to invite the user, while "Linked", "JustEnrolled" and any
     * unlisted string post REDIRECT.
     */
    public void onButtonTapped() {
        if (StringUtils.isEmpty(currentLoyaltyState)) {
            return;
        }
        switch (currentLoyaltyState) {
            case "Unenrolled":
                pageStatusLiveData.postValue(getLoadingLoyaltyStatus());
                loyaltyFusedDataManager.enrollCustomerInLoyalty();
                break;
            case "InviteToLink":
            case "InvitedToLink":
                pageStatusLiveData.postValue(getLoadingLoyaltyStatus());
                loyaltyFusedDataManager.inviteUserToLink();
                break;
            case "Linked":
            case "JustEnrolled":
            default:
                pageStatusLiveData.postValue(getRedirectLoyaltyStatus());
                break;
        }
    }

    /**
     * Lets tests set the state without going through the user stream.
     */
    @VisibleForTesting
    void setCurrentLoyaltyState(String state) {
        currentLoyaltyState = state;
    }

    private LoyaltyPageStatus getErrorLoyaltyStatus(String error, RetryOnErrorCallback retryOnErrorCallback) {
        return new LoyaltyPageStatus(LoyaltyPageStatus.PageStatus.ERROR, error, retryOnErrorCallback);
    }

    private LoyaltyPageStatus getLoadingLoyaltyStatus() {
        return new LoyaltyPageStatus(LoyaltyPageStatus.PageStatus.LOADING, null, null);
    }

    private LoyaltyPageStatus getReadyLoyaltyStatus() {
        return new LoyaltyPageStatus(LoyaltyPageStatus.PageStatus.READY, null, null);
    }

    private LoyaltyPageStatus getRedirectLoyaltyStatus() {
        return new LoyaltyPageStatus(LoyaltyPageStatus.PageStatus.REDIRECT, null, null);
    }
}
