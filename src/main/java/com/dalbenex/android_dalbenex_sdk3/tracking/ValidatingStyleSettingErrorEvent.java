/*
 * Immutable event holding an error message together with the name and value of the style setting
 * it concerns; all three are set once in the constructor and exposed through getters, with no
 * checks.
 */
package com.dalbenex.android_dalbenex_sdk3.tracking;

public class ValidatingStyleSettingErrorEvent extends BaseDalbenexEvent {
    private final String errorMessage;
    private final String styleSettingName;
    private final String styleSettingValue;

    public ValidatingStyleSettingErrorEvent(String errorMessage, String styleSettingName, String styleSettingValue) {
        this.errorMessage = errorMessage;
        this.styleSettingName = styleSettingName;
        this.styleSettingValue = styleSettingValue;
    }

    public String getStyleSettingName() {
        return styleSettingName;
    }

    public String getStyleSettingValue() {
        return styleSettingValue;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
