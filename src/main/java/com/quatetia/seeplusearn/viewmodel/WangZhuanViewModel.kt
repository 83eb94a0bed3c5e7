/*
 * Exposes the earning page's requests: profile, sign-in claim, red-packet grab, coin exchange with
 * its double-reward steps, extra task claims and the box page name. Each method wraps one
 * WangZhuanRepository call in launchRequest and sets a nullable LiveData, so a null response is
 * published as null. Methods without a handler parameter use showError. exchange, claimExtraTask
 * and loadBoxPageName take the caller's handler instead, so their failures are not written to
 * errorState here.
 */
package com.quatetia.seeplusearn.viewmodel

import androidx.lifecycle.MutableLiveData
import com.quatetia.seeplusearn.common.base.BaseViewModel
import com.quatetia.seeplusearn.common.utils.ToastUtil
import com.quatetia.seeplusearn.data.api.ExchangeDoubleRequest
import com.quatetia.seeplusearn.data.api.ExtraTaskClaimRequest
import com.quatetia.seeplusearn.data.api.RedPacketGrabRequest
import com.quatetia.seeplusearn.data.api.SignInClaimRequest
import com.quatetia.seeplusearn.data.model.remote.wangzhuan.BoxPageNameResponse
import com.quatetia.seeplusearn.data.model.remote.wangzhuan.CoinDoubleConfirmVO
import com.quatetia.seeplusearn.data.model.remote.wangzhuan.CoinDoubleRewardVO
import com.quatetia.seeplusearn.data.model.remote.wangzhuan.CoinExchangeResultVO
import com.quatetia.seeplusearn.data.model.remote.wangzhuan.ExtraTaskClaimResponse
import com.quatetia.seeplusearn.data.model.remote.wangzhuan.RedPacketGrabResponse
import com.quatetia.seeplusearn.data.model.remote.wangzhuan.SignInClaimResponse
import com.quatetia.seeplusearn.data.model.remote.wangzhuan.WangZhuanProfileResponse
import com.quatetia.seeplusearn.data.repository.WangZhuanRepository

/**
 * 赚钱页 ViewModel
 */
class WangZhuanViewModel : BaseViewModel() {

    private val wangZhuanRepository = WangZhuanRepository()

    val profileResult = MutableLiveData<WangZhuanProfileResponse?>()
    val signInClaimResult = MutableLiveData<SignInClaimResponse?>()
    val redPacketGrabResult = MutableLiveData<RedPacketGrabResponse?>()
    val exchangeResult = MutableLiveData<CoinExchangeResultVO?>()
    val exchangeDoubleRewardResult = MutableLiveData<CoinDoubleRewardVO?>()
    val exchangeDoubleConfirmResult = MutableLiveData<CoinDoubleConfirmVO?>()
    val extraTaskClaimResult = MutableLiveData<ExtraTaskClaimResponse?>()
    val boxPageNameResult = MutableLiveData<BoxPageNameResponse?>()

    /** 没有失败回调的请求：记入 errorState 并提示 */
    private val showError: (String) -> Unit = { errorMessage ->
        errorState.value = errorMessage
        ToastUtil.showMessage(errorMessage)
    }

    fun loadProfile() {
        launchRequest({ profileResult.value = wangZhuanRepository.profile() }, showError)
    }

    fun signInClaim(req: SignInClaimRequest) {
        launchRequest({ signInClaimResult.value = wangZhuanRepository.signInClaim(req) }, showError)
    }

    /** 签到广告全部看完：带上各条广告 id 领取 */
    fun signInClaimWithAdSync(adUniqueIds: List<String>) {
        // Delegates to signInClaim, so it shares signInClaimResult and the showError handling.
        signInClaim(SignInClaimRequest(adUniqueIds = adUniqueIds))
    }

    /** 抢红包广告看完：带上广告 id 与看广告前的今日次数 */
    fun grabRedPacketWithAdSync(adUniqueId: String, grabCount: Int) {
        // A successful response replaces redPacketGrabResult. Failures go through showError as a
        // toast plus errorState.
        launchRequest(
            { redPacketGrabResult.value = wangZhuanRepository.grabRedPacket(RedPacketGrabRequest(adUniqueId, grabCount)) },
            showError
        )
    }

    /** 全部金币兑换现金，失败走 onError（apiException 先行写入） */
    fun exchange(onError: (String) -> Unit) {
        // The caller's onError replaces showError. Nothing is written to errorState and no toast
        // appears unless the caller does it.
        launchRequest({ exchangeResult.value = wangZhuanRepository.exchange() }, onError)
    }

    /**
     * Both double steps send the same single-id request shape but publish to separate LiveData, so
     * observers can tell the reward step from the confirm step.
     */
    fun exchangeDoubleRewardWithAdSync(adUniqueId: String) {
        launchRequest(
            { exchangeDoubleRewardResult.value = wangZhuanRepository.exchangeDoubleReward(ExchangeDoubleRequest(adUniqueId)) },
            showError
        )
    }

    fun exchangeDoubleConfirmWithAdSync(adUniqueId: String) {
        launchRequest(
            { exchangeDoubleConfirmResult.value = wangZhuanRepository.exchangeDoubleConfirm(ExchangeDoubleRequest(adUniqueId)) },
            showError
        )
    }

    fun claimExtraTask(req: ExtraTaskClaimRequest, onError: (String) -> Unit) {
        // Failure goes only to the given onError, not to errorState.
        launchRequest({ extraTaskClaimResult.value = wangZhuanRepository.claimExtraTask(req) }, onError)
    }

    fun loadBoxPageName(onError: (String) -> Unit) {
        // As with claimExtraTask, errors reach only the caller's handler.
        launchRequest({ boxPageNameResult.value = wangZhuanRepository.boxPageName() }, onError)
    }
}
