package com.dalbenex.android_dalbenex_sdk3.managers;

import com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels.DisplayCartItem;

import java.util.List;

/**
 * Responsible for providing top level cart messages, item level cart messages, and updating cart items with messages
 */
public interface CartJunoMessageHandler {
    /**
     * Get the top level cart message. This should appear at the top of a cart display. Typically a congratulatory message.
     * @return String message
     */
    String getJunoMessage();

    /**
     * These + the top level message should be html-parsed together for display.
     * @return List of string juno messages
     */
    List<String> getOtherJunoMessages();

    /**
     * For modifying a list of display cart items to include juno messages.
     * @param displayCartItems items to update
     * @return the updated display cart items
     */
    List<DisplayCartItem> updateDisplayCartItemJunoMessages(final List<DisplayCartItem> displayCartItems);
}
