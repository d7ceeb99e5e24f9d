/*
 * Holds the values the account screen displays: name, creation date and fan-cash balance as
 * ready-made strings, plus three flags. All are final and set in one constructor call, so a change
 * on screen means building a new instance.
 */
package com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels;

public class DisplayAccountScreen {
    private final String name;
    private final String creationDate;
    private final String fanCashBalance;
    private final boolean fanCashBalanceEnabled;
    private final boolean showFanCashTile;
    private final boolean isFingerprintSupported;

    public DisplayAccountScreen(String name, String creationDate, String fanCashBalance, boolean fanCashBalanceEnabled,
                                boolean showFanCashTile, boolean isFingerprintSupported) {
        this.name = name;
        this.creationDate = creationDate;
        this.fanCashBalance = fanCashBalance;
        this.fanCashBalanceEnabled = fanCashBalanceEnabled;
        this.showFanCashTile = showFanCashTile;
        this.isFingerprintSupported = isFingerprintSupported;
    }

    public String getName() {
        return this.name;
    }

    public String getCreationDate() {
        return this.creationDate;
    }

    public String getFanCashBalance() {
        return this.fanCashBalance;
    }

    /**
     * The getter names differ from the field names; this returns fanCashBalanceEnabled.
     */
    public boolean isFanCashEnabled() {
        return this.fanCashBalanceEnabled;
    }

    /**
     * Returns the showFanCashTile flag despite the getter's name, so match against the
     * constructor's fifth argument.
     */
    public boolean shouldShowFanCashTitle() {
        return this.showFanCashTile;
    }

    public boolean isFingerprintSupported() {
        return isFingerprintSupported;
    }
}
