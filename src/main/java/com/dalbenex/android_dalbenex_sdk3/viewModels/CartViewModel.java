/*
 * Turns the cart manager's state into immutable DisplayCart snapshots published through LiveData,
 * and turns cart-screen actions into cart manager calls, local list edits, tracking events and
 * one-shot navigation events. The itemsInCart and benchedItems lists and latestDisplayCart are
 * shared by every method: an action edits the lists in place, rebuilds a snapshot from
 * latestDisplayCart through getStandardDisplayCart, and publishes it, usually with SYNCING status.
 * The Cart.CartCallbacks methods later rebuild from the manager with READY or ERROR status.
 * getCartLiveData must run first, because it creates cartLiveData and schedules the first
 * setupCart that fills the lists and latestDisplayCart. Likewise, getNavigationLiveData must run
 * before any method that posts a navigation event.
 */
package com.dalbenex.android_dalbenex_sdk3.viewModels;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.text.SpannableString;

import com.dalbenex.android_dalbenex_sdk3.FanLog;
import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.adapters.CartItemAdapter;
import com.dalbenex.android_dalbenex_sdk3.converters.DisplayCartModelConverter;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.CartItem;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Item;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Product;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.SiteSettings;
import com.dalbenex.android_dalbenex_sdk3.managers.Cart;
import com.dalbenex.android_dalbenex_sdk3.managers.CartJunoMessageHandler;
import com.dalbenex.android_dalbenex_sdk3.managers.FirebaseManagerSdkInhouseLink;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.CheckoutFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.FusedCartManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.SiteSettingsFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.JunoMessageHandler;
import com.dalbenex.android_dalbenex_sdk3.networking.MapiErrorCode;
import com.dalbenex.android_dalbenex_sdk3.tracking.FabricWrapper;
import com.dalbenex.android_dalbenex_sdk3.tracking.FirebaseLogHelper;
import com.dalbenex.android_dalbenex_sdk3.tracking.OmnitureEvent;
import com.dalbenex.android_dalbenex_sdk3.tracking.StartCheckoutAnswersEvent;
import com.dalbenex.android_dalbenex_sdk3.tracking.TrackingManager;
import com.dalbenex.android_dalbenex_sdk3.tracking.TrackingStrings;
import com.dalbenex.android_dalbenex_sdk3.utils.CollectionUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.CurrencyUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.DalbenexThreadExecutor;
import com.dalbenex.android_dalbenex_sdk3.utils.HtmlUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;
import com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels.CartNavigation;
import com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels.CouponData;
import com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels.DisplayCart;
import com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels.DisplayCartItem;

import java.math.BigDecimal;
import java.util.List;

/** The view model for the cart screen. This
 * class is responsible for housing the data that is displayed in the screen, providing "actions"
 * the screen can do on this data, conversions and any other logic the screen might need.
 */
public class CartViewModel extends AndroidViewModel implements Cart.CartCallbacks {
	private static final String TAG = "Cart View Model";
	private final FusedCartManager cartManager;
	private final DalbenexThreadExecutor executor;
	private final CheckoutFusedDataManager checkoutFusedDataManager;
	private final SiteSettingsFusedDataManager siteSettingsFusedDataManager;
	private final DisplayCartModelConverter cartModelConverter;
	private final CurrencyUtils currencyUtils;

	/**
	 * Display copies of the in-cart items, replaced wholesale by setupCart and refreshCartItems
	 * and edited in place by the action methods; null until the first setup.
	 */
	private List<DisplayCartItem> itemsInCart;
	private List<DisplayCartItem> benchedItems;
	/**
	 * Most recent snapshot shown to the screen; it stays null until setupCart builds one, and most
	 * builders copy from it.
	 */
	private DisplayCart latestDisplayCart;

	/**
	 * Created lazily in getCartLiveData; every method that publishes a snapshot depends on it
	 * already existing.
	 */
	private MutableLiveData<DisplayCart> cartLiveData;
	private MutableLiveData<ObservableEventWrapper<CartNavigation>> navigationLiveData;

	/**
	 * Takes only the Application, as the default AndroidViewModel factory expects, and fills the
	 * other collaborators with shared singletons and fresh helpers.
	 */
	public CartViewModel(@NonNull Application application) {
		this(application,
				FusedCartManager.getInstance(),
				DalbenexThreadExecutor.getInstance(),
				SiteSettingsFusedDataManager.getInstance(),
				new DisplayCartModelConverter(),
				CheckoutFusedDataManager.getInstance(),
				new CurrencyUtils());
	}

