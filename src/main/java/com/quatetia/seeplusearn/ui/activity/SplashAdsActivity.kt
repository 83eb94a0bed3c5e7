/*
 * Gates entry to MainActivity behind a SplashFragment that asks the user to watch rewarded ads.
 * initData reads from the intent whether configuration already loaded. If it did, initData
 * preloads ads and attaches a fragment built from the cached AdData. If not, it only logs a
 * fallback event, and onResume keeps requesting the configuration. When configuration arrives, the
 * allConfigResult observer stores the ad config, starts the ad SDK, rebuilds the fragment from
 * fresh AdData and starts the chain token check, then loginValid or handleLogin, then openApp and
 * findUserInfo. The fragment calls back through splashListener: showReward plays an ad through
 * showRewardedVideoAd, and complete moves on to MainActivity.
 */
package com.quatetia.seeplusearn.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.quatetia.seeplusearn.App
import com.quatetia.seeplusearn.R
import com.quatetia.seeplusearn.ad.AdShowManager
import com.quatetia.seeplusearn.ad.AdTrigger
import com.quatetia.seeplusearn.ad.Config
import com.quatetia.seeplusearn.ad.adaction.RewardAdStateDelegate
import com.quatetia.seeplusearn.common.DeviceIDManager
import com.quatetia.seeplusearn.common.base.BaseActivity
import com.quatetia.seeplusearn.common.base.LoadingState
import com.quatetia.seeplusearn.common.constants.AdIdGenerator
import com.quatetia.seeplusearn.common.constants.BehaviorTrigger
import com.quatetia.seeplusearn.common.utils.LogUtil
import com.quatetia.seeplusearn.common.utils.SpUtil
import com.quatetia.seeplusearn.common.utils.ToastUtil
import com.quatetia.seeplusearn.common.utils.mainHandler
import com.quatetia.seeplusearn.data.model.local.AppDataManager
import com.quatetia.seeplusearn.data.model.remote.AdData
import com.quatetia.seeplusearn.databinding.ActivitySplashAdsBinding
import com.quatetia.seeplusearn.ui.dialog.TipDialog
import com.quatetia.seeplusearn.viewmodel.SplashViewModel
import com.quatetia.splash.fragment.SplashFragment
import splash.SplashConfig
import imageloader.ImageLoader
import adsdk.AdCallback

class SplashAdsActivity : BaseActivity<ActivitySplashAdsBinding, SplashViewModel>() {
    val TAG: String = "SplashAdsActivity"

    private val adsViewModel by lazy {
        App.adsViewModel
    }
    private var splashFragment: SplashFragment? = null
    /**
     * Starts from the locally cached ad data and is replaced by the allConfigResult observer;
     * every SplashConfig built from it falls back to defaults field by field when it is null.
     */
    private var adData: AdData? = AppDataManager.getAdData()
    private lateinit var tipDialog: TipDialog

    /**
     * Overwritten by the config observer from sys.ad.id and read only by triggerLogin as the login
     * argument.
     */
    private var adId: String? = "0";

    /**
     * Seeded from the intent extra in initData and set true by the allConfigResult observer;
     * onResume reloads configuration only while it is false.
     */
    private var initAllConfigSuccess: Boolean = false

    /**
     * Generated once per activity instance, so every rewarded ad shown from this splash reports
     * the same group id.
     */
    private val adGroupId = AdIdGenerator.generateIdForAdGroupId()

    /**
     * Both places that create a SplashFragment hand it this listener, so it has to be assigned
     * before either of them runs.
     */
    private lateinit var splashListener: SplashFragment.SplashListener

    override fun getViewBinding(): ActivitySplashAdsBinding {
        return ActivitySplashAdsBinding.inflate(layoutInflater)
    }

    override fun getViewModelClass(): Class<SplashViewModel> {
        return SplashViewModel::class.java
    }

