/*
 * Keeps the cart as one shared list of lines, each either in the cart or benched, and mirrors
 * every change to storage on a background executor and to the remote cart API. A user action (add,
 * increment, change quantity or item, remove, bench) changes the list first, sends a request for
 * that line, sets the sync state to pending and starts a single scheduled sync engine. The engine
 * waits until no requests are outstanding, fetches the remote cart, diffs it with doWeNeedToUpdate
 * and sends one corrective request per pass until both sides agree, then marks the cart confirmed.
 * After 20 seconds without user action it gives up and rebuilds the local cart from the remote
 * one. Results reach a weakly held callback; errors are saved for replay when none is registered.
 */
package com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers;

import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.LongSparseArray;
import android.util.Pair;

import com.dalbenex.android_dalbenex_sdk3.FanLog;
import com.dalbenex.android_dalbenex_sdk3.converters.CartModelConverter;
import com.dalbenex.android_dalbenex_sdk3.converters.DisplayCartModelConverter;
import com.dalbenex.android_dalbenex_sdk3.converters.DalbenexModelConverter;
import com.dalbenex.android_dalbenex_sdk3.dataModel.DalbenexData;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.CartCustomOption;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.CartItem;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Item;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Product;
import com.dalbenex.android_dalbenex_sdk3.events.UpdatedCartEvent;
import com.dalbenex.android_dalbenex_sdk3.managers.Cart;
import com.dalbenex.android_dalbenex_sdk3.managers.CartUpdates;
import com.dalbenex.android_dalbenex_sdk3.managers.DataManagerCallback;
import com.dalbenex.android_dalbenex_sdk3.managers.DataManagerCallbackInterface;
import com.dalbenex.android_dalbenex_sdk3.managers.ExponentialBackOff;
import com.dalbenex.android_dalbenex_sdk3.managers.FacebookAnalyticsManagerSdkInhouseLink;
import com.dalbenex.android_dalbenex_sdk3.managers.FacebookAnalyticsWrapper;
import com.dalbenex.android_dalbenex_sdk3.managers.FirebaseManagerSdkInhouseLink;
import com.dalbenex.android_dalbenex_sdk3.managers.RetryOnErrorCallback;
import com.dalbenex.android_dalbenex_sdk3.managers.featureflags.FeatureFlagDataManager;
import com.dalbenex.android_dalbenex_sdk3.networking.DalbenexApi;
import com.dalbenex.android_dalbenex_sdk3.networking.DalbenexService;
import com.dalbenex.android_dalbenex_sdk3.networking.MapiErrorCode;
import com.dalbenex.android_dalbenex_sdk3.networking.models.CustomOptionParam;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiCart;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiCartErrorOrderItem;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiCartItemResponse;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiOrderItem;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiServerError;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiShippingInformationContainer;
import com.dalbenex.android_dalbenex_sdk3.tracking.FabricCartErrorEvent;
import com.dalbenex.android_dalbenex_sdk3.tracking.FabricWrapper;
import com.dalbenex.android_dalbenex_sdk3.tracking.FirebaseLogHelper;
import com.dalbenex.android_dalbenex_sdk3.utils.CollectionUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.ProductViewUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.ThreadUtils;
import com.dalbenex.eventbus.BusProvider;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One shared instance holds in-cart and benched lines in the same list, and the state of each
 * CartItem tells them apart, so lookups below filter by state as well as by id.
 */
@SuppressWarnings("WeakerAccess")
public class FusedCartManager extends FusedDataManager implements Cart {
  private static final String TAG = "FusedCartManager";
  /**
   * Form field names for add and update requests; generateAddParams and generateUpdateParams use
   * them as map keys.
   */
  private static final String ITEM_ID = "ItemID";
  private static final String ORDER_ITEM_ID = "OrderItemID";
  private static final String PRODUCT_ID = "productId";
  private static final String QUANTITY = "Quantity";
  /**
   * HTTP status that updateSizeOnMapiCart treats as a quantity error, alongside a
   * QUANTITY_ADJUSTED server code.
   */
  private static final int ERROR_RESPONSE_CODE = 500;
  /**
   * Fixed delay between engine passes while requests are outstanding or after a corrective request
   * has been sent.
   */
  private static final int DEFAULT_TIME_BETWEEN_INVOCATIONS_IN_MILLISECONDS = 500;
  /**
   * The engine gives up once 20 000 ms have passed since the last startCartCheckEngine call; each
   * user action that starts the engine resets this clock.
   */
  private static final long MAXIMUM_TIME_TO_SYNC_SINCE_LAST_USER_INTERACTION_MS = TimeUnit.SECONDS.toMillis(20);
  /**
   * Cap enforced by updateQuantity: a request above it is clamped to 99, and a line already at 99
   * asking for more sends nothing.
   */
  public static final int MAX_CART_ITEM_QUANTITY = 99;

  private static FusedCartManager instance;
  /**
   * Live list of every cart line, in-cart and benched; synchronized because executor tasks,
   * network callbacks and the sync engine touch it alongside callers.
   */
  private final List<CartItem> cartItems;
  /**
   * Requests started and not yet answered; the engine skips its reconciliation pass while this is
   * above zero.
   */
  private final AtomicInteger apiCallsInFlight = new AtomicInteger(0);
  /**
   * Holds an ApiState value: user actions set REQUEST_PENDING, a running pass sets ACTIVITY, and a
   * pass that finds nothing to do moves it back to IDLE.
   */
  private final AtomicInteger syncState = new AtomicInteger(ApiState.IDLE);
  /**
   * Counts in-cart lines merged in the current batch so mergeCartItem can tell when the last one
   * has arrived.
   */
  private final AtomicInteger numberOfItemsMerged = new AtomicInteger(0);
  /**
   * Held weakly, so registering a callback does not keep it reachable; most reports do nothing
   * once it is cleared, while reportError saves the error instead.
   */
  private WeakReference<CartCallbacks> callbacks = new WeakReference<>(null);
  /**
   * True from a confirmation (an engine pass with nothing to sync, or a successful remote fetch)
   * until the next request starts; gates canContinueToCheckout.
   */
  private boolean confirmedOnApi = false;
  /**
   * The pass that is scheduled or running; startCartCheckEngine starts no second engine while this
   * is not done.
   */
  private ScheduledFuture syncEngineFuture;
  /**
   * Time of the last startCartCheckEngine call, compared with the 20-second limit by the engine.
   */
  private long lastUserInteractionMs;
  /**
   * Last cart body received; totals and coupon getters fall back to local sums, empty strings or
   * zero while it is null.
   */
  private MapiCart latestMapiCart;
  /**
   * Errors reported while no callback was registered, keyed by cart item id; setCallbacks replays
   * and clears them.
   */
  private LongSparseArray<MapiErrorCode> savedErrors;
  private String derivedExclusionsCouponCode = "";
  /**
   * Delay the exponential back-off chose for the most recent retry after a failed fetch.
   */
  private long currentTimeBetweenInvocationsMs = DEFAULT_TIME_BETWEEN_INVOCATIONS_IN_MILLISECONDS;

  /**
   * Loads every stored CartItem, whatever its state, into the synchronized list the rest of the
   * class shares.
   */
  private FusedCartManager() {
    cartItems = Collections.synchronizedList(data.getAllObjectsOfType(CartItem.class));
  }

  /**
   * Same loading as the private constructor, with the API, storage and converter passed on to the
   * superclass.
   */
  FusedCartManager(DalbenexService api, DalbenexData data, DalbenexModelConverter converter) {
    super(api, data, converter);
    cartItems = Collections.synchronizedList(data.getAllObjectsOfType(CartItem.class));
  }

  /**
   * Lazily creates the shared instance; synchronized so concurrent first calls build only one.
   */
  public static synchronized FusedCartManager getInstance() {
    if (instance == null) {
      instance = new FusedCartManager();
    }
    return instance;
  }

  /**
   * Registers the callback and replays any errors saved while none was set.
   */
  @Override
  public void setCallbacks(CartCallbacks callbacks) {
    setCallbacks(callbacks, true);
  }

  /**
   * Passing false keeps saved errors for a later registration; a null callback also keeps them,
   * since a replay needs a target. After a replay the saved errors are dropped, so each one is
   * delivered once.
   */
  public void setCallbacks(CartCallbacks callbacks, boolean replayErrorsIfHeldBySync) {
    this.callbacks = new WeakReference<>(callbacks);
    if (replayErrorsIfHeldBySync && savedErrors != null) {
      if (callbacks != null) {
        for (int ii = 0; ii < savedErrors.size(); ii++) {
          callbacks.onError(savedErrors.keyAt(ii), savedErrors.valueAt(ii));
        }
        savedErrors = null;
      }
    }
  }

  @Override
  public void addToCart(Item item) {
    addToCart(item.getItemId());
  }

  @Override
  public void addToCart(Item item, int quantity) {
    addToCart(item.getItemId(), quantity);
  }

  @Override
  public void addToCart(long itemId) {
    addToCart(itemId, 1);
  }

  @Override
  public void addToCart(long itemId, int quantity) {
    addToCart(itemId, quantity, null);
  }

  /**
   * Adds a new line only when no in-cart line has this item id and the same options; an existing
   * match is left untouched, so its quantity does not change. The request options are converted to
   * cart options before matching.
   */
  @Override
  public void addToCart(long itemId, int quantity, List<CustomOptionParam> customOptions) {
    List<CartCustomOption> cartCustomOptions = CartModelConverter.convertCustomOptionsToCartCustomOptions(customOptions,
                                                                                                          itemId);
    CartItem itemInCart = getExistingItemInCartThatMatches(itemId, cartCustomOptions, CartItem.CartState.IN_CART);
    if (itemInCart == null) {
      createAndAddNewCartItem(itemId, quantity, cartCustomOptions);
    }
  }

  @Override
  public void addOrIncrementItemInCart(long itemId, int quantity) {
    addOrIncrementItemInCart(itemId, quantity, null);
  }

  @Override
  public void addOrIncrementItemInCart(long itemId, List<CustomOptionParam> customOpts) {
    addOrIncrementItemInCart(itemId, 1, CartModelConverter.convertCustomOptionsToCartCustomOptions(customOpts, -1));
  }