	/**
	 * Takes every collaborator explicitly, so code in the same package can supply its own
	 * instances.
	 */
	CartViewModel(Application application,
						 FusedCartManager cartManager,
						 DalbenexThreadExecutor executor,
						 SiteSettingsFusedDataManager siteSettingsFusedDataManager,
						 DisplayCartModelConverter cartModelConverter,
						 CheckoutFusedDataManager checkoutFusedDataManager,
						 CurrencyUtils currencyUtils) {
		super(application);
		this.cartManager = cartManager;
		this.checkoutFusedDataManager = checkoutFusedDataManager;
		this.executor = executor;
		this.siteSettingsFusedDataManager = siteSettingsFusedDataManager;
		this.cartModelConverter = cartModelConverter;
		this.currencyUtils = currencyUtils;

		// Runs at construction, so each view model instance submits one page-visit tracking event
		// to the executor.
		doActivityVisitTracking();
	}

	/** Gets the cart LiveData for this activity.
	 *
	 * @return the LiveData for this activity.
	 */
	synchronized public LiveData<DisplayCart> getCartLiveData() {
		// The method is synchronized, so concurrent first callers share one instance and the
		// background setup is scheduled only once.
		if (cartLiveData == null) {
			cartLiveData = new MutableLiveData<>();

			executor.submit(new Runnable() {
				@Override
				public void run() {
					// Callbacks are registered before the first setup, so manager updates reach
					// this view model from then on.
					cartManager.setCallbacks(CartViewModel.this, true);

					// This runs on the executor, which is why setupCart publishes with postValue;
					// with false, it does nothing if a snapshot already exists.
					setupCart(false);
				}
			});
		}
		return cartLiveData;
	}

	synchronized public LiveData<ObservableEventWrapper<CartNavigation>> getNavigationLiveData() {
		if (navigationLiveData == null) {
			navigationLiveData = new MutableLiveData<>();
		}

		return navigationLiveData;
	}

	/** Returns a new {@link CouponData} object containing information about coupons in the cart.
	 *
	 * @return a new {@link CouponData} object.
	 */
	@NonNull
	private CouponData getNewCouponData() {
		// A fresh object is built on each call, so coupon fields always reflect the manager's
		// current state rather than an earlier snapshot.
		CouponData couponData = new CouponData();
		couponData.setAppliedCouponCode(cartManager.getAppliedCouponName());
		couponData.setAutoPopulateCoupon(cartManager.getAutoPopulatedCouponCode());
		couponData.setCouponMessage(cartManager.getCouponMessage());
		couponData.setSmartExclusionTooltipMessage(cartManager.getSmartExclusionTooltipMessage());
		couponData.setJunoMessage(getJunoMessage());
		couponData.setOtherJunoMessages(getOtherJunoMessages());

		return couponData;
	}

	@NonNull
	private String getJunoMessage() {
		return getJunoMessageHandler().getJunoMessage();
	}

	public String getOtherJunoMessages() {
		// A null result from an empty or missing list is turned into "", so callers never receive
		// null.
		String junoMessages = formatJunoMessages(getJunoMessageHandler().getOtherJunoMessages());
		return junoMessages == null ? "" : junoMessages;
	}

	/** Formats a list of Juno Messages into readable String message.
	 *
	 * @param junoMessages to format
	 * @return a formatted string.
	 */
	@Nullable
	private String formatJunoMessages(List<String> junoMessages) {
		// A null or empty list gives null rather than an empty string.
		if (CollectionUtils.isEmptyCollection(junoMessages)) {
			return null;
		}

		StringBuilder stringBuilder = new StringBuilder();
		// Messages are separated by a blank line with no trailing separator; for example,
		// ["A","B"] becomes "A\n\nB" and ["A"] stays "A".
		for(int i = 0; i < junoMessages.size(); i++) {
			boolean isLastItem = i == junoMessages.size() - 1;
			CharSequence formattedMessage = new SpannableString(junoMessages.get(i) + (isLastItem ? "" : "\n\n"));

			stringBuilder.append(formattedMessage);
		}

		return stringBuilder.toString();
	}

