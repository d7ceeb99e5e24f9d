/*
 * Backs a screen for adding or editing a stored credit card. initializeWithToken loads all
 * addresses, then either fetches the card for a token or starts a blank one, and attaches a
 * billing address. Field edits arrive through updater objects whose accessors replace the
 * immutable DisplayCreditCard snapshot. Each change posts a new EditCreditCardDisplayModel
 * carrying the snapshot, the address, the current validity and a display state. Saving copies the
 * snapshot back onto the mutable CreditCard and hands it to the card data manager, whose callback
 * posts SAVED or ERROR; deleting posts DELETED or ERROR. getCardData must be called before any of
 * this, since the LiveData field is created only there and every post goes through it.
 */
package com.dalbenex.android_dalbenex_sdk3.viewModels;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.ImageView;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Address;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.CreditCard;
import com.dalbenex.android_dalbenex_sdk3.managers.DataManagerCallback;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.AddressFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.CreditCardFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.RetryOnErrorCallback;
import com.dalbenex.android_dalbenex_sdk3.utils.DalbenexThreadExecutor;
import com.dalbenex.android_dalbenex_sdk3.utils.ImageUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;
import com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels.DisplayCreditCard;
import com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels.EditCreditCardDisplayModel;

import java.util.Calendar;
import java.util.List;

public class CreditCardViewModel extends AndroidViewModel {

    private final AddressFusedDataManager addressFusedDataManager;
    private final CreditCardFusedDataManager creditCardFusedDataManager;
    private final DalbenexThreadExecutor threadExecutor;

    /**
     * Immutable display snapshot; each edit replaces it with a rebuilt copy. It stays null until
     * the first display model is built from creditCardBeingEdited.
     */
    private DisplayCreditCard creditCardBeingDisplayed;
    /**
     * Mutable model that is sent to the data manager; it is set inside the address callback of
     * initializeWithToken.
     */
    private CreditCard creditCardBeingEdited;
    /**
     * Address shown with the card; on save its name is copied onto the card.
     */
    private Address attachedAddress;
    private boolean isEditingExistingCard;
    private MutableLiveData<EditCreditCardDisplayModel> creditCardLiveData;
    /**
     * Only stored here and returned by isCheckout.
     */
    private boolean isCheckout;

    /**
     * Uses the shared manager and executor instances; the four-argument constructor lets them be
     * passed in directly.
     */
    public CreditCardViewModel(@NonNull Application application) {
        this(application,
                AddressFusedDataManager.getInstance(),
                CreditCardFusedDataManager.getInstance(),
                DalbenexThreadExecutor.getInstance());
    }

    public CreditCardViewModel(
            @NonNull Application application,
            AddressFusedDataManager addressFusedDataManager,
            CreditCardFusedDataManager creditCardFusedDataManager,
            DalbenexThreadExecutor threadExecutor) {
        super(application);
        this.addressFusedDataManager = addressFusedDataManager;
        this.creditCardFusedDataManager = creditCardFusedDataManager;
        this.threadExecutor = threadExecutor;
    }

    /**
     * Creates the LiveData on the first call and returns that same instance afterwards; every
     * posting method dereferences it, so this must run first.
     */
    public LiveData<EditCreditCardDisplayModel> getCardData() {
        if (creditCardLiveData == null) {
            creditCardLiveData = new MutableLiveData<>();
        }
        return creditCardLiveData;
    }

