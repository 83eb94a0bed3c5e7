/*
 * Interstitial callback for this screen; it forwards the view model and trigger value to
 * IntersAdStateDelegate with showIfLoaded set to false.
 */
package com.quatetia.seeplusearn.ui.activity.video

import com.quatetia.seeplusearn.ad.adaction.IntersAdStateDelegate
import com.quatetia.seeplusearn.viewmodel.ad.AdsViewModel

class VideoSelectIntersAdDelegate(model: AdsViewModel, value: String) :
    IntersAdStateDelegate(
        model,
        value,
        showIfLoaded = false
    )
