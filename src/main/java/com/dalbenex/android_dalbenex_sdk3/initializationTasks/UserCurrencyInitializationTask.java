package com.dalbenex.android_dalbenex_sdk3.initializationTasks;

import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.DefaultRestHeadersFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.utils.ConfigUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.CurrencyUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;

import java.util.Locale;

/**
 * Sets the user currency once. A stored currency is kept; otherwise it is derived from the default
 * locale.
 */
public class UserCurrencyInitializationTask extends InitializationTask {

    private static final String USER_CURRENCY_TASK = "UserCurrencyInitializationTask";

    public UserCurrencyInitializationTask() {

    }

    //region Initialization Task Methods
    @Override
    public void startTask() {
        super.setStatus(Status.IN_PROGRESS);

        final String currency = DefaultRestHeadersFusedDataManager.getInstance().getUserCurrency();
        if (!StringUtils.isEmpty(currency)) {
            super.setStatus(Status.COMPLETE);
            return;
        }

        // The locale comes from the default REST headers, which may not be populated yet.
        String locale = DefaultRestHeadersFusedDataManager.getInstance().getDefaultRestHeaders().getLocale();

        //Make sure we have something to key off of
        if (StringUtils.isEmpty(locale)) {
            //Default not set yet, so try again later
            super.setStatus(Status.NEEDS_STARTING);
            return;
        }

        // The locale is stored in Locale.toString() form, e.g. "en_CA".
        final boolean isCanadaLocale = Locale.CANADA.toString().equalsIgnoreCase(locale);
        final boolean isCanadaFrenchLocale = Locale.CANADA_FRENCH.toString().equalsIgnoreCase(locale);

        //If this is an nhl SDK, and the locale is Canada or French Canada set the user currency to CAD, otherwise set to USD
        if (ConfigUtils.getInstance().isNhlSdk() && (isCanadaLocale || isCanadaFrenchLocale)) {
            DefaultRestHeadersFusedDataManager.getInstance().setUserCurrency(CurrencyUtils.CurrencyTypes.CAD.name());
        } else {
            DefaultRestHeadersFusedDataManager.getInstance().setUserCurrency(CurrencyUtils.CurrencyTypes.USD.name());
        }

        super.setStatus(Status.COMPLETE);
    }

    @Override
    public String getTaskName() {
        return USER_CURRENCY_TASK;
    }

    //endregion
}
