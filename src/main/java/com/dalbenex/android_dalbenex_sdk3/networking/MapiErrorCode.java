package com.dalbenex.android_dalbenex_sdk3.networking;

import android.support.annotation.StringRes;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.managers.DalbenexContextManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Error codes of MAPI error responses (MapiServerError "ErrorCode"), each with the message shown
 * for it. API_CALL_FAILED and SOMETHING_DID_NOT_WORK are reported by the app itself when no answer,
 * or no usable one, came back. A code may stand for more than one constant: the server answers
 * 6006 both when a line's quantity was cut to what is on hand and when nothing is left, and the
 * cart tells the two apart by the line the server returns.
 */
public enum MapiErrorCode {
    API_CALL_FAILED(1001, R.string.dalbenex_error_api_call_failed),
    GIFT_CARD_REQUIRES_PIN(6020, R.string.dalbenex_gift_card_pin_required),
    INVALID_ITEM(6002, R.string.dalbenex_mapi_error_invalid_item),
    INVALID_ORDER(6001, R.string.dalbenex_mapi_error_invalid_order),
    ITEM_OUT_OF_STOCK(6005, R.string.dalbenex_mapi_error_item_out_of_stock),
    ITEM_QUANTITY_ZERO(6006, R.string.dalbenex_mapi_error_item_quantity_zero),
    MODIFIED_ORDER_ITEMS(6008, R.string.dalbenex_mapi_error_modified_order_items),
    ORDER_ITEM_NOT_FOUND(6003, R.string.dalbenex_mapi_error_order_item_not_found),
    ORDER_UPDATE_FAILED(6004, R.string.dalbenex_mapi_error_order_update_failed),
    QUANTITY_ADJUSTED(6006, R.string.dalbenex_mapi_error_quantity_adjusted),
    SOMETHING_DID_NOT_WORK(1000, R.string.dalbenex_standard_error_something_didnt_work);

    private final int code;
    @StringRes
    private final int messageResId;

    MapiErrorCode(int code, @StringRes int messageResId) {
        this.code = code;
        this.messageResId = messageResId;
    }

    public int getCode() {
        return code;
    }

    public String getMessageAsString() {
        return DalbenexContextManager.getApplicationContext().getString(messageResId);
    }

    /**
     * @return every constant with the given code, in declaration order; empty when none has it
     */
    public static List<MapiErrorCode> findByErrorCode(int code) {
        List<MapiErrorCode> errorCodes = new ArrayList<>();
        for (MapiErrorCode errorCode : values()) {
            if (errorCode.code == code) {
                errorCodes.add(errorCode);
            }
        }
        return errorCodes;
    }
}