  /**
   * An in-cart match is raised by quantity through updateQuantity, which clamps at 99: with 98 in
   * the cart and quantity 5 the line becomes 99. A benched match moves back into the cart with its
   * own stored quantity, not the given one; only when neither exists is a fresh line created.
   */
  @Override
  public void addOrIncrementItemInCart(long itemId, int quantity, List<CartCustomOption> cartCustomOptions) {
    CartItem itemIfAddedToCart = getExistingItemInCartThatMatches(itemId,
        cartCustomOptions,
        CartItem.CartState.IN_CART);
    if (itemIfAddedToCart != null) {
      // A line without an id has not been stored yet, so updateQuantity could not find it; the
      // increment is skipped.
      if (itemIfAddedToCart.getId() != null) {
        updateQuantity(itemIfAddedToCart.getId(), itemIfAddedToCart.getQuantity() + quantity);
      }
    } else {
      CartItem itemInBenched = getExistingItemInCartThatMatches(itemId,
          cartCustomOptions,
          CartItem.CartState.BENCHED);
      if (itemInBenched == null) {
        createAndAddNewCartItem(itemId, quantity, cartCustomOptions);
      } else {
        addItemToCart(itemInBenched, true);
      }
    }
  }

  /**
   * States of the sync engine, held in syncState. The value of IDLE, zero, is also what the engine
   * compares apiCallsInFlight against to mean no requests are outstanding.
   */
  @IntDef({ApiState.IDLE, ApiState.ACTIVITY, ApiState.REQUEST_PENDING})
  @Retention(RetentionPolicy.SOURCE)
  @interface ApiState {
    int IDLE = 0;
    int ACTIVITY = 1;
    int REQUEST_PENDING = 2;
  }

  /**
   * Counts every line in the list, benched ones included, when deciding whether the cart reminder
   * stays queued.
   */
  private void enqueueOrDismissLocalNotification() {
    if (cartItems.size() > 0) {
      DalbenexNotificationFusedDataManager.getInstance().queueLocalNotificationToBeShown();
    } else {
      DalbenexNotificationFusedDataManager.getInstance().dismissLocalNotificationAlarm();
    }
  }

  /**
   * Finds the line by id in any state, drops it from the list, deletes it and its options from
   * storage in the background, then asks the server to delete the order item and starts the
   * engine. Nothing happens when no line has that id.
   */
  @Override
  public void removeItemFromCart(final long itemId) {
    CartItem itemIfInCart = getCartItemById(itemId);
    if (itemIfInCart == null) {
      return;
    }
    if (cartItems.remove(itemIfInCart)) {
      final CartItem itemToRemove = itemIfInCart;
      final List<CartCustomOption> customOptions = itemToRemove.getCustomOptions();
      enqueueOrDismissLocalNotification();
      ThreadUtils.runAsync(new Runnable() {
        @Override
        public void run() {
          data.removeObject(itemToRemove);
          if (customOptions != null && customOptions.size() > 0) {
            data.removeObjects(customOptions);
          }
        }
      });
      // Set before the delete so that, once the request returns, the engine re-fetches the remote
      // cart and checks that the removal took.
      syncState.set(ApiState.REQUEST_PENDING);
      deleteFromMapiCart(itemToRemove, itemToRemove.getOrderId(), true);
      startCartCheckEngine();
    }
  }

  /**
   * Only a benched line is found; it leaves the list, its storage rows are deleted on the
   * executor, and it is returned. No request is sent, as benched lines are kept off the remote
   * cart (moveItemToBenchFromCart deletes them there).
   */
  @Override
  public CartItem removeItemFromBenched(final long itemId) {
    final CartItem itemIfInBenched = getItemInBenched(itemId);
    if (itemIfInBenched == null) {
      FanLog.e(TAG, "The item to remove from benched must have been added to benched");
      return null;
    }
    cartItems.remove(itemIfInBenched);
    if (itemIfInBenched.getState() == CartItem.CartState.BENCHED) {
      final CartItem itemToRemove = itemIfInBenched;
      final List<CartCustomOption> customOptions = itemToRemove.getCustomOptions();
      ThreadUtils.runOnExecutor(new Runnable() {
        @Override
        public void run() {
          data.removeObject(itemToRemove);
          if (customOptions != null && customOptions.size() > 0) {
            data.removeObjects(customOptions);
          }
        }
      });
    }
    return itemIfInBenched;
  }

  /**
   * Rejects unknown ids and unchanged quantities, writes the clamped quantity locally and to
   * storage, then sends it with the old quantity kept for rollback. Example: from 2 to 120 the
   * line becomes 99 and the request carries 99; if the server rejects it, the line returns to 2.
   */
  @Override
  public void updateQuantity(long itemId, int quantity) {
    final CartItem itemToUpdate = getItemInCart(itemId);
    if (itemToUpdate == null) {
      FanLog.e(TAG, "The item to update should already have been added");
      return;
    }

    // Nothing to update if the quantity is the same.
    if (itemToUpdate.getQuantity() == quantity) {
      return;
    }

    // User cannot add a quantity greater than 99.
    if (itemToUpdate.getQuantity() == MAX_CART_ITEM_QUANTITY && quantity > MAX_CART_ITEM_QUANTITY) {
      // At the cap the quantity stays 99 and no request is made; only a benched copy is cleared
      // and listeners are refreshed.
      removeExistingItemInBenchedThatMatchesCartItem(itemToUpdate);
      reportUpdatedCart();
      return;
    }

    // If the quantity is greater than 99, but the current quantity in the cart is less than 99,
    // update the cart quantity to 99.
    int oldQuantity = itemToUpdate.getQuantity();
    itemToUpdate.setQuantity(quantity > MAX_CART_ITEM_QUANTITY ? MAX_CART_ITEM_QUANTITY : quantity);

    ThreadUtils.runOnExecutor(new Runnable() {
      @Override
      public void run() {
        data.updateObject(itemToUpdate);
      }
    });

    enqueueOrDismissLocalNotification();


    // With both flags true the UI gets onApiCallComplete on success or API_CALL_FAILED on a
    // network failure, and a benched duplicate is cleared once the server answers.
    updateItemQuantityOnMapiCart(itemToUpdate,
        oldQuantity,
        true,
        true);
    syncState.set(ApiState.REQUEST_PENDING);
    startCartCheckEngine();
  }

  @Override
  public void updateQuantity(CartItem cartItem) {
    updateQuantity(cartItem.getId(), cartItem.getQuantity());
  }

  /**
   * Re-adds through addOrIncrementItemInCart with quantity 1: an in-cart line with the same item
   * and options is incremented instead; otherwise the matching benched line is moved back.
   */
  @Override
  public void addBenchedItemToCart(long itemId) {
    CartItem itemToAdd = getItemInBenched(itemId);
    if (itemToAdd == null) {
      FanLog.e(TAG, "The benched item to add to cart must have been benched");
      return;
    }
    addOrIncrementItemInCart(itemToAdd.getItemId(), 1, itemToAdd.getCustomOptions());
  }

  @Override
  public void moveItemToBenchFromCart(long itemId) {
    final CartItem itemToBench = getItemInCart(itemId);
    if (itemToBench == null) {
      FanLog.e(TAG, "The item to benched must have been added to cart");
      return;
    }
    // The delete is sent before the order id is cleared to -1, because deleteFromMapiCart receives
    // the id as an argument at call time; in the other order the request would carry -1 rather
    // than the server's order item id.
    deleteFromMapiCart(itemToBench, itemToBench.getOrderId(), true);
    itemToBench.setState(CartItem.CartState.BENCHED);
    itemToBench.setOrderId(-1L);
    ThreadUtils.runOnExecutor(new Runnable() {
      @Override
      public void run() {
        data.updateObject(itemToBench);
      }
    });
    syncState.set(ApiState.REQUEST_PENDING);
    startCartCheckEngine();
  }

  /**
   * Switches an in-cart line to another item and gives the new item the old item's product. A line
   * already on that item id is left alone. The old item is handed to the server update so a failed
   * update can restore it.
   */
  @Override
  public void updateItem(long itemId, Item updateItem) {
    final CartItem itemToUpdate = getItemInCart(itemId);
    if (itemToUpdate == null || itemToUpdate.getItem() == null) {
      FanLog.e(TAG, "The item to update should already have been added");
      return;
    }
    if (itemToUpdate.getItemId() == updateItem.getItemId()) {
      return;
    }

    Item oldItem = itemToUpdate.getItem();
    itemToUpdate.setItem(updateItem);
    updateItem.setProduct(oldItem.getProduct());
    ThreadUtils.runOnExecutor(new Runnable() {
      @Override
      public void run() {
        data.updateObject(itemToUpdate);
      }
    });
    syncState.set(ApiState.REQUEST_PENDING);
    updateSizeOnMapiCart(itemToUpdate, updateItem, oldItem, true, true);
    startCartCheckEngine();
  }

  /**
   * Checkout needs a non-empty list (benched lines count) and a cart confirmed by the server with
   * no request started since.
   */
  @Override
  public boolean canContinueToCheckout() {
    return confirmedOnApi && cartItems.size() > 0;
  }

  /**
   * Starts the engine only when the cart is unconfirmed, holds at least one line and no engine
   * work is pending or active; benched copies of in-cart lines are cleared on every call.
   */
  @Override
  public void sync() {
    if (!confirmedOnApi && cartItems.size() > 0 && syncState.get() == ApiState.IDLE) {
      syncState.set(ApiState.REQUEST_PENDING);
      startCartCheckEngine();
    }
    removeAllExistingItemsInBenchedThatMatchCartItems();
  }

  /**
   * Matches by local id among in-cart lines; a line not yet stored has a null id and never
   * matches.
   */
  private CartItem getItemInCart(long itemId) {
    for (CartItem cartItem : cartItems) {
      if (cartItem.getState() == CartItem.CartState.IN_CART && cartItem.getId() != null && cartItem.getId() == itemId) {
        return cartItem;
      }
    }
    return null;
  }

