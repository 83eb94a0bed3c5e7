package com.quatetia.seeplusearn.ui.activity.video

import com.quatetia.seeplusearn.ad.adaction.BannerAdStateDelegate
import com.quatetia.seeplusearn.viewmodel.ad.AdsViewModel

/**
 * 去详情提示弹窗底部 banner 的回调，与 VideoSelectBannerAdDelegate 相同，无额外行为
 */
class GoDetailsBannerAdDelegate(model: AdsViewModel, value: String) :
    BannerAdStateDelegate(model, value)