	/** Sets up the cart and builds the initial CartDisplayModel.
	 *
	 * @param forceRefresh whether to force refresh the cart or not.
	 */
	public void setupCart(boolean forceRefresh) {
		// An existing snapshot is reused unless forceRefresh is set, so repeated calls from
		// getCartLiveData do not rebuild or republish.
		if (latestDisplayCart == null || forceRefresh) {
			List<CartItem> itemsInCart = cartManager.getItemsInCart();
			List<CartItem> benchedItems = cartManager.getBenchedItems();

			// Both lists are reconverted from the manager's persistent items, discarding any local
			// edits made by earlier actions.
			this.itemsInCart = cartModelConverter.convertCartItems(itemsInCart);
			this.benchedItems = cartModelConverter.convertCartItems(benchedItems);

			// This stays null when site settings say the free-ship message should not show on the
			// cart.
			CharSequence freeShipCharSequence = null;
			if(siteSettingsFusedDataManager.shouldShowFreeShipMessageForCart()) {
				freeShipCharSequence = siteSettingsFusedDataManager.getFreeShipMessageForCart();
			}

			// Must run after the conversion above and before the builder reads this.itemsInCart,
			// since it replaces that list with one carrying Juno messages; benched items are not
			// passed through it.
			updateDisplayCartItems();

			DisplayCart.Builder builder = new DisplayCart.Builder()
					.setItemsInCart(this.itemsInCart)
					.setBenchedItems(this.benchedItems)
					.setStatus(DisplayCart.Status.READY)
					.setFormattedMerchandiseTotal(getFormattedMerchandiseTotal())
					.setFormattedAppliedFanCash(getFormattedAppliedFanCash())
					.setFormattedAppliedDiscount(getFormattedAppliedDiscount())
					.setCartTotal(cartManager.getCartTotal())
					.setCartTotalGreaterThanFreeShipThreshold(isCartTotalGreaterThanFreeShipThreshold())
					.setPotentialFanCashEarned(getPotentialFanCashEarned())
					.setFreeShipMessage(freeShipCharSequence)
					.setFormattedCartTotal(getFormattedCartTotal())
					.setDerivedExclusionMessage(getDerivedExclusionsCouponMessage())
					.setCouponData(getNewCouponData());

			latestDisplayCart = builder.build();
			// postValue is used because this can run on the executor thread, and it depends on
			// cartLiveData having been created by getCartLiveData.
			cartLiveData.postValue(latestDisplayCart);
		}
	}

	private void updateDisplayCartItems() {
		itemsInCart = getJunoMessageHandler().updateDisplayCartItemJunoMessages(itemsInCart);
	}

	/** Gets a CartJunoMessageHandler from cart manager.
	 *
	 * @return  a JunoMessageHandler
	 */
	@NonNull
	private CartJunoMessageHandler getJunoMessageHandler() {
		// A new handler is built on each call from the manager's current MAPI cart, so messages
		// follow the latest server cart.
		return new JunoMessageHandler(cartManager.getMapiCart());
	}

	/** Returns the potential fan cash earned on the cart, or null if it should not be shown */
	private CharSequence getPotentialFanCashEarned() {
		// Returns null when the manager says fan cash earned should not be shown; otherwise the
		// formatted amount is inserted into an HTML string resource.
		if (cartManager.shouldShowFanCashEarned()) {
			String fanCashEarnedText = currencyUtils.formatCurrencyUsingLocaleSpecificIdentifiers(cartManager.getFanCashEarned());
			return HtmlUtils.fromHtml(getApplication().getString(R.string.dalbenex_earned_fan_cash, fanCashEarnedText));
		}

		return null;
	}

	/** Returns the total value of merchandize in the cart or "" if the amount equals zero */
	private CharSequence getFormattedMerchandiseTotal() {
		BigDecimal merchandiseTotal = cartManager.getMerchandiseTotal();
		// BigDecimal.equals also compares scale, so only a zero of scale 0 gives ""; a value like
		// 0.00 goes on to be formatted.
		if (merchandiseTotal.equals(BigDecimal.ZERO)) {
			return "";
		}

		return currencyUtils.formatCurrencyUsingLocaleSpecificIdentifiers(merchandiseTotal);
	}

	/** Returns the total value of fan cash applied to the cart or  "" if the amount equals zero */
	private CharSequence getFormattedAppliedFanCash() {
		BigDecimal appliedFanCash = cartManager.getAppliedFanCash();
		if (appliedFanCash.equals(BigDecimal.ZERO)) {
			return "";
		}

		// The amount is negated so it reads as a deduction; an applied 5.00 is formatted from
		// -5.00.
		return currencyUtils.formatCurrencyUsingLocaleSpecificIdentifiers(appliedFanCash.negate());
	}

