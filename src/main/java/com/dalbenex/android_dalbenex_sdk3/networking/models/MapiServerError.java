package com.dalbenex.android_dalbenex_sdk3.networking.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/**
 * The JSON body of every MAPI error response. The code is one of MapiErrorCode's codes (0 when
 * the key is absent); the description is the text shown to the user; "Errors" maps a field name
 * to its validation messages and is null when absent.
 */
public class MapiServerError extends BaseNetworkingModel {

    protected static class Fields {
        private static final String ERROR_CODE = "ErrorCode";
        private static final String ERROR_DESCRIPTION = "ErrorDescription";
        private static final String ERROR_HASH = "ErrorHash";
        private static final String ERRORS = "Errors";
    }

    @SerializedName(Fields.ERROR_CODE)
    protected int errorCode;

    @SerializedName(Fields.ERROR_DESCRIPTION)
    protected String errorDescription;

    @SerializedName(Fields.ERROR_HASH)
    protected String errorHash;

    @SerializedName(Fields.ERRORS)
    protected Map<String, List<String>> errors;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public String getErrorHash() {
        return errorHash;
    }

    public Map<String, List<String>> getErrors() {
        return errors;
    }
}