  private CartItem getItemInBenched(long itemId) {
    for (CartItem cartItem : cartItems) {
      if (cartItem.getState() == CartItem.CartState.BENCHED && cartItem.getId() == itemId) {
        return cartItem;
      }
    }
    return null;
  }

  /**
   * Copies the in-cart lines into a new list; the synchronized block is needed because iterating a
   * synchronized list is not atomic on its own. Callers may change the copy freely.
   */
  @Override
  public List<CartItem> getItemsInCart() {
    List<CartItem> result = new ArrayList<>();
    synchronized (cartItems) {
      for (CartItem cartItem : cartItems) {
        if (cartItem.getState() == CartItem.CartState.IN_CART) {
          result.add(cartItem);
        }
      }
    }
    return result;
  }

  @Override
  public List<CartItem> getBenchedItems() {
    List<CartItem> result = new ArrayList<>();
    for (CartItem cartItem : cartItems) {
      if (cartItem.getState() == CartItem.CartState.BENCHED) {
        result.add(cartItem);
      }
    }
    return result;
  }

  /**
   * Returns the live shared list, not a copy, so a caller's changes go straight into the manager's
   * state.
   */
  @Override
  public List<CartItem> getAllSavedItems() {
    return cartItems;
  }

  /**
   * A null or zero id means the line was never stored, so it is inserted; otherwise its row is
   * updated. A null line is ignored.
   */
  private void updateItemPersistence(CartItem cartItem) {
    if (cartItem != null && cartItem.getId() != null && cartItem.getId() != 0) {
      data.updateObject(cartItem);
    } else if (cartItem != null) {
      data.addObject(cartItem);
    }
  }

  /**
   * This and the next three getters read the last fetched cart and return an empty string until
   * one has been received.
   */
  @NonNull
  public String getAppliedCouponName() {
    return latestMapiCart != null ? latestMapiCart.getAppliedCouponCode() : "";
  }

  @NonNull
  public String getAutoPopulatedCouponCode() {
    return latestMapiCart != null ? latestMapiCart.getCouponCodeToAutoPopulate() : "";
  }

  @NonNull
  public String getCouponMessage() {
    return latestMapiCart != null ? latestMapiCart.getCouponMessage() : "";
  }

  @NonNull
  public String getSmartExclusionTooltipMessage() {
    return latestMapiCart != null ? latestMapiCart.getSmartExclusionTooltipMessage() : "";
  }

  public MapiCart getMapiCart() {
    return latestMapiCart;
  }

  private void startCartCheckEngine() {
    startCartCheckEngine(null);
  }


  /**
   * Stamps the interaction time on every call, so repeated user actions keep the engine alive. If
   * a pass is already scheduled or running it returns at once and any mergeList given here is not
   * used; otherwise the pass below is scheduled to run immediately.
   */
  private synchronized void startCartCheckEngine(@Nullable final List<Long> mergeList) {
    lastUserInteractionMs = System.currentTimeMillis();
    if (syncEngineFuture != null && !syncEngineFuture.isDone()) {
      return;
    }
    syncEngineFuture = ThreadUtils.runInFuture(new Runnable() {
      // One back-off per engine; it grows across failed fetches and is reset when a pass finds
      // nothing to sync.
      private ExponentialBackOff exponentialBackOff = new ExponentialBackOff();

      @Override
      public void run() {
        // Work happens only when no requests are outstanding and a request is pending; with
        // requests outstanding the task just reschedules, and in every other case it ends without
        // rescheduling.
        int numberOfCalls = apiCallsInFlight.get();
        if (numberOfCalls == ApiState.IDLE && syncState.get() == ApiState.REQUEST_PENDING) {
          syncState.set(ApiState.ACTIVITY);
          try {
            // Cleared first so that when execute throws, the null check below treats the fetch as
            // failed instead of reusing the previous body.
            latestMapiCart = null;
            // A non-successful response yields a null body, which is handled the same way as an
            // exception.
            latestMapiCart = api.getCart().execute().body();
          } catch (IOException ioException) {
            FanLog.e(TAG, "Error getting cart: ", ioException);
          }
          if (latestMapiCart == null) {
            syncState.set(ApiState.REQUEST_PENDING);
            restartSyncWithBackoff();
            return;
          }

          setCouponDataFromCart(latestMapiCart);
          // The differences come back as four lists; the checks below act on at most one kind per
          // pass, in a fixed order: quantity, item change, remote-only lines, then local-only
          // lines.
          CartUpdates cartUpdates = doWeNeedToUpdate(latestMapiCart);
          List<CartItem> notOnRemoteToBeAdded = cartUpdates.getNotOnRemoteToBeAdded();
          List<Pair<MapiOrderItem, Integer>> toBeUpdated = cartUpdates.getToUpdateQuantity();
          List<MapiOrderItem> onRemote = cartUpdates.getOnRemoteNotOnLocal();
          List<Pair<MapiOrderItem, CartItem>> toUpdateItem = cartUpdates.getToUpdateItem();

          boolean updateNotOnRemoteToBeAdded = notOnRemoteToBeAdded != null && notOnRemoteToBeAdded.size() > 0;
          boolean updateToBeUpdated = toBeUpdated != null && toBeUpdated.size() > 0;
          boolean updateOnRemote = onRemote != null && onRemote.size() > 0;
          boolean updateToUpdateItem = toUpdateItem != null && toUpdateItem.size() > 0;

          if (!updateNotOnRemoteToBeAdded && !updateToBeUpdated && !updateOnRemote && !updateToUpdateItem) {
            FanLog.i(TAG, String.format("No sync actions needed:%nNot on remote: %s%nTo Be updated: %s%nOn remote but "
                    + "not on local:" +
                    "%s", notOnRemoteToBeAdded,
                toBeUpdated,
                onRemote));
            // A user action made while this pass ran left the state pending: the loop goes on.
            // Otherwise the task cancels its own future, under the lock of startCartCheckEngine,
            // so that the next call starts a fresh engine. False avoids interrupting this thread.
            synchronized (FusedCartManager.this) {
              if (!syncState.compareAndSet(ApiState.ACTIVITY, ApiState.IDLE)) {
                restartSyncWhenNoApiCallsInFlight();
                return;
              }
              syncEngineFuture.cancel(false);
            }
            // Reached only when the state moved from ACTIVITY to IDLE, so confirmation is reported
            // only for a pass no user action interrupted.
            reportConfirmedFromApi();
            exponentialBackOff.reset();
            return;
          }

          FanLog.i(TAG, String.format("Syncing:%nNot on remote: %s%nTo Be updated: %s%nOn remote but not on local:"
              + "%s%nUpdate item: %s", notOnRemoteToBeAdded, toBeUpdated, onRemote, toUpdateItem));
          // One quantity is fixed per pass; the next pass re-fetches and re-diffs, so remaining
          // entries are handled later. Example: remote 2 and local 3 sends 3 to the server.
          if (updateToBeUpdated) {
            Pair<MapiOrderItem, Integer> orderItemIntegerPair = toBeUpdated.get(0);
            //try to update an item that's already on API but out of sync
            updateItemQuantityOnMapiCart(orderItemIntegerPair.first,
                orderItemIntegerPair.second,
                false,
                false);
            // Reschedules after 500 ms; that pass then keeps waiting until the request just sent
            // has been answered.
            restartSyncWhenNoApiCallsInFlight();
            return;
          }

          if (updateToUpdateItem) {
            for (Pair<MapiOrderItem, CartItem> orderItemCartItemPair : toUpdateItem) {
              if (orderItemCartItemPair.first != null
                  && orderItemCartItemPair.second != null
                  && orderItemCartItemPair.first.getItemId() != null) {
                // Sends the local line's item for the server's order item; the server's current
                // item id is used to find the item to restore if the update fails.
                updateSizeOnMapiCart(orderItemCartItemPair.second,
                    orderItemCartItemPair.second.getItem(),
                    orderItemCartItemPair.first.getItemId().longValue(),
                    false,
                    false);
                restartSyncWhenNoApiCallsInFlight();
                return;
              }
            }
          }

          if (updateOnRemote) {
            //remote items missing locally: items of a cart merge are added locally

            boolean hasMergeList = mergeList != null && mergeList.size() > 0;
            // Remote-only lines are kept only when their item id is in the merge list; the first
            // one that is not gets deleted on the server and the pass ends. When all remaining
            // ones belong to the merge, they are merged into the local cart together.
            List<MapiOrderItem> onlyMergeOrderItems = new ArrayList<>();
            for (MapiOrderItem mapiOrderItem : onRemote) {
              if (hasMergeList && mapiOrderItem.getItemId() != null && mergeList.contains(mapiOrderItem.getItemId())) {
                onlyMergeOrderItems.add(mapiOrderItem);
              } else if (mapiOrderItem.getOrderItemId() != null) {
                //remove items not in cart merge from the remote cart
                deleteFromMapiCart(null, mapiOrderItem.getOrderItemId(), false);
                restartSyncWhenNoApiCallsInFlight();
                return;
              }
            }
            // Merging waits on asynchronous product lookups, so the merged lines show up only in a
            // later pass; execution falls through to the checks below.
            mergeCartItems(onlyMergeOrderItems, CartItem.CartState.IN_CART);
          }

          // Local lines the server lacks are added one per pass; the response stores the server's
          // order item id on the line, which later passes pair it by.
          if (updateNotOnRemoteToBeAdded) {
            CartItem toAdd = notOnRemoteToBeAdded.get(0);
            addToMapiCart(toAdd, false, false, false);
            restartSyncWhenNoApiCallsInFlight();
            return;
          }
          // Reached when remote-only lines were merged and nothing else was sent; the next pass,
          // after back-off, checks the merge.
          syncState.set(ApiState.REQUEST_PENDING);
          restartSyncWithBackoff();
        } else if (numberOfCalls != ApiState.IDLE) {
          // Requests are still outstanding: the state is left as is and the same task runs again
          // after 500 ms.
          syncEngineFuture = ThreadUtils.runInFuture(this,
              DEFAULT_TIME_BETWEEN_INVOCATIONS_IN_MILLISECONDS,
              TimeUnit.MILLISECONDS);
        }
      }

      // Keeps looping only while the last user action is under 20 seconds old; the state returns
      // to REQUEST_PENDING so the next pass re-fetches and re-diffs after the request just sent.
      void restartSyncWhenNoApiCallsInFlight() {
        if (userHasInteractedRecently()) {
          syncState.set(ApiState.REQUEST_PENDING);
          syncEngineFuture = ThreadUtils.runInFuture(this,
              DEFAULT_TIME_BETWEEN_INVOCATIONS_IN_MILLISECONDS,
              TimeUnit.MILLISECONDS);
        } else {
          stopCartSync();
        }
      }

      // Used after a failed fetch or a merge-only pass; each call takes the next, longer delay
      // from this engine's back-off.
      private void restartSyncWithBackoff() {
        if (userHasInteractedRecently()) {
          currentTimeBetweenInvocationsMs = exponentialBackOff.nextBackOffMillis();
          syncEngineFuture = ThreadUtils.runInFuture(this,
              currentTimeBetweenInvocationsMs,
              TimeUnit.MILLISECONDS);
        } else {
          stopCartSync();
        }
      }

      // Example: last action at 1 000 ms and now 20 999 ms gives 19 999, so syncing continues; at
      // 21 000 ms the gap equals the limit and syncing stops.
      private boolean userHasInteractedRecently() {
        long currentTimeMillis = System.currentTimeMillis();
        long timeDiff = currentTimeMillis - lastUserInteractionMs;
        return timeDiff < MAXIMUM_TIME_TO_SYNC_SINCE_LAST_USER_INTERACTION_MS;
      }

      // Giving up: the state returns to IDLE, local in-cart lines are rebuilt from the remote
      // cart, and a general error with id 0 is reported or saved; no further pass is scheduled.
      private void stopCartSync() {
        syncState.set(ApiState.IDLE);
        takeCartFromApi();
        reportError(0L, MapiErrorCode.SOMETHING_DID_NOT_WORK);
      }
    }, 0, TimeUnit.MILLISECONDS);
  }