	/**
	 * Follows the same zero rule as the fan cash total, but the discount is formatted with the
	 * sign the manager returns.
	 */
	private CharSequence getFormattedAppliedDiscount() {
		BigDecimal appliedDiscount = cartManager.getAppliedDiscount();
		if (appliedDiscount.equals(BigDecimal.ZERO)) {
			return "";
		}

		return currencyUtils.formatCurrencyUsingLocaleSpecificIdentifiers(appliedDiscount);
	}

	/** Invoked when a quantity selection has been made on a {@code DisplayCartItem}.
	 *
	 * @param viewModel the {@code DisplayCartItem} that a quantity was selected on
	 * @param selectedIndex the selected index of the quantity
	 */
	public void onNewQuantitySelected(DisplayCartItem viewModel, int selectedIndex) {
		// The quantity picker index is zero-based, so index 2 means quantity 3.
		int newQuantity = selectedIndex + 1;

		// Re-selecting the current quantity is a no-op, with no manager call and no new snapshot.
		if (newQuantity == viewModel.getCurrentQuantity()) {
			return;
		}

		// The persistent cart item is found by matching the display item against all saved items,
		// in the cart and on the bench.
		CartItem cartItem = cartModelConverter.getCartItemFromItem(viewModel, cartManager.getAllSavedItems());
		if (cartItem == null) {
			String errorMessage = getApplication().getString(R.string.dalbenex_standard_error_something_didnt_work);
			// The error snapshot copies the previous one and only changes status and message, so
			// the lists stay as they were.
			latestDisplayCart = new DisplayCart.Builder(latestDisplayCart)
					.setStatus(DisplayCart.Status.ERROR)
					.setErrorMessage(errorMessage)
					.build();

			cartLiveData.postValue(latestDisplayCart);
			return;
		}

		// The manager is updated first, then the local row is updated right away; the snapshot
		// stays SYNCING until a callback rebuilds it as READY or ERROR.
		cartManager.updateQuantity(cartItem.getId(), newQuantity);
		DisplayCartItem updatedItemModel = new DisplayCartItem.Builder(viewModel)
				.setCurrentQuantity(newQuantity)
				.build();

		// replace matches by reference, so viewModel must be the exact instance held in
		// itemsInCart; otherwise nothing is replaced.
		replace(itemsInCart, viewModel, updatedItemModel);
		latestDisplayCart = getStandardDisplayCart()
				.setItemsInCart(itemsInCart)
				.setStatus(DisplayCart.Status.SYNCING)
				.build();

		cartLiveData.postValue(latestDisplayCart);
	}

	/** Returns the total cart amount as a formatted currency string */
	private CharSequence getFormattedCartTotal() {
		BigDecimal cartTotal = cartManager.getCartTotal();
		return currencyUtils.formatCurrencyUsingLocaleSpecificIdentifiers(cartTotal);
	}

	/** Invoked when a size selection has been made on a {@code DisplayCartItem}.
	 *
	 * @param viewModel the {@code DisplayCartItem} that a size was selected on
	 * @param selectedIndex the selected index of the size
	 */
	public void onSizeSelected(DisplayCartItem viewModel, int selectedIndex) {
		// selectedIndex indexes the item's own size list, and choosing the size already selected
		// returns without any change.
		String selectedSize = viewModel.getSizes().get(selectedIndex);
		if (selectedSize.equals(viewModel.getSelectedSize())) {
			return;
		}

		// Finds the Item that matches this product in the chosen size; null produces the same
		// error snapshot that the quantity path uses.
		Item selectedItem = getSelectedItem(viewModel, selectedSize);
		if(selectedItem == null) {
			String errorMessage = getApplication().getString(R.string.dalbenex_standard_error_something_didnt_work);
			latestDisplayCart = new DisplayCart.Builder(latestDisplayCart)
					.setStatus(DisplayCart.Status.ERROR)
					.setErrorMessage(errorMessage)
					.build();

			cartLiveData.postValue(latestDisplayCart);
			return;
		}

		onSizeSelected(viewModel, selectedItem);
	}

	private Item getSelectedItem(DisplayCartItem viewModel, String selectedSize) {
		List<CartItem> allSavedItems = cartManager.getAllSavedItems();
		return cartModelConverter.getSelectedItem(viewModel, selectedSize, allSavedItems);
	}

