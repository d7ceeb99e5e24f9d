package com.dalbenex.android_dalbenex_sdk3.initializationTasks

import com.dalbenex.android_dalbenex_sdk3.FanLog
import com.dalbenex.android_dalbenex_sdk3.managers.DalbenexContextManager
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.DefaultRestHeadersFusedDataManager
import com.dalbenex.android_dalbenex_sdk3.utils.ConfigUtils
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import java.io.IOException
import java.util.UUID

class WebVisitorIdInitializationTask: InitializationTask() {

    companion object {
        const val TAG = "WebVisitorIdInitTask"
    }

    override fun getTaskName(): String = TAG

    override fun startTask() {
        super.status = Status.IN_PROGRESS

        //determine if we have collected web visitor id already
        val defaultRestHeadersFusedDataManager = DefaultRestHeadersFusedDataManager.getInstance()

        // Once a web view visitor id is stored, the task completes without changing it, so the id
        // stays stable across runs.
        if (!StringUtils.isEmpty(defaultRestHeadersFusedDataManager.webViewVisitorId)) {
            super.status = Status.COMPLETE
            return
        }

        //dalbenex app uses the same visitor ID as the webview
        val visitorId = defaultRestHeadersFusedDataManager.visitorId

        if(ConfigUtils.isDalbenexApp()) {
            defaultRestHeadersFusedDataManager.setWebViewVisitorId(visitorId)
        } else {
            //Use advertising ID for the web view visitorId only if it is not same as Visitor ID
            val advertisingId = getAdvertisingId().orEmpty()

            // A null id from getAdvertisingId becomes empty here, so tracking limits and
            // connection failures also fall back to a random UUID, as does an id equal to
            // visitorId.
            if(advertisingId.isNotBlank() && advertisingId != visitorId) {
                defaultRestHeadersFusedDataManager.setWebViewVisitorId(advertisingId)
            }
            else {
                defaultRestHeadersFusedDataManager.setWebViewVisitorId(UUID.randomUUID().toString())
            }
        }
        super.status = Status.COMPLETE
    }

    /**
     * Returns null when ad tracking is limited or one of the four caught exceptions occurs; any
     * other exception reaches the caller. The Play services call blocks.
     */
    private fun getAdvertisingId(): String? {
        var advertisingId: String? = null
        try {
            val adInfo =
                AdvertisingIdClient.getAdvertisingIdInfo(DalbenexContextManager.getApplicationContext())
            advertisingId = if (!adInfo.isLimitAdTrackingEnabled)
                adInfo.id
            else
                null
        }
        catch (e: IOException) {
            //Error connecting to Google Play services
            FanLog.e(TAG, "Unrecoverable error connecting to Google Play services")
        }
        catch (e: GooglePlayServicesNotAvailableException) {
            //Google Play services is not available entirely
            FanLog.e(TAG, "Unrecoverable error connecting to Google Play services")
        }
        catch (e: IllegalStateException) {
            //Error connecting to Google Play services
            FanLog.e(TAG, "Unrecoverable error connecting to Google Play services")
        }
        catch (e: GooglePlayServicesRepairableException) {
            //Error connecting to Google Play services
            FanLog.e(TAG, "Unrecoverable error connecting to Google Play services")
        }
        return advertisingId
    }
}
