/*
 * Loads the carousel items for the video page into LiveData and sends failures to the shared
 * errorState.
 */
package com.quatetia.seeplusearn.viewmodel

import androidx.lifecycle.MutableLiveData
import com.quatetia.seeplusearn.common.base.BaseViewModel
import com.quatetia.seeplusearn.data.model.remote.video.CarouselsData
import com.quatetia.seeplusearn.data.repository.VideoRepository

/**
 * 主页面 ViewModel：影视页轮播图
 */
class MainViewModel : BaseViewModel() {

    private val videoRepository = VideoRepository()

    /** 影视页轮播图列表 */
    val carouselsResult = MutableLiveData<List<CarouselsData>>()

    fun loadCarousels() {
        // A failed request leaves carouselsResult at its previous value and writes the message to
        // errorState.
        launchRequest(
            {
                // A null list from the server shows an empty carousel.
                carouselsResult.value = videoRepository.carousels() ?: emptyList()
            },
            { errorMessage ->
                errorState.value = errorMessage
            }
        )
    }
}