	/** Contains some of the logic for onSizeSelected.
	 * @param viewModel the view model to update
	 * @param selectedItem the selected item.
	 */
	@VisibleForTesting
	void onSizeSelected(DisplayCartItem viewModel, Item selectedItem) {
		// The manager swaps the item on the cart entry first, then the local row takes the new
		// size and the snapshot is marked SYNCING.
		cartManager.updateItem(viewModel.getCartItemId(), selectedItem);
		DisplayCartItem updatedItemModel = new DisplayCartItem.Builder(viewModel)
				.setSelectedSize(selectedItem.getSize())
				.build();

		replace(itemsInCart, viewModel, updatedItemModel);
		latestDisplayCart = getStandardDisplayCart()
				.setItemsInCart(itemsInCart)
				.setStatus(DisplayCart.Status.SYNCING)
				.build();

		cartLiveData.postValue(latestDisplayCart);
	}

	/** Invoked when a benched item is moved back to the cart
	 * @param viewModel the benched item to move to the cart
	 */
	public void onAddBenchedToCartTapped(DisplayCartItem viewModel) {
		// The manager is told only when the persistent item and its id are found, but the local
		// move below always happens.
		CartItem cartItem = cartModelConverter.getCartItemFromItem(viewModel, cartManager.getAllSavedItems());
		if (cartItem != null && cartItem.getId() != null) {
			cartManager.addBenchedItemToCart(cartItem.getId());
		}

		// The row is taken off the bench by equals and added to the end of the in-cart list.
		benchedItems.remove(viewModel);
		itemsInCart.add(viewModel);

		latestDisplayCart = getStandardDisplayCart()
				.setItemsInCart(itemsInCart)
				.setBenchedItems(benchedItems)
				.setStatus(DisplayCart.Status.SYNCING)
				.build();

		// setValue rather than postValue, so this method must be called on the main thread, as
		// LiveData requires.
		cartLiveData.setValue(latestDisplayCart);

		doMoveItemFromBenchToCartFireBaseTracking();
	}

	/** Returns a basic DisplayCart based on latestDisplayCart that other methods can set state onto
	 * @return a basic DisplayCart based on latestDisplayCart
	 */
	private DisplayCart.Builder getStandardDisplayCart() {
		// Copies the previous snapshot and recomputes totals, flags and coupon data from the
		// manager; lists and status carry over unless the caller sets them.
		return new DisplayCart.Builder(latestDisplayCart)
				.setFormattedMerchandiseTotal(getFormattedMerchandiseTotal())
				.setFormattedAppliedFanCash(getFormattedAppliedFanCash())
				.setFormattedAppliedDiscount(getFormattedAppliedDiscount())
				.setCartTotal(cartManager.getCartTotal())
				.setCartTotalGreaterThanFreeShipThreshold(isCartTotalGreaterThanFreeShipThreshold())
				.setPotentialFanCashEarned(getPotentialFanCashEarned())
				.setFormattedCartTotal(getFormattedCartTotal())
				.setDerivedExclusionMessage(getDerivedExclusionsCouponMessage())
				.setCouponData(getNewCouponData());
	}

	/** Returns a derived exclusions message if there is a derived exclusions coupon code and a positive percent off
	 * @return a message with the derived exclusions coupon code, or null
	 */
	private CharSequence getDerivedExclusionsCouponMessage() {
		String derivedExclusionsCouponCode = cartManager.getDerivedExclusionsCouponCode();
		int derivedExclusionsPercentOff = siteSettingsFusedDataManager.getDerivedExclusionsPercentOff();

		// Both conditions must hold; for example, a percent of 20 with a non-empty code fills the
		// HTML resource, while a percent of 0 or an empty code gives null.
		if (!StringUtils.isEmpty(derivedExclusionsCouponCode) && derivedExclusionsPercentOff > 0) {
			return HtmlUtils.fromHtml(getApplication().getString(R.string.dalbenex_derived_exclusions_cart_message, derivedExclusionsPercentOff, derivedExclusionsCouponCode));
		}
		return null;
	}

	/** Replaces an item in the list and returns the index it was replaced at. If the item could not
	 * be found, it returns -1
	 * @param list the list to replace in
	 * @param itemToReplace the item to replace
	 * @param replacementItem the replacement item
	 * @return the index the item was replaced at or -1 if it could not be found in the list
	 */
	private int replace(List<DisplayCartItem> list, DisplayCartItem itemToReplace, DisplayCartItem replacementItem) {
		// Comparison is by reference, and removing then inserting at the same index keeps the rest
		// of the list in its order.
		for (int i = 0 ; i < list.size() ; i++) {
			if (list.get(i) == itemToReplace) {
				list.remove(i);
				list.add(i, replacementItem);
				return i;
			}
		}

		return -1;
	}

