/*
 * Loads play details for a link and claims treasure coins for a watched ad. Each result goes to a
 * nullable LiveData, and failures go to the shared errorState.
 */
package com.quatetia.seeplusearn.viewmodel.video

import androidx.lifecycle.MutableLiveData
import com.quatetia.seeplusearn.common.base.BaseViewModel
import com.quatetia.seeplusearn.data.model.remote.play.PlayDetailData
import com.quatetia.seeplusearn.data.model.remote.play.TreasureClaimData
import com.quatetia.seeplusearn.data.repository.PlayRepository

/**
 * 播放详情页 ViewModel
 */
class VideoPlayViewModel : BaseViewModel() {

    private val playRepository = PlayRepository()

    /**
     * A null repository result is published as null, so observers must handle it.
     */
    val playDetailResult = MutableLiveData<PlayDetailData?>()

    val treasureClaimResult = MutableLiveData<TreasureClaimData?>()

    fun loadPlayDetail(detailLink: String) {
        launchRequest(
            { playDetailResult.value = playRepository.playDetail(detailLink) },
            { errorMessage -> errorState.value = errorMessage }
        )
    }

    /**
     * 宝箱广告获得奖励后，用广告唯一 ID 领取金币
     */
    fun treasureClaim(adUniqueId: String) {
        // On failure treasureClaimResult keeps its previous value and only errorState changes.
        launchRequest(
            { treasureClaimResult.value = playRepository.treasureClaim(adUniqueId) },
            { errorMessage -> errorState.value = errorMessage }
        )
    }
}
