/*
 * Chooses the string resource for the tax field label: sales tax for a fixed set of country codes,
 * duty/fees for any other country. The constructor resolves the given name to a Country and
 * compares it with the same lookup applied to each listed code.
 */
package com.dalbenex.android_dalbenex_sdk3.utils

import android.support.annotation.StringRes

import com.dalbenex.android_dalbenex_sdk3.R
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Country
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.AddressFusedDataManager

class TaxDutyChooser(countryName: String, private val addressFusedDataManager: AddressFusedDataManager) {
    @StringRes val taxFieldLabel: Int

    init {
        val country: Country? = addressFusedDataManager.getCountryFromName(countryName)
        // Membership uses Country equality, not string comparison. The list is rebuilt on each
        // construction, which costs seven extra manager lookups.
        taxFieldLabel = if (countriesAsCountryObjects().contains(country)) {
            R.string.dalbenex_sales_tax
        } else {
            R.string.dalbenex_duty_slash_fees
        }
    }

    /**
     * Each code goes through getCountryFromName, the lookup also used for countryName. This way
     * both sides of the contains check are Country values from one source.
     */
    private fun countriesAsCountryObjects(): List<Country> {
        val countriesToShowTaxVsDuty = COUNTRIES_TO_SHOW_TAX_VS_DUTY
        val countryObjects = mutableListOf<Country>()
        for (countryIsoAlpha2Code in countriesToShowTaxVsDuty) {
            countryObjects.add(addressFusedDataManager.getCountryFromName(countryIsoAlpha2Code))
        }
        return countryObjects
    }

    companion object {
        private val COUNTRIES_TO_SHOW_TAX_VS_DUTY = listOf(
                "VI",
                "AS",
                "MP",
                "PR",
                "GU",
                "AU",
                "US"
        )
    }
}