	public void onItemSwiped(CartItemAdapter.CartItemViewHolder viewHolder) {
		// The position can be invalid if the row left the adapter before the swipe finished; such
		// swipes are only logged.
		int position = viewHolder.getAdapterPosition();
		if (CollectionUtils.isInvalidRecyclerViewPosition(position)) {
			FanLog.i(TAG, "Selected Item has been removed from the adapter");
			return;
		}

		// The view type picks the list, and the adapter position is used directly as an index into
		// that list.
		int viewType = viewHolder.getItemViewType();
		DisplayCartItem viewModel = null;
		switch (viewType) {
			case CartItemAdapter.CART_ITEM_VIEW_TYPE:
				viewModel = itemsInCart.get(position);
				break;
			case CartItemAdapter.BENCHED_ITEM_VIEW_TYPE:
				viewModel = benchedItems.get(position);
				break;
		}

		onRemoveTapped(viewModel);
	}

	public void onRemoveTapped(DisplayCartItem viewModel) {
		CartItem cartItem = cartModelConverter.getCartItemFromItem(viewModel, cartManager.getAllSavedItems());
		// Stays READY unless an in-cart item is moved to the bench; a benched item being deleted
		// keeps READY.
		DisplayCart.Status updatedStatus = DisplayCart.Status.READY;
		if (cartItem != null) {
			switch (cartItem.getState()) {
				case CartItem.CartState.IN_CART:
					// An in-cart item is not deleted but moved to the bench, both in the manager
					// and locally.
					cartManager.moveItemToBenchFromCart(cartItem.getId());
					itemsInCart.remove(viewModel);

					// The benched copy has its Juno exclusion message cleared, and it is appended
					// to the end of the bench list.
					DisplayCartItem benchedItemViewModel = new DisplayCartItem.Builder(viewModel)
							.setJunoExclusionMessage("")
							.build();

					benchedItems.add(benchedItemViewModel);
					updatedStatus = DisplayCart.Status.SYNCING;

					doRemoveItemFromCartTracking(cartItem);
					doMoveItemToBenchFireBaseTracking();
					break;

				case CartItem.CartState.BENCHED:
					// A benched item is removed from the manager for good and is tracked as a
					// removal from the cart.
					cartManager.removeItemFromBenched(cartItem.getId());
					benchedItems.remove(viewModel);

					doRemoveItemFromCartFireBaseTracking(cartItem);
			}
		} else {
			// With no persistent match, the row is dropped locally from whichever list holds it,
			// and the manager is not called.
			itemsInCart.remove(viewModel);
			benchedItems.remove(viewModel);
		}

		latestDisplayCart = getStandardDisplayCart()
				.setItemsInCart(itemsInCart)
				.setBenchedItems(benchedItems)
				.setStatus(updatedStatus)
				.build();

		// Uses setValue, so this must run on the main thread.
		cartLiveData.setValue(latestDisplayCart);
	}

	/** Handles product tapped events. Gets the product tapped on and then sends a nav event with
	 * the product data to navigate to the product screen.
	 *
	 * @param selectedViewModel the DisplayCartItem that was pressed on
	 */
	public void onProductTapped(final DisplayCartItem selectedViewModel, @IdRes final int imageViewId) {
		// The lookup runs on the executor, and the event is published with postValue from there.
		executor.submit(new Runnable() {
			@Override
			public void run() {
				CartItem cartItem = cartModelConverter.getCartItemFromItem(selectedViewModel, cartManager.getAllSavedItems());
				// A missing cart item, item or product ends the tap silently, with no navigation
				// event.
				if (cartItem == null || cartItem.getItem() == null || cartItem.getItem().getProduct() == null) {
					return;
				}

				Product product = cartItem.getItem().getProduct();
				// Prices are passed as strings, or as null when the product has none.
				String retailPrice = product.getRetailPrice() == null ? null : product.getRetailPrice().toString();
				String salePrice = product.getSalePrice() == null ? null : product.getSalePrice().toString();

				CartNavigation.Builder builder = new CartNavigation.Builder()
						.setAction(CartNavigation.Action.GO_TO_PRODUCT)
						.setProductPriceString(retailPrice)
						.setSalePriceString(salePrice)
						.setPrimaryImageUrl(product.getPrimaryImageUrl())
						.setProductShortName(product.getShortName())
						.setProductImageViewId(imageViewId)
						.setProductIdTapped(cartItem.getProductId());

				ObservableEventWrapper<CartNavigation> event = new ObservableEventWrapper<>(builder.build());
				navigationLiveData.postValue(event);
			}
		});
	}

