package com.dalbenex.android_dalbenex_sdk3.managers;

import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.dalbenex.android_dalbenex_sdk3.networking.models.JunoMessage;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiCart;
import com.dalbenex.android_dalbenex_sdk3.utils.CollectionUtils;
import com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels.DisplayCartItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Given a list of Juno Messages extracted from Cart Response, determine which message is the most relevant to display as a Cart item's
 * exclusion message.
 */
public class JunoMessageHandler implements CartJunoMessageHandler {
    /**
     * Code of the message telling that a promotion has been applied to the cart
     */
    private static final String PROMOTION_APPLIED_CODE = "6030";
    /**
     * Code of the message that lists the cart items excluded from the promotion
     */
    @VisibleForTesting
    static final String EXCLUDED_ITEMS_CODE = "6031";

    /**
     * the original collection of juno messages from the cart response
     */
    private List<JunoMessage> junoMessages;
    /**
     * the message for the cart items that are excluded
     */
    private String messageForExcludedItems;

    /**
     * list of cartItemIds that are excluded
     */
    private List<Integer> excludedCartItemIds;

    /**
     * A null cart, or a cart without messages, gives an empty list, so later calls never see a
     * null list.
     */
    public JunoMessageHandler(MapiCart cart) {
        this((cart != null && cart.getJunoMessages() != null) ? cart.getJunoMessages() : new ArrayList<>(0));
    }

    public JunoMessageHandler(List<JunoMessage> cartJunoMessages) {
        junoMessages = cartJunoMessages;
    }

    @Override
    public String getJunoMessage() {
        String message = "";
        // With no messages, the result is an empty string.
        if (cartHasNoJunoMessages()) {
            return message;
        }

        // By default the first message is shown
        message = getMessageFromJunoMessage(junoMessages.get(0));

        // Example: [6031 "A", 6030 "B"] returns "B". A single message returns itself, even when
        // its code is 6030.
        if (hasMultipleMessages() && cartHasPromotionApplied()) {
            //Replace message if discount exists and if there are more than one Promo Message that can be shown
            String promotionMessage = getMessageForCode(PROMOTION_APPLIED_CODE);
            return promotionMessage;
        }
        return message;
    }

    @Override
    public List<DisplayCartItem> updateDisplayCartItemJunoMessages(List<DisplayCartItem> displayCartItems) {
        // These two fields must be set before the loop, because getMessageForCartItem reads them
        // for every item.
        messageForExcludedItems = getMessageForCode(EXCLUDED_ITEMS_CODE);
        excludedCartItemIds = getExcludedCartItemIds();
        List<DisplayCartItem> newDisplayCartItemList = new ArrayList<>();
        for (DisplayCartItem displayItem : displayCartItems) {
            // The input items are not changed. Each one is rebuilt with its exclusion message, or
            // with an empty string when it is not excluded.
            newDisplayCartItemList.add(updateDisplayCartItemWithJunoMessage(displayItem));
        }
        return newDisplayCartItemList;
    }

    @Override
    public List<String> getOtherJunoMessages() {
        // Example: with no 6030, the list [6000 "X", 6031 "Y", 6002 "Z"] gives ["Z"]. With a 6030
        // present, the first message is kept too, unless its code is 6030 or 6031.
        if (cartHasPromotionApplied()) {
            return getJunoMessagesExceptPromotionApplied();
        }
        return getJunoMessagesExceptFirst();
    }

    private boolean hasMultipleMessages() {
        return cartHasJunoMessages() && junoMessages.size() > 1;
    }

    /**
     * get a list of messages that should be shown on the promo applied message
     *
     * @return list of messages (other than the promotion and excluded items messages)
     */
    private List<String> getJunoMessagesExceptPromotionApplied() {
        List<String> messageList = new ArrayList<>();

        for (JunoMessage message : junoMessages) {
            // Codes are compared without regard to case, like every other code check in this
            // class.
            if (message.getCode().equalsIgnoreCase(PROMOTION_APPLIED_CODE) ||
                    message.getCode().equalsIgnoreCase(EXCLUDED_ITEMS_CODE)) {
                continue; // we skip because they should be handled separately
            }
            messageList.add(message.getMessage());
        }

        return messageList;
    }

    /**
     * get the list of messages after the first one
     *
     * @return list of messages (other than the juno message index at 0 and the excluded items messages)
     */
    private List<String> getJunoMessagesExceptFirst() {
        List<String> messageList = new ArrayList<>();

        // Starts at 1 because message 0 is the one getJunoMessage() shows by default.
        for (int i = 1; i < junoMessages.size(); i++) {
            JunoMessage message = junoMessages.get(i);
            if (message.getCode().equalsIgnoreCase(EXCLUDED_ITEMS_CODE)) {
                // the excluded items message is shown as the excluded item label instead
                continue;
            }
            messageList.add(message.getMessage());
        }

        return messageList;
    }

    private boolean cartHasJunoMessages() {
        return !CollectionUtils.isEmptyCollection(junoMessages);
    }

    private boolean cartHasNoJunoMessages() {
        return CollectionUtils.isEmptyCollection(junoMessages);
    }

    private String getMessageFromJunoMessage(JunoMessage message) {
        //We are checking a singular JunoMessage
        return message.getMessage();
    }

    /**
     * Create a copy of the display cart item accepted as a parameter, and set the juno message to it
     *
     * @return copy of the updated display cart item
     */
    private DisplayCartItem updateDisplayCartItemWithJunoMessage(DisplayCartItem displayCartItem) {
        // The order item id is narrowed to int to match the Integer list of excluded ids.
        String message = getMessageForCartItem((int) displayCartItem.getCartItemOrderItemId());

        DisplayCartItem item = new DisplayCartItem
                .Builder(displayCartItem)
                .setJunoExclusionMessage(message)
                .build();

        return item;
    }

    private String getMessageForCartItem(int cartOrderItemId) {

        // Excluded items all share the one text from the first 6031 message.
        if (excludedCartItemIds.contains(cartOrderItemId)) {
            return messageForExcludedItems;
        }
        return "";
    }

    /**
     * Checks to see if a promotion has been applied
     *
     * @return true if has applied promotion. False otherwise
     */
    private boolean cartHasPromotionApplied() {
        if (cartHasNoJunoMessages()) {
            return false;
        }
        for (JunoMessage message : junoMessages) {
            if (message.getCode().equalsIgnoreCase(PROMOTION_APPLIED_CODE)) {
                return true;
            }
        }
        return false;
    }

    @VisibleForTesting
    String getMessageForCode(String messageCode) {
        // Returns the first message with a matching code, or an empty string when there is none.
        if (cartHasJunoMessages()) {
            for (JunoMessage message : junoMessages) {
                if (message.getCode().equalsIgnoreCase(messageCode)) {
                    return message.getMessage();
                }
            }
        }
        return "";
    }

    /**
     * Never null. It takes only the ids of the first 6031 message, and gives an empty list when
     * there is no such message or it has no ids.
     */
    @VisibleForTesting
    @NonNull
    List<Integer> getExcludedCartItemIds() {
        if (cartHasJunoMessages()) {
            for (JunoMessage message : junoMessages) {
                if (message.getCode().equalsIgnoreCase(EXCLUDED_ITEMS_CODE)) {
                    return message.getCartItemIds() != null ? message.getCartItemIds() : new ArrayList<>(0);
                }
            }
        }

        return new ArrayList<>(0);
    }


}