    override fun initData() {
        setupWindowInsetsForTopBar()

        tipDialog = TipDialog(
            this@SplashAdsActivity,
            "提示",
            "开通会员后免费查看所有内容，无需再完成广告",
            "去看广告",
            "开通会员"
        )

        // A missing extra reads as false and sends initData down the fallback branch.
        initAllConfigSuccess = intent.getBooleanExtra("initAllConfigSuccess", false)

        splashListener = object : SplashFragment.SplashListener {
            // Marks that ads were seen and increments the visit counter, for example 2 becomes 3,
            // before starting MainActivity; finish() removes the splash from the back stack.
            override fun complete() {
                SpUtil.putBoolean(this@SplashAdsActivity, "FIRST_LOOK_ADS", true)
                // 增加广告结束到app访问主计数
                var lookCount = SpUtil.getInt(this@SplashAdsActivity, "KEY_USER_LOOK_COUNT", 0)
                SpUtil.putInt(this@SplashAdsActivity, "KEY_USER_LOOK_COUNT", lookCount + 1)
                startActivity(Intent(this@SplashAdsActivity, MainActivity::class.java))
                finish()
            }

            override fun loadImg(img: ImageView, url: String?) {
                ImageLoader.loadImage(this@SplashAdsActivity, url, img)
            }

            override fun loadImg2(img: ImageView, url: String?) {
                TODO("Not yet implemented")
            }

            override fun setImg(img: ImageView) {
            }

            // The fragment reports how many ads were already watched; showRewardedVideoAd passes
            // that count plus one to the ad delegate.
            override fun showReward(hasLookAdNum: Int) {
                showRewardedVideoAd(hasLookAdNum)
            }

            override fun showToast(msg: String) {
                ToastUtil.showMessage(msg)
            }
        }

        // No fragment is attached in this branch; the screen stays empty of a splash until the
        // allConfigResult observer fires and adds one.
        if(!initAllConfigSuccess){
            val eventCode = BehaviorTrigger.VIDEO_HOME_FRONT_SHOW.value
            val dimension1 = "other"
            val dimension2 = "userInto"
            val dimension3 = "广告页"
            val description = "漫画产品-本地兜底图展示"
            val source = ""
            val note = "网络请求失败"
            val pageId = "启动页"
            val videoId = ""
            viewModel.behaviorAdd(
                eventCode, dimension1, dimension2, dimension3, description, source, note, pageId, videoId
            )
        }else{
            val eventCode = BehaviorTrigger.VIDEO_HOME_FRONT_SHOW.value
            val dimension1 = "other"
            val dimension2 = "userInto"
            val dimension3 = "广告页"
            val description = "漫画产品-前置图展示"
            val source = ""
            val note = ""
            val pageId = "启动页"
            val videoId = ""
            viewModel.behaviorAdd(
                eventCode, dimension1, dimension2, dimension3, description, source, note, pageId, videoId
            )
            // Ads start loading before the fragment is attached, so they are already being fetched
            // by the time the fragment first asks for a reward ad.
            preLoad()
            // isMinor is compared to the string "0", so a null adData or null isMinor yields
            // false.
            splashFragment = SplashFragment.newInstance(
                SplashConfig(
                    adData?.numberOfAds ?: 3,
                    adData?.imageJson,
                    adData?.progressImageJson,
                    null,
                    adData?.titleOfAds,
                    adData?.isMinor == "0",
                    adData?.buttonCooldown ?: 500
                ), false
            )
            splashFragment?.setListener(splashListener)
            switchFragment(splashFragment)
        }

        // Logged on every initData, whichever branch ran above.
        val eventCode = BehaviorTrigger.VIDEO_USER_INTRO_PRE_AD_PAGE.value
        val dimension1 = "other"
        val dimension2 = "userInto"
        val dimension3 = "广告页"
        val description = "ad-广告"
        val source = ""
        val note = ""
        val pageId = "启动页"
        val videoId = ""
        viewModel.behaviorAdd(
            eventCode, dimension1, dimension2, dimension3, description, source, note, pageId, videoId
        )
    }