	/** Handles when the user presses the checkout button.
	 */
	public void onCheckoutButtonTapped() {
		// The checkout tracking event carries the current cart total and count and is sent before
		// the navigation event.
		FabricWrapper.startCheckoutAnswersEvent(new StartCheckoutAnswersEvent(cartManager.getCartTotal(), cartManager.getCartCount()));

		CartNavigation.Builder builder = new CartNavigation.Builder()
				.setAction(CartNavigation.Action.GO_TO_CHECKOUT);

		ObservableEventWrapper<CartNavigation> event = new ObservableEventWrapper<>(builder.build());
		navigationLiveData.postValue(event);
	}

	public void onStartShoppingTapped() {
		CartNavigation.Builder builder = new CartNavigation.Builder()
				.setAction(CartNavigation.Action.GO_TO_HOME_SCREEN);

		ObservableEventWrapper<CartNavigation> event = new ObservableEventWrapper<>(builder.build());
		navigationLiveData.postValue(event);
	}


	/**
	 * True only when no coupon is applied, both free-ship message flags are on, a free-ship coupon
	 * is set, and the total is strictly above the threshold; with a threshold of 50, a total of 50
	 * gives false and 50.01 gives true.
	 */
	private boolean isCartTotalGreaterThanFreeShipThreshold() {
		SiteSettings siteSettings = siteSettingsFusedDataManager.getRawSiteSettings();
		// Coupon presence is read from the checkout data manager here, while coupon data elsewhere
		// comes from the cart manager.
		boolean hasCouponApplied = !StringUtils.isBlank(checkoutFusedDataManager.getAppliedCouponName());
		return !hasCouponApplied
				&& siteSettings.getFreeShippingMessageEnabled() && siteSettings.getShowFreeShipMessageOnCart()
				&& !StringUtils.isBlank(siteSettings.getFreeShipCoupon())
				&& cartManager.getCartTotal().compareTo(siteSettings.getFreeShipThreshold()) > 0;
	}

	public void removeAllItemsFromBench() {
		// Every benched row is removed from the manager by its cart item id; removal tracking is
		// sent only when the persistent item is found.
		for (DisplayCartItem item: benchedItems) {
			CartItem cartItem = cartModelConverter.getCartItemFromItem(item, cartManager.getAllSavedItems());
			if (cartItem != null) {
				doRemoveItemFromCartFireBaseTracking(cartItem);
			}
			cartManager.removeItemFromBenched(item.getCartItemId());
		}

		// The list is cleared after the loop, since removing during the for-each would throw
		// ConcurrentModificationException.
		benchedItems.clear();
		// No status is set, so the snapshot keeps whatever status the previous one had.
		latestDisplayCart = getStandardDisplayCart()
				.setBenchedItems(benchedItems)
				.build();

		cartLiveData.postValue(latestDisplayCart);
	}

	public void fetchLatestCart() {
		// Only forwards to the manager; this method publishes no snapshot itself.
		cartManager.syncCouponOnCart();
	}

	@VisibleForTesting
	void setLatestDisplayCart(DisplayCart latestDisplayCart) {
		this.latestDisplayCart = latestDisplayCart;
	}

	@VisibleForTesting
	void setItemsInCart(List<DisplayCartItem> itemsInCart) {
		this.itemsInCart = itemsInCart;
	}

	@Override
	public void onError(final long cartId, MapiErrorCode errorCode) {
		// The forced setup first republishes a READY snapshot rebuilt from the manager, then the
		// error overlay replaces it; if both posts land before the main thread runs, LiveData
		// delivers only the error snapshot.
		setupCart(true);
		latestDisplayCart = new DisplayCart.Builder(latestDisplayCart)
				.setErrorMessage(errorCode.getMessageAsString())
				.setStatus(DisplayCart.Status.ERROR)
				.build();
		cartLiveData.postValue(latestDisplayCart);
	}


	@Override
	public void onApiCallComplete() {

	}