  /**
   * Pushes the applied coupon to the checkout manager and sets its auto-populated code, or null
   * when the cart says no code should be filled in.
   */
  void setCouponDataFromCart(MapiCart cart) {
    CheckoutFusedDataManager checkoutFusedDataManager = CheckoutFusedDataManager.getInstance();

    checkoutFusedDataManager.setAppliedCouponFromCart(cart);

    if (cart.shouldPopulateCouponCode()) {
      checkoutFusedDataManager.setAutoPopulatedCouponCode(cart.getCouponCodeToAutoPopulate());
    } else {
      checkoutFusedDataManager.setAutoPopulatedCouponCode(null);
    }
  }

  /**
   * Keeps the auto-populate code only when the cart allows it and the code is not blank; otherwise
   * stores an empty string.
   */
  private void updateDerivedExclusionsCouponCode(MapiCart cart) {
    final boolean canAutoPopulate = cart.shouldPopulateCouponCode();
    final boolean hasCouponCode = !StringUtils.isBlank(cart.getCouponCodeToAutoPopulate());

    derivedExclusionsCouponCode = canAutoPopulate && hasCouponCode ? cart.getCouponCodeToAutoPopulate() : "";
  }

  /**
   * Compares the first shipment's order items with the in-cart lines, pairing them by the order
   * item id saved on each local line.
   */
  private CartUpdates doWeNeedToUpdate(MapiCart cart) {
    final MapiShippingInformationContainer shippingInformationContainer = cart.getShippingInformationContainer();
    // A cart split across several shipments is not diffed; an empty CartUpdates is returned, with
    // none of its lists set here.
    if (shippingInformationContainer != null && shippingInformationContainer.getShipments().size() > 1) {
      FanLog.e(TAG, "More than one shipment on a cart from api: " + cart);
      return new CartUpdates();
    }
    // No container or no shipments means an empty remote cart, so every local line ends up to be
    // added.
    List<MapiOrderItem> cartItems = shippingInformationContainer != null
        && shippingInformationContainer.getShipments() != null
        && !shippingInformationContainer.getShipments().isEmpty()
        ? shippingInformationContainer.getShipments().get(0).getOrderItems()
        : new ArrayList<MapiOrderItem>(0);
    // A fresh copy, so removing handled lines below shrinks only this working list; whatever
    // remains at the end is missing from the server.
    List<CartItem> locals = getItemsInCart();

    //These are items that are in the remote that matches nothing local
    List<MapiOrderItem> unmatchedRemoteItems = new ArrayList<>();
    //These are items are that exist both remotely and locally that we want to update the quantity of where it differs
    List<Pair<MapiOrderItem, Integer>> toBeUpdated = new ArrayList<>();
    //These are items are that exist both remotely and locally that we want to update the item
    List<Pair<MapiOrderItem, CartItem>> toUpdateItem = new ArrayList<>();
    //These are items that already match the remote cart
    List<CartItem> noOp = new ArrayList<>();

    for (MapiOrderItem orderItem : cartItems) {

      CartItem matchedLocal = null;

      for (CartItem local : locals) {
        // The loop does not stop at the first match, so if two local lines carry the same order id
        // the later one wins.
        if (orderItem.getOrderItemId() != null && local.getOrderId() == orderItem.getOrderItemId()) {
          matchedLocal = local;
        }
      }

      if (matchedLocal != null) {
        CartItem handledLocal = null;
        boolean doCustomOptionsMatch = doCustomOptionsMatch(orderItem, matchedLocal);
        boolean quantityMatches = orderItem.getQuantity() == matchedLocal.getQuantity();
        boolean itemIdMatches = orderItem.getItemId() != null && orderItem.getItemId() == matchedLocal.getItemId();
        boolean productIdMatches = orderItem.getProductId() == matchedLocal.getProductId();

        // Example: same product, server quantity 2 and local 3 goes to the quantity list whatever
        // the item or options; same product, options and quantity but another item id goes to the
        // item list. Any other mismatch, such as a different product, leaves the local line in the
        // working list to be sent as new, and the server line is not listed as remote-only.
        if (productIdMatches && quantityMatches && itemIdMatches && doCustomOptionsMatch) {
          noOp.add(matchedLocal);
          handledLocal = matchedLocal;
        } else if (productIdMatches && !quantityMatches) {
          Pair<MapiOrderItem, Integer> pair = new Pair<>(orderItem, matchedLocal.getQuantity());
          toBeUpdated.add(pair);
          handledLocal = matchedLocal;
        } else if (productIdMatches && doCustomOptionsMatch) {
          Pair<MapiOrderItem, CartItem> pair = Pair.create(orderItem, matchedLocal);
          toUpdateItem.add(pair);
          handledLocal = matchedLocal;
        }

        if (handledLocal != null) {
          locals.remove(matchedLocal);
        }
      } else {
        unmatchedRemoteItems.add(orderItem);
      }
    }
    List<CartItem> notOnRemoteToBeAdded = new ArrayList<>(locals.size());
    notOnRemoteToBeAdded.addAll(locals);
    CartUpdates result = new CartUpdates();
    result.setNoOp(noOp);
    result.setNotOnRemoteToBeAdded(notOnRemoteToBeAdded);
    result.setOnRemoteNotOnLocal(unmatchedRemoteItems);
    result.setToUpdateQuantity(toBeUpdated);
    result.setToUpdateItem(toUpdateItem);
    return result;
  }

  /**
   * Compares the server's option text, values separated by space, tilde, space, with the local
   * option values, ignoring case. Both empty is a match; only one side empty is not. Example: Red
   * ~ XL against local values red and XL counts 2 down to 0 and matches; local options not named
   * in the text are not checked.
   */
  private static boolean doCustomOptionsMatch(MapiOrderItem orderItem, CartItem matchedLocal) {
    final boolean cartItemCustomOptionsAreEmpty = matchedLocal.getCustomOptions() == null
        || matchedLocal.getCustomOptions().size() == 0;
    boolean areOrderItemCustomOptionsAreAvailable = !StringUtils.isBlank(orderItem.getCustomOptionsDisplayText());
    if (!areOrderItemCustomOptionsAreAvailable && cartItemCustomOptionsAreEmpty) {
      return true;
    } else if (areOrderItemCustomOptionsAreAvailable
        && matchedLocal.getCustomOptions() != null
        && matchedLocal.getCustomOptions().size() > 0) {

      List<String> mapiCustomOptionValues = Arrays.asList(orderItem.getCustomOptionsDisplayText().split(" ~ "));
      int allMatches = mapiCustomOptionValues.size();
      for (String mapiValue : mapiCustomOptionValues) {
        for (CartCustomOption cartItemOpt : matchedLocal.getCustomOptions()) {
          if (mapiValue.equalsIgnoreCase(cartItemOpt.getValue())) {
            --allMatches;
            break;
          }
        }
      }
      return allMatches == 0;

    }
    return false;
  }

  /**
   * Prefers the server subtotal; before any cart is fetched it sums each in-cart line's sale price
   * when on sale, else retail price, times quantity, skipping items without both prices. Example:
   * retail 30, sale 25 on sale, quantity 2 adds 50.
   */
  @Override
  public BigDecimal getCartTotal() {
    if (latestMapiCart != null) {
      return new BigDecimal(latestMapiCart.getSubTotal());
    }
    BigDecimal total = BigDecimal.ZERO;
    List<CartItem> cartItems = getItemsInCart();
    for (CartItem cartItem : cartItems) {
      Item item = cartItem.getItem();
      if (item != null && item.getRetailPrice() != null && item.getSalePrice() != null) {
        total = total.add((ProductViewUtils.isOnSale(item.getRetailPrice(), item.getSalePrice())
            ? item.getSalePrice()
            : item.getRetailPrice())
                     .multiply(BigDecimal.valueOf(cartItem.getQuantity())));
      }
    }
    return total;
  }

  @Override
  public BigDecimal getMerchandiseTotal() {
    return latestMapiCart != null ? new BigDecimal(latestMapiCart.getMerchandiseTotal()) : BigDecimal.ZERO;
  }

  @Override
  public BigDecimal getAppliedFanCash() {
    return latestMapiCart != null ? new BigDecimal(latestMapiCart.getFanCashTotal()) : BigDecimal.ZERO;
  }

