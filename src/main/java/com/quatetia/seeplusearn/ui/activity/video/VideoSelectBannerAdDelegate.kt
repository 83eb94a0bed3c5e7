/*
 * Banner callback for this screen; it passes the view model and trigger value unchanged to
 * BannerAdStateDelegate.
 */
package com.quatetia.seeplusearn.ui.activity.video

import com.quatetia.seeplusearn.ad.adaction.BannerAdStateDelegate
import com.quatetia.seeplusearn.viewmodel.ad.AdsViewModel

class VideoSelectBannerAdDelegate(model: AdsViewModel, value: String) :
    BannerAdStateDelegate(model, value)