    /**
     * Does nothing once creditCardBeingEdited is set, so later calls keep the loaded state. A
     * blank token, or a token with no stored card, starts a new empty card. Otherwise the stored
     * card is edited: it keeps its named address when that name is in the list, and falls back to
     * the default billing address when it isn't.
     */
    public synchronized void initializeWithToken(
            final String token,
            boolean isCheckout) {
        if (creditCardBeingEdited == null) {
            this.isCheckout = isCheckout;
            addressFusedDataManager.getAllAddresses(new DataManagerCallback<List<Address>>() {
                @Override
                public void onBackgroundTasksComplete(List<Address> addresses) {
                    if (StringUtils.isBlank(token)) {
                        creditCardBeingEdited = new CreditCard();
                        isEditingExistingCard = false;
                        getDefaultBillingAddressAndAttachToCreditCard(addresses);
                    } else {
                        creditCardBeingEdited = creditCardFusedDataManager.getCreditCardByToken(token);
                        if (creditCardBeingEdited != null) {
                            isEditingExistingCard = true;
                            if (!StringUtils.isBlank(creditCardBeingEdited.getAddressName())) {
                                // When no address matches, this leaves attachedAddress null before
                                // the fallback below runs.
                                attachedAddress = getAddressWithName(creditCardBeingEdited.getAddressName(), addresses);
                                if (attachedAddress != null) {
                                    creditCardLiveData.postValue(getNewDisplayCreditCardWithExistingState(EditCreditCardDisplayModel.DisplayState.READY));
                                } else {
                                    getDefaultBillingAddressAndAttachToCreditCard(addresses);
                                }
                            } else {
                                getDefaultBillingAddressAndAttachToCreditCard(addresses);
                            }
                        } else {
                            creditCardBeingEdited = new CreditCard();
                            isEditingExistingCard = false;
                            getDefaultBillingAddressAndAttachToCreditCard(addresses);
                        }
                    }
                }

                @Override
                public void onError(String error, @Nullable RetryOnErrorCallback retryAction) {
                    // A loading failure here comes before any snapshot is built, so the posted
                    // model can carry a null card.
                    creditCardLiveData.postValue(getNewErrorDisplayCreditCardWithExistingState(error, retryAction));
                }

                // Exact, case-sensitive name match; the first match in list order wins, and the
                // result is null if none matches.
                Address getAddressWithName(String addressName, List<Address> addresses) {
                    for (Address address : addresses) {
                        if (address.getAddressName().equals(addressName)) {
                            return address;
                        }
                    }
                    return null;
                }

                // Attaches the first address in list order that is flagged as default billing and
                // records its name on the card. If there is none, READY is still posted with
                // whatever attachedAddress already holds.
                void getDefaultBillingAddressAndAttachToCreditCard(List<Address> addresses) {
                    for (Address address : addresses) {
                        if (address.isDefaultBilling()) {
                            attachedAddress = address;
                            creditCardBeingEdited.setAddressName(address.getAddressName());
                            creditCardLiveData.postValue(getNewDisplayCreditCardWithExistingState(EditCreditCardDisplayModel.DisplayState.READY));
                            return;
                        }
                    }
                    creditCardLiveData.postValue(getNewDisplayCreditCardWithExistingState(EditCreditCardDisplayModel.DisplayState.READY));
                }
            });
        }
    }

    public ViewUpdater getNewEditTextViewUpdater(final TextInputLayout view) {
        return new EditTextViewUpdater(view);
    }

    public ViewUpdater getNewLayoutViewUpdater(TextInputLayout layout) {
        // The layout's tag is read as its hint text, so it must be a String or null; any other tag
        // type throws ClassCastException.
        String hint = (String) layout.getTag();
        return new TextLayoutViewUpdater(layout, hint);
    }

    public ViewUpdater getExpirationTextViewUpdater(final ImageView view, final boolean hasBeenFocused) {
        return new ViewUpdater() {
            @Override
            public void onGetNewValidity(boolean valid) {
                // Loads the red close icon only the first time the view has no drawable; later
                // calls reuse it.
                if (view.getDrawable() == null) {
                    Drawable error = view.getContext().getResources().getDrawable(R.drawable.dalbenex_ic_close, null);
                    ImageUtils.safeSetColorFilter(
                            error,
                            view.getContext().getResources().getColor(R.color.dalbenex_red),
                            PorterDuff.Mode.SRC_IN);
                    view.setImageDrawable(error);
                }
                // A valid field hides the icon but keeps its space (INVISIBLE). An invalid one
                // shows it only after the field has been focused; otherwise visibility is left as
                // it was.
                if (valid) {
                    view.setVisibility(View.INVISIBLE);
                } else if (hasBeenFocused) {
                    view.setVisibility(View.VISIBLE);
                }
            }
        };
    }