	@Override
	public void onConfirmedFromApi() {
		// Have to refresh items in cart, because they have updated juno messages
		refreshCartItems();

		// Only the in-cart list is refreshed; benched items carry over from the previous snapshot.
		latestDisplayCart = getStandardDisplayCart()
				.setItemsInCart(itemsInCart)
				.setStatus(DisplayCart.Status.READY)
				.build();

		cartLiveData.postValue(latestDisplayCart);
	}

	private void refreshCartItems() {
		List<CartItem> rawItemsInCart = cartManager.getItemsInCart();
		// The list is rebuilt from the manager, so local edits made while SYNCING are replaced by
		// the confirmed state.
		itemsInCart = cartModelConverter.convertCartItems(rawItemsInCart);

		updateDisplayCartItems();
	}

	@Override
	public void onUpdatedCart() {
		// setupCart(true) already posts a READY snapshot; a second snapshot is then built on top
		// of it with freshly computed totals and posted again.
		setupCart(true);
		latestDisplayCart = getStandardDisplayCart()
				.setItemsInCart(itemsInCart)
				.setBenchedItems(benchedItems)
				.setStatus(DisplayCart.Status.READY)
				.build();

		cartLiveData.postValue(latestDisplayCart);
	}


	private void doRemoveItemFromCartTracking(CartItem cartItem) {
		// Any exception while building or sending the event is caught and logged at verbose level,
		// so tracking failures never interrupt removal.
		try {
			OmnitureEvent event = new OmnitureEvent(getApplication());
			event.setPageName("cart remove");
			event.setPageType("cart remove");
			event.setPe("lnk_o");
			event.setPev2("Cart Remove");
			event.setAction("cart remove");
			event.setEvents("scremove");
			event.setClickInteraction("cart remove");
			// shortName holds sale price times quantity; for example, 19.99 with quantity 2 gives
			// "39.98", and a missing product or price throws into the catch.
			String shortName = cartItem.getItem().getProduct().getSalePrice().multiply(BigDecimal.valueOf(cartItem.getQuantity())).toString();
			event.setProducts(TrackingManager.getProductSpecificInformation(cartItem.getProductId(), cartItem.getQuantity(), cartItem.getItemId(), shortName));
			TrackingManager.track(event);
		} catch (Exception e) {
			FanLog.v(TAG, "Error preparing analytics", e);
		}
	}

	private void doRemoveItemFromCartFireBaseTracking(CartItem cartItem) {
		FirebaseLogHelper firebaseLogHelper = new FirebaseLogHelper(FirebaseManagerSdkInhouseLink.FirebaseLogEventKey.remove_product_from_cart);
		// The product id is sent as a float parameter under the remove-from-cart event key.
		firebaseLogHelper.putFloat("product_id", (float) cartItem.getProductId());
		firebaseLogHelper.putExceptionMessage("remove_product_from_cart");
		firebaseLogHelper.doLogging();
	}


	private void doMoveItemFromBenchToCartFireBaseTracking() {
		// Logs the bench-to-cart event key with a fixed message and no product details.
		FirebaseLogHelper firebaseLogHelper = new FirebaseLogHelper(FirebaseManagerSdkInhouseLink.FirebaseLogEventKey.benched_item_moved_to_cart);
		firebaseLogHelper.putExceptionMessage("Move Item from bench to cart");
		firebaseLogHelper.doLogging();

	}

	private void doMoveItemToBenchFireBaseTracking() {
		// Logs the cart-to-bench event key with a fixed message and no product details.
		FirebaseLogHelper firebaseLogHelper = new FirebaseLogHelper(FirebaseManagerSdkInhouseLink.FirebaseLogEventKey.cart_item_moved_to_benched);
		firebaseLogHelper.putExceptionMessage("Cart Item Moved to Bench");
		firebaseLogHelper.doLogging();
	}

	private void doActivityVisitTracking() {
		// Page-visit tracking runs on the executor, and its failures are only logged.
		executor.submit(new Runnable() {
			@Override
			public void run() {
				try {
					OmnitureEvent event = new OmnitureEvent(getApplication());
					event.setPageName(TrackingManager.createPageNameBreadCrumb("Cart"));
					event.setPageType("cart");
					event.setEvents(TrackingStrings.STANDARD_TRACKING_EVENTS_30_15);
					// The cart count comes from the FusedCartManager singleton rather than the
					// injected cartManager field.
					event.setItemsInCart(Integer.toString(FusedCartManager.getInstance().getCartCount()));
					TrackingManager.track(event);
				} catch (Exception e) {
					FanLog.v(TAG, "Error preparing analytics", e);
				}
			}
		});
	}
}