  @Override
  public BigDecimal getAppliedDiscount() {
    return latestMapiCart != null ? new BigDecimal(latestMapiCart.getCouponDiscountAmount()) : BigDecimal.ZERO;
  }

  @Override
  public BigDecimal getFanCashEarned() {
    return latestMapiCart != null ? new BigDecimal(latestMapiCart.getPotentialDividendEarnedTotal()) : BigDecimal.ZERO;
  }

  /**
   * Returns the auto-populate code only when a cart is known, the site setting is on, at least one
   * in-cart item qualifies and the cart allows the code; otherwise an empty string.
   */
  @Override
  public String getDerivedExclusionsCouponCode() {
    if (latestMapiCart != null
        && SiteSettingsFusedDataManager.getInstance().isDerivedExclusionsEnabled()
        && isCartQualifiedForDerivedExclusions()) {
      final boolean canAutoPopulate = latestMapiCart.shouldPopulateCouponCode();
      final boolean hasCouponCode = StringUtils.notEmpty(latestMapiCart.getCouponCodeToAutoPopulate());
      return canAutoPopulate && hasCouponCode ? latestMapiCart.getCouponCodeToAutoPopulate() : "";
    } else {
      return "";
    }
  }

  /**
   * Shown only when the user setting allows it and the earnable amount from the last cart is not
   * zero; with no cart fetched the amount is zero, so it is hidden.
   */
  @Override
  public boolean shouldShowFanCashEarned() {
    BigDecimal bigDecimal = getFanCashEarned();
    return UserFusedDataManager.getInstance().shouldDisplayEarnableFanCash()
        && bigDecimal != null
        && !bigDecimal.equals(BigDecimal.ZERO);
  }

  /**
   * Sums quantities, not lines: in-cart lines of 3 and 1 give 4; benched lines are left out.
   */
  @Override
  public int getCartCount() {
    int sum = 0;
    List<CartItem> itemsInCart = getItemsInCart();
    for (CartItem item : itemsInCart) {
      sum += item.getQuantity();
    }
    return sum;
  }

  /**
   * Calls getValidSizes on every line, benched ones included, and discards the results.
   */
  void warmCartItemCache() {
    DisplayCartModelConverter displayConverter = new DisplayCartModelConverter();
    for (CartItem item : cartItems) {
      displayConverter.getValidSizes(item);
    }
  }

  /**
   * On the executor, delivers the in-cart count first, then calls getValidSizes for each line and
   * finally sync, so the count does not wait on either.
   */
  public static void getCartCountAsync(final DataManagerCallbackInterface<Integer> callback) {
    ThreadUtils.runOnExecutor(new Runnable() {
      @Override
      public void run() {
        FusedCartManager instance = FusedCartManager.getInstance();
        callback.onBackgroundTasksComplete(instance.getCartCount());
        instance.warmCartItemCache();
        instance.sync();
      }
    });
  }

  /**
   * Removes only in-cart lines and their options; benched lines stay. The list changes at once,
   * storage deletion runs on the executor and the callback fires after it, which getRemoteCart
   * relies on before merging the server cart. Nothing is sent to the server.
   */
  @Override
  public void clearItemsInCart(@Nullable final DataManagerCallback<Void> callback) {
    final List<CartItem> itemsInCart = getItemsInCart();
    final List<CartCustomOption> toBeDeleted = new ArrayList<>(itemsInCart.size());

    for (CartItem item : itemsInCart) {
      List<CartCustomOption> customOptions = item.getCustomOptions();
      if (customOptions != null) {
        toBeDeleted.addAll(customOptions);
      }
    }
    cartItems.removeAll(itemsInCart);
    ThreadUtils.runOnExecutor(new Runnable() {
      @Override
      public void run() {
        data.removeObjects(itemsInCart);
        data.removeObjects(toBeDeleted);
        if (callback != null) {
          callback.onBackgroundTasksComplete(null);
        }
      }
    });
  }