    /**
     * Each updater pairs a getter and a setter over creditCardBeingDisplayed. The setter rebuilds
     * the snapshot from a Builder copy instead of mutating it, and CreditCardIdempotentUpdater
     * posts READY after a set. The getters dereference the snapshot, so it must already have been
     * built.
     */
    public IdempotentUpdater<String> getCardNameUpdater() {
        return new CreditCardIdempotentUpdater<>(new Accessor<String>() {
            @Override
            public String getValue() {
                return creditCardBeingDisplayed.getDisplayName();
            }

            @Override
            public void setValue(String input) {
                creditCardBeingDisplayed = new DisplayCreditCard.Builder(creditCardBeingDisplayed)
                        .setDisplayName(input)
                        .build();
            }
        });
    }

    public IdempotentUpdater<String> getExpirationMonthUpdater() {
        return new CreditCardIdempotentUpdater<>(new Accessor<String>() {
            @Override
            public String getValue() {
                return creditCardBeingDisplayed.getExpirationMonth();
            }

            @Override
            public void setValue(String input) {
                creditCardBeingDisplayed = new DisplayCreditCard.Builder(creditCardBeingDisplayed)
                        .setExpirationMonth(input)
                        .build();
            }
        });
    }

    public IdempotentUpdater<String> getExpirationYearUpdater() {
        return new CreditCardIdempotentUpdater<>(new Accessor<String>() {
            @Override
            public String getValue() {
                return creditCardBeingDisplayed.getExpirationYear();
            }

            @Override
            public void setValue(String input) {
                creditCardBeingDisplayed = new DisplayCreditCard.Builder(creditCardBeingDisplayed)
                        .setExpirationYear(input)
                        .build();
            }
        });
    }

    /**
     * On each set this also derives the card type from the typed number; the manager's "unknown"
     * result is stored as an empty type.
     */
    public IdempotentUpdater<String> getCardNumberUpdater() {
        return new CreditCardNumberUpdater(new Accessor<String>() {
            @Override
            public String getValue() {
                return creditCardBeingDisplayed.getCardNumber();
            }

            @Override
            public void setValue(String input) {
                DisplayCreditCard.Builder displayCardBuilder = new DisplayCreditCard.Builder(creditCardBeingDisplayed);
                displayCardBuilder.setCardNumber(input);
                String cardType = CreditCardFusedDataManager.getCardType(input);
                displayCardBuilder.setCardType(cardType.equals("unknown") ? "" : cardType);
                creditCardBeingDisplayed = displayCardBuilder.build();
            }
        });
    }

    public boolean isEditingExistingCard() {
        return isEditingExistingCard;
    }

    /**
     * Rebuilds and posts only when the flag really changes, so repeating the same selection posts
     * nothing.
     */
    public void onDefaultSelected(boolean isSelected) {
        if (creditCardBeingDisplayed.isDefault() != isSelected) {
            creditCardBeingDisplayed = new DisplayCreditCard.Builder(creditCardBeingDisplayed)
                    .setDefault(isSelected)
                    .build();
            creditCardLiveData.postValue(getNewDisplayCreditCardWithExistingState(EditCreditCardDisplayModel.DisplayState.READY));
        }
    }