    override fun initObserver() {
        // Runs on each emitted configuration: the ad config is stored first, and only then are the
        // SDK started and all ads preloaded.
        viewModel.allConfigResult.observe(this) { allConfigData ->
            LogUtil.d(TAG, "systemInfoResult: $allConfigData")
            initAllConfigSuccess = true
            allConfigData.sys?.ad?.let { Config.setAdConfig(it) }
            App.getInstance().initADSDK()
            AdShowManager.preLoadAllAd(this)
            adData = allConfigData.advertisement;
            // Missing ad config falls back to "0", matching the field default.
            adId = allConfigData.sys?.ad?.id ?: "0"
            //是否首次看广告
            SpUtil.putInt(this, "LOOK_ADS", 1)
            // 预加载广告图片
            allConfigData.advertisement?.let { ad ->
                val imageUrls = (ad.imageJson ?: emptyList()) + (ad.progressImageJson ?: emptyList())
                // Null image lists count as empty; two splash images plus one progress image give
                // three URLs to preload.
                ImageLoader.preloadImages(applicationContext, imageUrls)
            }
            // Each emission adds another fragment to the same container, also after initData's
            // success branch already added one; the field then points to the newest fragment only,
            // so stopSplash and resumeSplash reach just that one.
            splashFragment = SplashFragment.newInstance(
                SplashConfig(
                    adData?.numberOfAds ?: 3,
                    adData?.imageJson,
                    adData?.progressImageJson,
                    null,
                    adData?.titleOfAds,
                    adData?.isMinor == "0",
                    adData?.buttonCooldown ?: 500
                ), false
            )
            splashFragment?.setListener(splashListener)
            switchFragment(splashFragment)

            var token = SpUtil.getString(this, "TOKEN")

            LogUtil.d(TAG, "token: $token")
            // A null or empty token goes straight to device-id login; otherwise the stored token
            // is validated first.
            if (TextUtils.isEmpty(token)) {
                handleLogin()
            } else {
                viewModel.loginValid()
            }
        }
        viewModel.loginValidResult.observe(this) { loginValid ->
            LogUtil.d(TAG, "loginValidResult: $loginValid")
            // Only the exact string "false" triggers a fresh login; any other value proceeds as a
            // valid session.
            if (loginValid.equals("false")) {
                handleLogin()
            } else {
                viewModel.openApp()
                viewModel.findUserInfo()
            }
        }
        viewModel.loginResult.observe(this) { loginData ->
            LogUtil.d(TAG, "loginResult: $loginData")
            // Reaches the same openApp and findUserInfo calls as the valid-token path, so both
            // login routes converge here.
            viewModel.openApp()
            viewModel.findUserInfo()
        }
        viewModel.userInfoResult.observe(this) { userInfo ->
            LogUtil.d(TAG, "userInfoResult: $userInfo")
            LogUtil.d(TAG, "isNoRisk : ${App.isNoRisk}")
        }
        viewModel.openAppResult.observe(this) { openApp ->
            LogUtil.d(TAG, "openAppResult: $openApp")
            // Logs the same pre-ad page event that initData logs, this time after openApp
            // responds.
            val eventCode = BehaviorTrigger.VIDEO_USER_INTRO_PRE_AD_PAGE.value
            val dimension1 = "other"
            val dimension2 = "userInto"
            val dimension3 = "广告页"
            val description = "ad-广告"
            val source = ""
            val note = ""
            val pageId = "启动页"
            val videoId = ""
            viewModel.behaviorAdd(
                eventCode, dimension1, dimension2, dimension3, description, source, note, pageId, videoId
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Called after the base teardown; a null fragment, as in the fallback branch before
        // configuration arrives, makes this a no-op.
        splashFragment?.stopSplash()
    }

    override fun onResume() {
        super.onResume()
        // 配置未加载成功时表示启动页初始化失败，先加载配置
        LogUtil.d(TAG, "onResume")
        // Until a config load succeeds, every resume that finds no load in flight requests it
        // again; once the observer sets the flag, later resumes skip the reload.
        if(!initAllConfigSuccess && viewModel.loadingState.value != LoadingState.Loading){
            // The loading-state check keeps two resumes in a row from starting two overlapping
            // configuration requests.
            viewModel.loadAllConfiguration()
        }
        // Runs on every resume; before any fragment exists the safe call does nothing.
        splashFragment?.resumeSplash()
    }


    /**
     * The reward ad is requested at once and the interstitial 300 ms later on the main handler.
     */
    private fun preLoad() {
        AdShowManager.preRewardAd(this)
        mainHandler.postDelayed({
            AdShowManager.preIntersAd(this)
        }, 300)
    }

    /**
     * Every path ends in triggerLogin: OAID success passes 0, while OAID failure initialises the
     * UM configuration and passes 1 whether or not the UMID lookup succeeds.
     */
    private fun handleLogin() {
        DeviceIDManager.getOaidAsync(object : DeviceIDManager.OaidListener {
            override fun onSuccess(oaid: String) {
                LogUtil.d(TAG, "getOaidAsync: $oaid")
                triggerLogin(0)
            }

            override fun onError(errorMsg: String?) {
                LogUtil.d(TAG, "getOaidAsync: $errorMsg")
                DeviceIDManager.initUMConfigure()
                // 获取OAID失败时改用UMID登录
                DeviceIDManager.getUmidAsync(object : DeviceIDManager.UmidListener {
                    override fun onSuccess(umid: String) {
                        triggerLogin(1)
                    }

                    override fun onError(errorMsg: String?) {
                        triggerLogin(1)
                    }
                })
            }
        })
    }


    /**
     * fromId and the device ids appear only in the log, and only as present or absent flags; the
     * login request itself sends adId.
     */
    fun triggerLogin(fromId: Int) {
        val oaid = DeviceIDManager.oaid ?: ""
        val umid = DeviceIDManager.umid ?: ""
        val boxId = DeviceIDManager.boxId ?: ""
        LogUtil.d(
            TAG,
            "triggerLogin source=$fromId oaid=${oaid.isNotEmpty()} umid=${umid.isNotEmpty()} boxId=${boxId.isNotEmpty()}"
        )

        viewModel.loginByIdentity(adId ?: "0", true)
    }


    /**
     * Uses add rather than replace, so earlier fragments stay in frame_layout; the !! throws if
     * null is passed, which the callers avoid by passing a freshly created fragment.
     */
    private fun switchFragment(targetFragment: Fragment?) {
        val transaction: FragmentTransaction = supportFragmentManager.beginTransaction()
        transaction.add(R.id.frame_layout, targetFragment!!)
        transaction.commit()
    }


    /**
     * Shows one rewarded ad with the watched count plus one, for example 3 after two watched; the
     * VIP flag from App is passed along to the manager.
     */
    private fun showRewardedVideoAd(num: Int) {
        val trigger = AdTrigger.OUT_REWARDED.value;

        AdShowManager.showRewardAd(this, object : RewardAdStateDelegate(
            adsViewModel,
            trigger,
            adGroupId,
            true,
            num + 1,
            loadingDialog
        ) {
            // Scoped to this single ad showing, so a reward from an earlier ad cannot mark a later
            // one as complete.
            var isComplete = false
            override fun onAdClose(adCallback: AdCallback?, transId: String?) {
                super.onAdClose(adCallback, transId)
                // The splash is stopped on every close; the fragment is told of completion only
                // when onReward reported a valid reward first.
                splashFragment?.stopSplash()
                if (isComplete) {
                    splashFragment?.onRewardCompleted()
                }
            }

            override fun onReward(
                adCallback: AdCallback?,
                transId: String?,
                isRewardValid: Boolean,
                rewardResult: Int,
                extInfo: Bundle?
            ) {
                // The delegate's own reward handling runs first; this override only records
                // whether the reward counted.
                super.onReward(adCallback, transId, isRewardValid, rewardResult, extInfo)
                if (isRewardValid) {
                    isComplete = true
                }
            }

            override fun onVideoError(adCallback: AdCallback?, transId: String?) {
                super.onVideoError(adCallback, transId)
                LogUtil.d(TAG, "onVideoError:")
            }
        }, App.isVip())
    }

}