  /**
   * True as soon as one in-cart item with a product enables either the buy-more-save-more or the
   * strikethrough display for its derived exclusions; lines without an item or product are
   * skipped.
   */
  private boolean isCartQualifiedForDerivedExclusions() {
    SiteSettingsFusedDataManager instance = SiteSettingsFusedDataManager.getInstance();
    for (CartItem item : getItemsInCart()) {
      if (item != null && item.getItem() != null && item.getItem().getProduct() != null) {
        Item singleItem = item.getItem();
        Integer derivedExclusions = singleItem.getProduct().getDerivedExclusions();
        boolean isSmartExclusion = singleItem.isSmartExclusion();

        boolean isBuyMoreSaveMoreEnabled = instance.isBuyMoreSaveMoreEnabled(derivedExclusions, isSmartExclusion);

        boolean showDerivedExclusionStrikethroughEnabled = instance.isDerivedExclusionStrikethroughEnabled(
            derivedExclusions,
            singleItem.getProduct().isOnSale(),
            isSmartExclusion);

        if (isBuyMoreSaveMoreEnabled || showDerivedExclusionStrikethroughEnabled) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Looks up each order item's product, then merges the order item once the product arrives; a
   * failed lookup is only logged and that order item is not merged.
   */
  void mergeCartItems(@NonNull final List<MapiOrderItem> mapiOrderItems, final int mergeState) {
    for (final MapiOrderItem mapiOrderItem : mapiOrderItems) {
      MiscFusedDataManager.getInstance()
                          .getProduct(mapiOrderItem.getProductId(),
                              true,
                              new DataManagerCallback<Product>() {
                                @Override
                                public void onBackgroundTasksComplete(Product result) {
                                  if (result != null) {
                                    mergeCartItem(result, mapiOrderItem, mapiOrderItems.size(), mergeState);
                                  }
                                }

                                @Override
                                public void onError(String description,
                                                    @Nullable RetryOnErrorCallback retryOnErrorCallback) {
                                  FanLog.e(TAG, description);
                                }
                              });
    }
  }

  /**
   * Adds one server order item as a local line in mergeState. Skipped when the stored line with
   * the same item id is already in that state with matching options, or when the converter finds
   * no item for it.
   */
  private void mergeCartItem(Product product,
                             MapiOrderItem mapiOrderItem,
                             final int numberOfOrdersToMerge,
                             int mergeState) {
    Long mergeItemId = mapiOrderItem.getItemId();
    CartItem localItem = data.findObjectWhere(CartItem.class,
        "item_id = ?",
        Long.toString(mergeItemId == null ? -1 : mergeItemId));
    if (localItem != null
        && localItem.getState() == mergeState
        && doCustomOptionsMatch(mapiOrderItem, localItem)) {
      return;
    }

    CartItem cartItem = CartModelConverter.convertMapiOrderItemToCartItem(mapiOrderItem, mergeState);
    if (cartItem.getItem() == null) {
      FanLog.e(TAG, "The item of Product # " + cartItem.getProductId() + " doesn't exist");
      return;
    }
    // Stored before the options are built because the options are tied to the new line's id; when
    // the option text cannot be converted, the stored line is removed again.
    data.addObject(cartItem);
    List<CartCustomOption> customOptions = CartModelConverter.convertMapiCustomOptionDisplayTextToCartCustomOptions(
        cartItem.getId(),
        product.getCustomOptions(),
        mapiOrderItem.getCustomOptionsDisplayText());
    if (customOptions == null) {
      data.removeObject(cartItem);
      return;
    }
    cartItem.setCustomOptions(customOptions);
    data.addObjects(customOptions);
    // Enters the list only after the line and its options are both stored.
    cartItems.add(cartItem);
    // Only in-cart merges count toward the batch; when the count reaches the batch size, benched
    // copies are cleared, an UpdatedCartEvent is posted on the UI thread, listeners hear the cart
    // changed, and the count is reset for the next batch.
    if (mergeState == CartItem.CartState.IN_CART && numberOfItemsMerged.incrementAndGet() == numberOfOrdersToMerge) {
      removeAllExistingItemsInBenchedThatMatchCartItems();
      BusProvider.getInstance().postOnUiThread(new UpdatedCartEvent());
      reportUpdatedCart();
      numberOfItemsMerged.set(0);
    }
  }

  /**
   * Starts the engine with item ids: remote-only lines with these ids are merged locally and the
   * rest are deleted from the server. If an engine is already running, the ids are not used.
   */
  void mergeCartItems(@NonNull final List<Long> mergeItemIds) {
    syncState.set(ApiState.REQUEST_PENDING);
    startCartCheckEngine(mergeItemIds);
  }

  /**
   * Fetches the remote cart and merges its lines on top of the local ones without clearing
   * anything first; migrateCartItems does the same.
   */
  @Override
  public void syncCouponOnCart() {
    getRemoteCart(false);
  }

  /**
   * Forces a reconciliation pass whatever the confirmation state.
   */
  @Override
  public void syncCartTotalAfterLogout() {
    syncState.set(ApiState.REQUEST_PENDING);
    startCartCheckEngine();
  }

  void migrateCartItems() {
    getRemoteCart(false);
  }

  /**
   * Asynchronous fetch. With replaceLocal the in-cart lines are cleared first and the remote lines
   * merged once storage deletion is done; without it they are merged on top. Coupon data and
   * confirmation are reported right away, before the merge finishes.
   */
  private void getRemoteCart(final boolean replaceLocal) {
    api.getCart().enqueue(new DalbenexApiCallback<MapiCart>() {
      @Override
      public void onResponse(Call<MapiCart> call, Response<MapiCart> response) {
        super.onResponse(call, response);
        final MapiCart mapiCart = response.body();
        // Stored even for a failed response, in which case the cart getters see null again.
        latestMapiCart = mapiCart;
        if (response.isSuccessful() && mapiCart != null) {
          if (mapiCart.getShippingInformationContainer() != null
              && mapiCart.getShippingInformationContainer().getShipments() != null
              && !mapiCart.getShippingInformationContainer().getShipments().isEmpty()
              && mapiCart.getShippingInformationContainer().getShipments().get(0) != null) {
            final List<MapiOrderItem> cartItems = mapiCart.getShippingInformationContainer()
                                                          .getShipments()
                                                          .get(0)
                                                          .getOrderItems();
            if (replaceLocal) {
              clearItemsInCart(new DataManagerCallback<Void>() {
                @Override
                public void onBackgroundTasksComplete(Void result) {
                  mergeRemoteCartItems(cartItems);
                }

                @Override
                public void onError(String description, @Nullable RetryOnErrorCallback retryOnErrorCallback) {
                }
              });
            } else {
              mergeRemoteCartItems(cartItems);
            }
          }

          setCouponDataFromCart(mapiCart);
          reportConfirmedFromApi();
        }
      }
    });
  }

  private void mergeRemoteCartItems(List<MapiOrderItem> cartItems) {
    if (!CollectionUtils.isEmptyCollection(cartItems)) {
      mergeCartItems(cartItems, CartItem.CartState.IN_CART);
    }
  }

  /**
   * Makes the server cart the source for the local one: in-cart lines are dropped and rebuilt from
   * it.
   */
  void takeCartFromApi() {
    getRemoteCart(true);
  }

  /**
   * Matches by local id in any state, unlike getItemInCart and getItemInBenched.
   */
  private CartItem getCartItemById(long cartItemId) {
    for (CartItem item : cartItems) {
      if (item.getId() != null && item.getId() == cartItemId) {
        return item;
      }
    }
    return null;
  }

  /**
   * The flag is set before notifying, so a callback that checks canContinueToCheckout already sees
   * the cart as confirmed.
   */
  private void reportConfirmedFromApi() {
    CartCallbacks callback = callbacks.get();
    confirmedOnApi = true;
    if (callback != null) {
      callback.onConfirmedFromApi();
    }
  }

  /**
   * A null id becomes -1. With no callback registered the error goes into savedErrors, where a
   * later error for the same id replaces the earlier one. In the background the error is also
   * logged as a cart error event with the item id and quantity of the line holding that id, if
   * any.
   */
  private void reportError(@Nullable Long cartItemId, final MapiErrorCode errorCode) {
    long realCartItemId = cartItemId != null ? cartItemId : -1;
    CartCallbacks callback = callbacks.get();
    if (callback != null) {
      callback.onError(realCartItemId, errorCode);
    } else {
      if (savedErrors == null) {
        savedErrors = new LongSparseArray<>();
      }
      savedErrors.append(realCartItemId, errorCode);
    }
    final long itemId = realCartItemId;
    ThreadUtils.runOnExecutor(new Runnable() {
      @Override
      public void run() {
        for (CartItem item : cartItems) {
          if (item.getId() != null && item.getId() == itemId) {
            FabricWrapper.logCartError(new FabricCartErrorEvent(errorCode.getCode(),
                errorCode.getMessageAsString(),
                item.getItemId(),
                item.getQuantity()));
            break;
          }
        }
      }
    });
  }

  private void reportApiCallComplete() {
    CartCallbacks callback = callbacks.get();
    if (callback != null) {
      callback.onApiCallComplete();
    }
  }

  private void reportUpdatedCart() {
    CartCallbacks callback = callbacks.get();
    if (callback != null) {
      callback.onUpdatedCart();
    }
  }

  /**
   * Builds an in-cart line from the item id, attaches the options, sets the custom image address
   * and hands the line to addItemToCart. With the feature flag on, the address is requested
   * asynchronously and filled in whenever the response arrives, which may be after the line was
   * stored and sent.
   */
  private void createAndAddNewCartItem(long itemId, int quantity, List<CartCustomOption> cartCustomOptions) {
    final CartItem itemToAdd = CartModelConverter.convertItemToCartItem(itemId, quantity, CartItem.CartState.IN_CART);
    itemToAdd.setCustomOptions(cartCustomOptions);

    if (new FeatureFlagDataManager().shouldShowCustomImageInCart()) {
      final String partialURLForCustomImage = CustomImageFusedDataManager.getPartialURLForCustomImage(
          itemToAdd.getItem().getProduct());
      DalbenexApi.callUrlWithClient(DalbenexApi.getBasicClient(),
          partialURLForCustomImage,
          new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
              itemToAdd.setCustomOptionUrl(null);
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
              try {
                if (response.isSuccessful()) {
                  itemToAdd.setCustomOptionUrl(CustomImageFusedDataManager.getCustomImageUrlForCustomOptions(itemToAdd));
                } else if (!response.isSuccessful()) {
                  itemToAdd.setCustomOptionUrl(null);
                }
              } finally {
                // Closing in finally releases the response whether or not the address was set.
                response.close();
              }
            }
          });
    } else {
      itemToAdd.setCustomOptionUrl(null);
    }

    addItemToCart(itemToAdd, false);
    ThreadUtils.runOnExecutor(new Runnable() {
      @Override
      public void run() {
        new DisplayCartModelConverter().getValidSizes(itemToAdd);
      }
    });
  }

  /**
   * Marks the line in-cart, adds it to the list if absent, persists it and its options on the
   * executor, then sends it to the server. A line from the bench is already in the list, so it is
   * not re-added and its option rows are not touched.
   */
  private void addItemToCart(final CartItem itemToAdd, final boolean itemAddedFromBench) {
    itemToAdd.setState(CartItem.CartState.IN_CART);
    final boolean newItem = !cartItems.contains(itemToAdd);
    if (newItem) {
      cartItems.add(itemToAdd);
    }
    ThreadUtils.runOnExecutor(new Runnable() {
      @Override
      public void run() {
        updateItemPersistence(itemToAdd);
        if (newItem) {
          // Read after the line has been stored so each option can point at it through its cart
          // item id.
          long itemId = itemToAdd.getId();
          List<CartCustomOption> cartCustomOptions = itemToAdd.getCustomOptions();
          if (cartCustomOptions != null && cartCustomOptions.size() != 0) {
            List<CartCustomOption> newCartCustomOptions = new ArrayList<>();
            List<CartCustomOption> existingCartCustomOpts = new ArrayList<>();
            for (CartCustomOption cartCustomOption : cartCustomOptions) {
              cartCustomOption.setCartItemId(itemId);
              // Options without an id are inserted; ones that already have an id are updated in
              // place.
              if (cartCustomOption.getId() == null) {
                newCartCustomOptions.add(cartCustomOption);
              } else {
                existingCartCustomOpts.add(cartCustomOption);
              }
            }
            data.addObjects(newCartCustomOptions);
            data.updateObjects(existingCartCustomOpts);
          }
        }
        triggerAddToCartAnswersEvent(itemToAdd);
        doFirebaseAddToCartLogging(itemToAdd);
      }
    });

    enqueueOrDismissLocalNotification();

    syncState.set(ApiState.REQUEST_PENDING);
    // A fresh line clears any benched copy of itself once the server accepts it; a line from the
    // bench goes back to the bench if the server rejects it.
    addToMapiCart(itemToAdd, true, !itemAddedFromBench, itemAddedFromBench);
    startCartCheckEngine();
  }

  /**
   * Logs the add to analytics with the sale price when on sale, else the retail price; lines
   * without an item or product are not logged.
   */
  private void triggerAddToCartAnswersEvent(CartItem cartItem) {
    Item item = cartItem.getItem();
    if (item == null) {
      return;
    }
    Product product = item.getProduct();
    if (product == null) {
      return;
    }
    BigDecimal price = ProductViewUtils.isOnSale(product.getRetailPrice(), product.getSalePrice())
        ? product.getSalePrice()
        : product.getRetailPrice();

    Bundle params = new Bundle();
    params.putString("quantity", Integer.toString(cartItem.getQuantity()));
    params.putString("item_id", Long.toString(cartItem.getItemId()));
    params.putString("product_id", Long.toString(cartItem.getProductId()));
    params.putString("item_name", cartItem.getItem().getProduct().getName());

    FacebookAnalyticsWrapper.doFacebookAnalyticsLog(
        FacebookAnalyticsManagerSdkInhouseLink.FacebookAnalyticsEventKey.add_to_cart,
        price.doubleValue(),
        params);
  }

  /**
   * Builds an add_to_cart event with quantity, ids, sale state and whether the product has a
   * derived exclusion; skipped when the item or product is missing.
   */
  private void doFirebaseAddToCartLogging(CartItem cartItem) {
    Item item = cartItem.getItem();
    if (item == null) {
      return;
    }
    Product product = item.getProduct();
    if (product == null) {
      return;
    }
    FirebaseLogHelper eventBuilder = new FirebaseLogHelper(
        FirebaseManagerSdkInhouseLink.FirebaseLogEventKey.add_to_cart);
    eventBuilder.putString("quantity", Integer.toString(cartItem.getQuantity()));
    eventBuilder.putString("item_id", Long.toString(cartItem.getItemId()));
    eventBuilder.putString("productid", Long.toString(cartItem.getProductId()));
    eventBuilder.putBoolean("onSale", ProductViewUtils.isOnSale(product.getRetailPrice(), product.getSalePrice()));
    eventBuilder.putBoolean("isDerivedExclusion", SiteSettingsFusedDataManager.productContainsDerivedExclusion(product));
    eventBuilder.putExceptionMessage("add_to_cart");
    eventBuilder.doLogging();
  }

  /**
   * Both sides without options count as a match; otherwise the options must be the same key and
   * value pairs, in any order.
   */
  @Nullable
  CartItem getExistingItemInCartThatMatches(final long itemId,
                                            final List<CartCustomOption> cartCustomOptions,
                                            int state) {
    CartItem existingBenchedItem = null;
    for (CartItem existingCartItem : cartItems) {
      // Returns the first line with this item id, the given state and matching options.
      if (existingCartItem.getItemId() == itemId && existingCartItem.getState() == state) {
        List<CartCustomOption> existingCartItemOptions = existingCartItem.getCustomOptions();
        if (doCartCustomOptionsMatch(existingCartItemOptions, cartCustomOptions)) {
          existingBenchedItem = existingCartItem;
          break;
        }
      }
    }
    return existingBenchedItem;
  }

  /**
   * Clears the benched copy of every in-cart line, so an item in the cart does not also stay on
   * the bench.
   */
  private void removeAllExistingItemsInBenchedThatMatchCartItems() {
    List<CartItem> itemsInCart = getItemsInCart();
    if (itemsInCart == null || itemsInCart.size() == 0) {
      return;
    }
    for (CartItem cartItem : itemsInCart) {
      removeExistingItemInBenchedThatMatchesCartItem(cartItem);
    }
  }

  /**
   * Finds the first benched line with the same item id and options and removes it through
   * removeItemFromBenched; returns it, or null when there is none.
   */
  @Nullable
  private CartItem removeExistingItemInBenchedThatMatchesCartItem(CartItem itemInCart) {
    CartItem existingItemInBenched = null;
    for (CartItem existingCartItem : cartItems) {
      boolean customOptionsMatch = doCartCustomOptionsMatch(itemInCart.getCustomOptions(),
          existingCartItem.getCustomOptions());
      if (itemInCart.getItemId() == existingCartItem.getItemId() && customOptionsMatch) {
        if (existingCartItem.getState() == CartItem.CartState.BENCHED) {
          existingItemInBenched = existingCartItem;
          break;
        }
      }
    }
    if (existingItemInBenched != null) {
      removeItemFromBenched(existingItemInBenched.getId());
    }
    return existingItemInBenched;
  }

  /**
   * Two option lists match when both are null or empty, or when they have the same size and each
   * option in the first has an equal key and value in the second. Example: (1, A), (2, B) against
   * (2, B), (1, A) verifies one, then two, and returns true.
   */
  private static boolean doCartCustomOptionsMatch(List<CartCustomOption> customOptions1,
                                                  List<CartCustomOption> customOptions2) {
    boolean hasCustomOptions1 = customOptions1 != null && customOptions1.size() > 0;
    boolean hasCustomOptions2 = customOptions2 != null && customOptions2.size() > 0;

    if (!hasCustomOptions1 && !hasCustomOptions2) {
      return true;
    } else if (hasCustomOptions1 && hasCustomOptions2) {
      if (customOptions1.size() != customOptions2.size()) {
        return false;
      }
      int numberCustomOptionsVerified = 0;
      for (CartCustomOption itemInCartCustomOption : customOptions1) {
        for (CartCustomOption existingCartCustomOption : customOptions2) {
          if (itemInCartCustomOption.getKey() == existingCartCustomOption.getKey()
              && itemInCartCustomOption.getValue().equals(existingCartCustomOption.getValue())) {
            ++numberCustomOptionsVerified;
            break;
          }
        }
        if (numberCustomOptionsVerified == customOptions1.size()) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * cartItem is null when the engine deletes a server-only line; then only the global in-flight
   * count tracks the request. A line that already has a request in flight is skipped.
   */
  private void deleteFromMapiCart(final CartItem cartItem, final long orderItemId, final boolean makeCallback) {
    if (cartItem != null && cartItem.getIsApiCallInFlight().get()) {
      return;
    }
    reportStartApiCall(cartItem);
    api.removeItemFromCart(orderItemId).enqueue(new Callback<Void>() {
      @Override
      public void onResponse(Call<Void> call, Response<Void> response) {
        reportEndApiCall(cartItem);
        Void body = response.body();
        if (body == null && response.errorBody() != null) {
          String errorString = getErrorBodyStringFromResponse(response);
          MapiServerError mapiServerError = decodeMapiError(errorString);
          if (mapiServerError != null) {
            reportGeneralError(mapiServerError, cartItem);
          }
        }
      }

      @Override
      public void onFailure(Call<Void> call, Throwable t) {
        reportEndApiCall(cartItem);
        // Every caller here that passes makeCallback true also passes a line, so its id is
        // available.
        if (makeCallback) {
          reportError(cartItem.getId(), MapiErrorCode.API_CALL_FAILED);
        }
      }
    });
  }

  /**
   * Engine path: finds the local line holding the server's order item id and sets the server
   * quantity to the local one, with the server's quantity as the fallback. A missing id or line
   * does nothing.
   */
  private void updateItemQuantityOnMapiCart(MapiOrderItem remoteOrderItem,
                                            int localQuantity,
                                            boolean callback,
                                            boolean removeExistingItemInBenched) {
    if (remoteOrderItem == null || remoteOrderItem.getOrderItemId() == null) {
      return;
    }
    // Looks up the local line by the server line's order item id.
    CartItem item = findByOrderItemId(remoteOrderItem.getOrderItemId());
    if (item == null) {
      return;
    }
    updateItemQuantityOnMapiCart(item,
        remoteOrderItem.getQuantity(),
        localQuantity,
        callback,
        removeExistingItemInBenched);
  }

  /**
   * Local-edit path: the line's new quantity is sent and oldQuantity is the fallback.
   */
  private void updateItemQuantityOnMapiCart(final CartItem cartItem,
                                            final int oldQuantity,
                                            final boolean callback,
                                            final boolean removeExistingItemInBenched) {
    updateItemQuantityOnMapiCart(cartItem,
        oldQuantity,
        cartItem.getQuantity(),
        callback,
        removeExistingItemInBenched);
  }

  /**
   * Sends updateQuantity and, on an error body, repairs the line: a vanished order item removes it
   * entirely; otherwise the quantity returns to remoteQuantity and may then take the quantity the
   * server reports. Example: sending 5 with fallback 2, an error carrying quantity 3 leaves the
   * line and the item's stock at 3 and reports QUANTITY_ADJUSTED.
   */
  private void updateItemQuantityOnMapiCart(final CartItem itemToUpdate,
                                            final int remoteQuantity,
                                            final int updateQuantity,
                                            final boolean callback,
                                            final boolean removeExistingItemInBenched) {
    // One request per line at a time; a change made while one is pending is not sent from here.
    if (itemToUpdate.getIsApiCallInFlight().get()) {
      return;
    }
    reportStartApiCall(itemToUpdate);
    Map<String, String> updateParams = generateUpdateParams(itemToUpdate.getOrderId(),
        itemToUpdate.getProductId(),
        itemToUpdate.getItemId(),
        updateQuantity);
    api.updateCartItem(updateParams).enqueue(new Callback<ResponseBody>() {
      @Override
      public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        reportEndApiCall(itemToUpdate);
        ResponseBody body = response.body();
        if (body == null && response.errorBody() != null) {
          String errorString = getErrorBodyStringFromResponse(response);
          MapiServerError mapiServerError = decodeMapiError(errorString);
          // Returns early, so the benched cleanup below does not run for a line that no longer
          // exists.
          if (serverErrorOfType(mapiServerError, MapiErrorCode.ORDER_ITEM_NOT_FOUND)) {
            cartItems.remove(itemToUpdate);
            data.removeObject(itemToUpdate);
            reportGeneralError(mapiServerError, itemToUpdate);
            return;
          } else {
            itemToUpdate.setQuantity(remoteQuantity);
            data.updateObject(itemToUpdate);
            if (serverErrorOfType(mapiServerError, MapiErrorCode.ORDER_UPDATE_FAILED)) {
              reportError(itemToUpdate.getId(), MapiErrorCode.ORDER_UPDATE_FAILED);
            } else {
              MapiCartErrorOrderItem errorOrderItem = DalbenexModelConverter.getErrorOrderItem(errorString);
              if (errorOrderItem != null && errorOrderItem.getOrderItem() != null) {
                int newQuantity = errorOrderItem.getOrderItem().getQuantity();
                itemToUpdate.setQuantity(newQuantity);

                Item item = itemToUpdate.getItem();
                if (item != null) {
                  item.setQuantityOnHand(newQuantity);
                  data.updateObject(item);
                }
                data.updateObject(itemToUpdate);
                reportError(itemToUpdate.getId(), MapiErrorCode.QUANTITY_ADJUSTED);
              } else {
                reportGeneralError(mapiServerError, itemToUpdate);
              }
            }
          }
        } else if (callback) {
          reportApiCallComplete();
        }
        // Runs after success and after the handled errors alike, as long as the line was not
        // removed.
        if (removeExistingItemInBenched) {
          removeExistingItemInBenchedThatMatchesCartItem(itemToUpdate);
          reportUpdatedCart();
        }
      }

      @Override
      public void onFailure(Call<ResponseBody> call, Throwable t) {
        reportEndApiCall(itemToUpdate);
        if (callback) {
          reportError(itemToUpdate.getId(), MapiErrorCode.API_CALL_FAILED);
        }
      }
    });
  }

  /**
   * Reports the first known code matching the server error, or a general error when none matches;
   * without a line the id is 0.
   */
  private void reportGeneralError(MapiServerError mapiServerError, @Nullable CartItem item) {
    List<MapiErrorCode> errorCodes = MapiErrorCode.findByErrorCode(mapiServerError.getErrorCode());
    reportError(item != null ? item.getId() : 0,
        errorCodes.size() > 0 ? errorCodes.get(0) : MapiErrorCode.SOMETHING_DID_NOT_WORK);
  }

  /**
   * Engine path: the item to restore on failure is the stored item with the server's current item
   * id. If that item is not stored, the line is removed from the cart and INVALID_ITEM is
   * reported.
   */
  private void updateSizeOnMapiCart(CartItem toUpdate,
                                    Item newSizeItem,
                                    long remoteItemId,
                                    boolean refresh,
                                    boolean removeExistingItemInBenched) {
    Item oldSizeItem = data.findObjectWhere(Item.class, "item_id = ?", Long.toString(remoteItemId));
    if (oldSizeItem == null) {
      removeItemFromCart(toUpdate.getId());
      reportError(toUpdate.getId(), MapiErrorCode.INVALID_ITEM);
      return;
    } else {
      updateSizeOnMapiCart(toUpdate, newSizeItem, oldSizeItem, refresh, removeExistingItemInBenched);
    }
  }

  /**
   * Sends the new item id with the line's current quantity for the same order item. On an error
   * the line either keeps the new item with a quantity the server supplies, or goes back to
   * oldSizeItem.
   */
  private void updateSizeOnMapiCart(final CartItem cartItem,
                                    final Item updateItem,
                                    final Item oldSizeItem,
                                    final boolean refresh,
                                    final boolean removeExistingItemInBenched) {
    if (cartItem.getIsApiCallInFlight().get()) {
      return;
    }
    reportStartApiCall(cartItem);
    Map<String, String> updateParams = generateUpdateParams(cartItem.getOrderId(),
        cartItem.getProductId(),
        updateItem.getItemId(),
        cartItem.getQuantity());
    api.updateCartItem(updateParams).enqueue(new Callback<ResponseBody>() {
      @Override
      public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        reportEndApiCall(cartItem);
        ResponseBody body = response.body();
        if (body == null && response.errorBody() != null) {
          String errorString = getErrorBodyStringFromResponse(response);
          MapiServerError mapiServerError = decodeMapiError(errorString);
          MapiCartErrorOrderItem errorOrderItem = DalbenexModelConverter.getErrorOrderItem(errorString);
          boolean hasQuantityZero = serverErrorOfType(mapiServerError, MapiErrorCode.QUANTITY_ADJUSTED);
          // An HTTP 500 or a QUANTITY_ADJUSTED code counts as a quantity problem, but it is
          // applied only when the error body names an order item with the line's new item id.
          boolean quantityError = response.code() == ERROR_RESPONSE_CODE || hasQuantityZero;

          if (quantityError
              && errorOrderItem != null
              && errorOrderItem.getOrderItem() != null
              && errorOrderItem.getOrderItem().getItemId() != null
              && errorOrderItem.getOrderItem().getItemId() == cartItem.getItemId()) {
            int newQuantity = errorOrderItem.getOrderItem().getQuantity();
            cartItem.setQuantity(newQuantity);
            cartItem.getItem().setQuantityOnHand(newQuantity);
            data.updateObject(cartItem);
            reportError(cartItem.getId(), MapiErrorCode.QUANTITY_ADJUSTED);
          } else {
            // Any other error restores the previous item; out-of-stock and zero-quantity errors
            // also mark the requested item as having no stock, and both report ITEM_OUT_OF_STOCK.
            cartItem.setItem(oldSizeItem);
            data.updateObject(cartItem);
            if (serverErrorOfType(mapiServerError, MapiErrorCode.ORDER_UPDATE_FAILED)) {
              reportError(cartItem.getId(), MapiErrorCode.ORDER_UPDATE_FAILED);
            } else if (serverErrorOfType(mapiServerError, MapiErrorCode.ITEM_OUT_OF_STOCK)
                || serverErrorOfType(mapiServerError, MapiErrorCode.ITEM_QUANTITY_ZERO)) {
              updateItem.setQuantityOnHand(0);
              data.updateObject(updateItem);
              reportError(cartItem.getId(), MapiErrorCode.ITEM_OUT_OF_STOCK);
            } else {
              reportGeneralError(mapiServerError, cartItem);
            }
          }
        } else if (refresh) {
          reportApiCallComplete();
        }
        if (removeExistingItemInBenched) {
          removeExistingItemInBenchedThatMatchesCartItem(cartItem);
          reportUpdatedCart();
        }
      }

      @Override
      public void onFailure(Call<ResponseBody> call, Throwable t) {
        reportEndApiCall(cartItem);
        if (refresh) {
          reportError(cartItem.getId(), MapiErrorCode.API_CALL_FAILED);
        }
      }
    });
  }

  /**
   * True when the error's code maps to at least one known code and errorCode is among them; a null
   * error matches no type.
   */
  private boolean serverErrorOfType(MapiServerError mapiServerError, MapiErrorCode errorCode) {
    if (mapiServerError != null) {
      List<MapiErrorCode> errorCodes = MapiErrorCode.findByErrorCode(mapiServerError.getErrorCode());
      if (errorCodes.size() > 0) {
        return errorCodes.contains(errorCode);
      }
    }
    return false;
  }

  /**
   * Returns the first line, in any state, whose stored order id equals the server's order item id.
   */
  private CartItem findByOrderItemId(long orderId) {
    for (CartItem item : cartItems) {
      if (item.getOrderId() == orderId) {
        return item;
      }
    }
    return null;
  }

  /**
   * callback controls UI reports, removeExistingItemInBenched clears a benched copy after the
   * answer, and itemFromBenched decides whether a rejected line returns to the bench or is
   * removed. Skipped while the line already has a request in flight.
   */
  private void addToMapiCart(final CartItem itemToAdd,
                             final boolean callback,
                             final boolean removeExistingItemInBenched,
                             final boolean itemFromBenched) {
    if (itemToAdd.getIsApiCallInFlight().get()) {
      return;
    }
    reportStartApiCall(itemToAdd);
    Map<String, String> addParams = generateAddParams(itemToAdd);
    api.addItemToCart(addParams).enqueue(new Callback<MapiCartItemResponse>() {
      @Override
      public void onResponse(Call<MapiCartItemResponse> call,
                             Response<MapiCartItemResponse> response) {
        reportEndApiCall(itemToAdd);
        MapiCartItemResponse body = response.body();
        if (
            response.isSuccessful()
            && body != null
            && body.getOrderItem() != null
            && body.getOrderItem().getOrderItemId() != null
        ) {
          // The server's order item id is what doWeNeedToUpdate pairs the line by, so it is set
          // before the line is persisted.
          itemToAdd.setOrderId(body.getOrderItem().getOrderItemId());
          if (removeExistingItemInBenched) {
            removeExistingItemInBenchedThatMatchesCartItem(itemToAdd);
          }
          if (callback) {
            reportApiCallComplete();
          }

          updateItemPersistence(itemToAdd);
        } else if (body == null && response.errorBody() != null) {
          String errorString = getErrorBodyStringFromResponse(response);
          MapiServerError mapiServerError = decodeMapiError(errorString);
          if (mapiServerError != null) {
            // A rejected line is undone only if it is still in the cart: a line from the bench
            // returns to it, and a new line is dropped from the list and from storage.
            if (itemToAdd.getState() == CartItem.CartState.IN_CART) {
              if (itemFromBenched) {
                itemToAdd.setState(CartItem.CartState.BENCHED);
                data.updateObject(itemToAdd);
              } else {
                cartItems.remove(itemToAdd);
                data.removeObject(itemToAdd);
              }
            }
            List<MapiErrorCode> errorCodes = MapiErrorCode.findByErrorCode(mapiServerError.getErrorCode());
            if (errorCodes.size() > 0) {
              reportError(itemToAdd.getId(), errorCodes.get(0));
            }
            if (removeExistingItemInBenched) {
              removeExistingItemInBenchedThatMatchesCartItem(itemToAdd);
            }
            if (callback) {
              reportUpdatedCart();
            }
          } else {
            //the error body could not be decoded
            reportError(-1L, MapiErrorCode.SOMETHING_DID_NOT_WORK);
          }
        }
      }

      @Override
      public void onFailure(Call<MapiCartItemResponse> call, Throwable t) {
        // A network failure leaves a new line in the cart, where the engine's diff finds it
        // missing from the server, but sends a bench line back to the bench.
        if (itemFromBenched) {
          itemToAdd.setState(CartItem.CartState.BENCHED);
          data.updateObject(itemToAdd);
        }
        reportEndApiCall(itemToAdd);
        if (callback) {
          reportError(itemToAdd.getId(), MapiErrorCode.API_CALL_FAILED);
        }
      }
    });
  }

  /**
   * Form fields for an add request. Options are indexed from zero, and Locale.ROOT keeps the index
   * digits ASCII. Example: one option with key 12 and value Blue adds SelectedCustomOptions[0].Key
   * = 12 and SelectedCustomOptions[0].Value = Blue.
   */
  private Map<String, String> generateAddParams(CartItem cartItem) {
    Map<String, String> addItemParams = new HashMap<>();
    addItemParams.put(ITEM_ID, Long.toString(cartItem.getItemId()));
    addItemParams.put(PRODUCT_ID, Long.toString(cartItem.getProductId()));
    addItemParams.put(QUANTITY, Long.toString(cartItem.getQuantity()));
    List<CartCustomOption> customOptions = cartItem.getCustomOptions();
    if (customOptions != null && customOptions.size() != 0) {
      for (int ii = 0; ii < customOptions.size(); ii++) {
        CartCustomOption cartCustomOption = customOptions.get(ii);
        String customOptionKey = String.format(Locale.ROOT, "SelectedCustomOptions[%d].Key", ii);
        String customOptionVal = Long.toString(cartCustomOption.getKey());
        String customOptionValueKey = String.format(Locale.ROOT, "SelectedCustomOptions[%d].Value", ii);
        String customOptionValueVal = cartCustomOption.getValue();
        addItemParams.put(customOptionKey, customOptionVal);
        addItemParams.put(customOptionValueKey, customOptionValueVal);
      }
    }
    return addItemParams;
  }

  /**
   * Same item, product and quantity fields as an add, plus the order item id naming the server
   * line to change.
   */
  private Map<String, String> generateUpdateParams(long orderItemId, long productId, long itemId, int quantity) {
    Map<String, String> updateParams = new HashMap<>();
    updateParams.put(ITEM_ID, Long.toString(itemId));
    updateParams.put(PRODUCT_ID, Long.toString(productId));
    updateParams.put(QUANTITY, Integer.toString(quantity));
    updateParams.put(ORDER_ITEM_ID, Long.toString(orderItemId));
    return updateParams;
  }

  /**
   * Any request makes the cart unconfirmed until a later pass or fetch confirms it; the global
   * count holds back the engine, and the line flag blocks a second request for the same line.
   */
  private void reportStartApiCall(CartItem cartItem) {
    confirmedOnApi = false;
    apiCallsInFlight.getAndIncrement();
    if (cartItem != null) {
      cartItem.getIsApiCallInFlight().set(true);
    }
  }

  /**
   * Must run once for each reportStartApiCall, on success and failure alike, or the engine would
   * keep waiting on a count that never reaches zero.
   */
  private void reportEndApiCall(CartItem cartItem) {
    apiCallsInFlight.getAndDecrement();
    if (cartItem != null) {
      cartItem.getIsApiCallInFlight().set(false);
    }
  }

  @Override
  public void buyItemNow(Item item, int quantity) {

  }

  /**
   * Replaces the contents in place, so the same synchronized list object stays shared with every
   * holder of it.
   */
  void setCartItems(List<CartItem> cartItems) {
    this.cartItems.clear();
    this.cartItems.addAll(cartItems);
  }
}
