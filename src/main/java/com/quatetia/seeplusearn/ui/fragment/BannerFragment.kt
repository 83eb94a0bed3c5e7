/*
 * Builds one carousel item that shows a cover image and title and, when tapped, runs a reward ad
 * before opening VideoSelectActivity. newInstance serializes the item to JSON in the arguments.
 * initData parses it back lazily, along with the id, and copies both into fields. The click
 * listener set in initClick reads those fields only at tap time, so it uses whatever initData
 * stored.
 */
package com.quatetia.seeplusearn.ui.fragment

import android.content.Intent
import android.text.TextUtils
import android.view.View
import com.quatetia.seeplusearn.App
import com.quatetia.seeplusearn.ad.AdShowManager
import com.quatetia.seeplusearn.ad.AdTrigger
import com.quatetia.seeplusearn.common.base.BaseBlockFragment
import com.quatetia.seeplusearn.common.base.BaseViewModel
import com.quatetia.seeplusearn.data.model.remote.video.CarouselsData
import com.quatetia.seeplusearn.databinding.FragmentBannerBinding
import com.quatetia.seeplusearn.ui.activity.video.VideoSelectActivity
import com.quatetia.seeplusearn.viewmodel.ad.AdsViewModel
import com.google.gson.Gson
import android.os.Bundle
import imageloader.ImageLoader

/**
 * 轮播图单项：展示封面与标题，点击后先展示激励广告再跳转选剧页
 */
class BannerFragment : BaseBlockFragment<FragmentBannerBinding, BaseViewModel>() {

    companion object {
        private const val ARG_RECORDS_DATA = "arg_records_data"
        private const val ARG_ID = "arg_id"

        /**
         * Uses the new fragment's own gson field before it is attached. A null id is stored as a
         * null string, which idArg later turns into an empty string.
         */
        fun newInstance(recordsData: CarouselsData?, id: String?): BannerFragment {
            val fragment = BannerFragment()
            val bundle = Bundle()
            // Gson writes a null recordsData as the text "null", which recordsDataArg reads back
            // as null, so a missing item leaves the cover and title unset.
            bundle.putString(ARG_RECORDS_DATA, fragment.gson.toJson(recordsData))
            bundle.putString(ARG_ID, id)
            fragment.arguments = bundle
            return fragment
        }
    }

    private val TAG = "BannerFragment"

    private var recordsData: CarouselsData? = null

    private var id: String? = null

    private val adsViewModel: AdsViewModel by lazy {
        App.adsViewModel
    }

    override fun getViewBinding(): FragmentBannerBinding {
        return FragmentBannerBinding.inflate(layoutInflater)
    }

    override fun getViewModelClass() = BaseViewModel::class.java

//============================ bind arguments  ====================================

    val gson: Gson = Gson()

    /**
     * Parsed once, on first read. If the arguments or the key are missing, json is null and so is
     * the result.
     */
    private val recordsDataArg: CarouselsData? by lazy {
        val json = arguments?.getString(ARG_RECORDS_DATA)
        json?.let { gson.fromJson(it, CarouselsData::class.java) }
    }

    private val idArg: String by lazy {
        arguments?.getString(ARG_ID) ?: ""
    }

//============================ bind lifecycle=====================================

    override fun initClick() {
        super.initClick()
        binding.rootView.setOnClickListener(View.OnClickListener {
            // The jump runs only as the completion lambda, so the user reaches the selection page
            // after the reward ad flow for trigger COVER_TO_SEARCH.
            AdShowManager.showRewardAdThenJump(
                requireActivity(),
                AdTrigger.COVER_TO_SEARCH.value
            ) {
                // requireActivity throws IllegalStateException if the fragment has been detached
                // by the time the ad flow calls back.
                val requireActivity = requireActivity()
                requireActivity.startActivity(
                    Intent(
                        requireActivity,
                        VideoSelectActivity::class.java
                    ).apply {
                        // 值为空时不放入 extra
                        recordsData?.title?.let { putExtra("name", it) }
                        // After initData, id holds idArg, which is never null, so the id extra is
                        // set even when it is an empty string.
                        id?.let { putExtra("id", it) }
                    })
            }
        })
    }

    override fun initData() {
        super.initData()
        // Copies the lazily parsed arguments into the fields that the click handler reads at tap
        // time.
        recordsData = recordsDataArg
        id = idArg
        recordsData?.let {
            if (TextUtils.isEmpty(it.imageUrl)) {
                ImageLoader.load(requireActivity(), it.imageUrl, binding.img)
            } else {
                ImageLoader.load(requireActivity(), it.imageUrl, binding.img)
            }

            // When recordsData is null this whole block is skipped, and the image and title stay
            // as the layout defines them.
            binding.name.text = it.title

        }
    }

    override fun initObserver() {
        super.initObserver()
    }
}