    /**
     * Does nothing before initialization has created a card. On the executor thread, a name equal
     * to the current one ignoring case posts nothing, and a blank name posts an error with no
     * retry action. Any other name replaces both the attached address and the card's address name,
     * then posts READY.
     */
    public void setAddressName(final String addressName) {
        if (creditCardBeingEdited != null) {
            threadExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    String currentAddressId = creditCardBeingEdited.getAddressName();
                    if (!StringUtils.isBlank(addressName) && !addressName.equalsIgnoreCase(currentAddressId)) {
                        attachedAddress = addressFusedDataManager.findAddressByName(addressName);
                        creditCardBeingEdited.setAddressName(addressName);
                        EditCreditCardDisplayModel newCard = getNewDisplayCreditCardWithExistingState(EditCreditCardDisplayModel.DisplayState.READY);
                        creditCardLiveData.postValue(newCard);
                    } else if (StringUtils.isBlank(addressName)) {
                        creditCardLiveData.postValue(getNewErrorDisplayCreditCardWithExistingState("Unable to find address", null));
                    }
                }
            });
        }
    }


    /**
     * An invalid snapshot does nothing and posts nothing. Otherwise the snapshot is copied onto
     * the mutable card first, so the manager receives the edited values. LOADING is then posted,
     * and the card is updated or added depending on whether it was loaded by token.
     */
    public void onSaveTapped() {
        if (creditCardFusedDataManager.isCreditCardValid(creditCardBeingDisplayed, isEditingExistingCard)) {
            copyDisplayInformationToCard(
                    creditCardBeingEdited,
                    creditCardBeingDisplayed,
                    attachedAddress,
                    isEditingExistingCard);
            creditCardLiveData.postValue(getNewDisplayCreditCardWithExistingState(EditCreditCardDisplayModel.DisplayState.LOADING));
            DataManagerCallback<String> cardResponse = new DataManagerCallback<String>() {
                @Override
                public void onBackgroundTasksComplete(String token) {
                    // The returned token is written to both the card and the snapshot before SAVED
                    // is posted, so the posted model carries it.
                    creditCardBeingEdited.setToken(token);
                    creditCardBeingDisplayed = new DisplayCreditCard.Builder(creditCardBeingDisplayed)
                            .setToken(token)
                            .build();
                    creditCardLiveData.postValue(getNewDisplayCreditCardWithExistingState(EditCreditCardDisplayModel.DisplayState.SAVED));
                }

                @Override
                public void onError(String error, @Nullable RetryOnErrorCallback retryAction) {
                    creditCardLiveData.postValue(getNewErrorDisplayCreditCardWithExistingState(error, retryAction));
                }
            };
            if (isEditingExistingCard) {
                creditCardFusedDataManager.updateCreditCard(creditCardBeingEdited, cardResponse);
            } else {
                creditCardFusedDataManager.addCreditCard(creditCardBeingEdited, cardResponse);
            }
        }
    }

    /**
     * Only a card loaded by token is deleted; on a new card this does nothing.
     */
    public void onDeleteTapped() {
        if (isEditingExistingCard) {
            creditCardLiveData.postValue(getNewDisplayCreditCardWithExistingState(EditCreditCardDisplayModel.DisplayState.LOADING));
            creditCardFusedDataManager.deleteCreditCard(creditCardBeingEdited, new DataManagerCallback<String>() {
                @Override
                public void onBackgroundTasksComplete(String token) {
                    creditCardLiveData.postValue(getNewDisplayCreditCardWithExistingState(EditCreditCardDisplayModel.DisplayState.DELETED));
                }

                @Override
                public void onError(String error, @Nullable RetryOnErrorCallback retryAction) {
                    creditCardLiveData.postValue(getNewErrorDisplayCreditCardWithExistingState(error, retryAction));
                }
            });
        }
    }

    public boolean isCheckout() { return isCheckout; }

    /**
     * Builds the snapshot from creditCardBeingEdited only on first use. After that the existing
     * snapshot is reused, so later changes to the mutable card do not show up. Validity is
     * recomputed on every call.
     */
    private EditCreditCardDisplayModel getNewDisplayCreditCardWithExistingState(EditCreditCardDisplayModel.DisplayState newState) {
        if (creditCardBeingDisplayed == null) {
            creditCardBeingDisplayed = getDisplayCreditCardFromCreditCard();
        }
        return new EditCreditCardDisplayModel(
                creditCardBeingDisplayed,
                attachedAddress,
                creditCardFusedDataManager.isCreditCardValid(creditCardBeingDisplayed, isEditingExistingCard),
                newState);
    }

    /**
     * An existing card shows only a masked number, built from a string resource and its last four
     * digits; a new card shows its stored number. A month or year of zero means unset and becomes
     * an empty string. substring(2) drops the first two digits, so a four-digit year shows as its
     * last two, which is the short form that copyDisplayInformationToCard expands again.
     */
    private DisplayCreditCard getDisplayCreditCardFromCreditCard() {
        DisplayCreditCard.Builder displayCardBuilder = new DisplayCreditCard.Builder();
        if (isEditingExistingCard) {
            displayCardBuilder.setCardNumber(
                    getApplication().getResources().getString(
                        R.string.dalbenex_privacy_dots_with_card_number,
                        creditCardBeingEdited.getLastFourDigits()));
        } else {
            displayCardBuilder.setCardNumber(creditCardBeingEdited.getCardNumber());
        }
        displayCardBuilder.setDisplayName(creditCardBeingEdited.getDisplayName());
        displayCardBuilder
                .setExpirationMonth(creditCardBeingEdited.getExpirationMonth() != 0 ? Integer.toString(creditCardBeingEdited.getExpirationMonth()) : "");
        displayCardBuilder
                .setExpirationYear(creditCardBeingEdited.getExpirationYear() != 0 ? Integer.toString(creditCardBeingEdited.getExpirationYear()).substring(2) : "");
        displayCardBuilder.setCardType(creditCardBeingEdited.getCardType());
        displayCardBuilder.setDefault(creditCardBeingEdited.isDefault());
        return displayCardBuilder.build();
    }

    /**
     * Writes the snapshot back onto the card. A null address leaves the card's address name
     * unchanged. The number is copied only for new cards, because an existing card's display
     * number is masked. A blank month or year leaves the stored value as it was, and
     * Integer.parseInt needs digit-only strings here.
     */
    private void copyDisplayInformationToCard(CreditCard cardToPopulate, DisplayCreditCard sourceCard, Address address, boolean isEditingExistingCard) {
        if (address != null) {
            cardToPopulate.setAddressName(address.getAddressName());
        }
        if (!isEditingExistingCard) {
            cardToPopulate.setCardNumber(sourceCard.getCardNumber());
        }
        cardToPopulate.setDisplayName(sourceCard.getDisplayName());
        String expirationMonth = sourceCard.getExpirationMonth();
        if (!StringUtils.isBlank(expirationMonth)) {
            cardToPopulate.setExpirationMonth(Integer.parseInt(expirationMonth));
        }
        String expirationYear = sourceCard.getExpirationYear();
        if (!StringUtils.isBlank(expirationYear)) {
            int year = Integer.parseInt(expirationYear);
            // A two-digit display year is stored with the current century prepended.
            if (expirationYear.length() <= 2) {
                // Integer division makes YEAR / 100 * 100 drop the last two digits, so "7" and
                // "07" both become that base plus 7; strings longer than two digits are kept as
                // full years.
                year += Calendar.getInstance().get(Calendar.YEAR) / 100 * 100;
            }
            cardToPopulate.setExpirationYear(year);
        }
        cardToPopulate.setCardType(sourceCard.getCardType());
        cardToPopulate.setDefault(sourceCard.isDefault());
    }

    /**
     * Unlike the READY path, this does not build a missing snapshot. It attaches the error text
     * and the optional retry action under the ERROR state.
     */
    private EditCreditCardDisplayModel getNewErrorDisplayCreditCardWithExistingState(
            String error,
            RetryOnErrorCallback retryAction) {
        return new EditCreditCardDisplayModel(
                creditCardBeingDisplayed,
                attachedAddress,
                creditCardFusedDataManager.isCreditCardValid(creditCardBeingDisplayed, isEditingExistingCard),
                error,
                EditCreditCardDisplayModel.DisplayState.ERROR,
                retryAction);
    }

    /**
     * Ignores number edits on an existing card, so the masked display text is never written into
     * the snapshot by the number field.
     */
    private class CreditCardNumberUpdater extends CreditCardIdempotentUpdater<String> {
        public CreditCardNumberUpdater(Accessor<String> accessor) {
            super(accessor);
        }

        @Override
        public void setValueIfChanged(String newValue) {
            if (!isEditingExistingCard) {
                super.setValueIfChanged(newValue);
            }
        }
    }


    /**
     * onValueSet posts a READY model with the current snapshot, address and validity.
     */
    private class CreditCardIdempotentUpdater<T> extends IdempotentUpdater<T> {

        CreditCardIdempotentUpdater(Accessor<T> accessor) {
            super(accessor);
        }

        @Override
        public void onValueSet() {
            creditCardLiveData.postValue(getNewDisplayCreditCardWithExistingState(EditCreditCardDisplayModel.DisplayState.READY));
        }

    }



}
