package com.quatetia.seeplusearn.viewmodel

import com.quatetia.seeplusearn.common.base.BaseViewModel

/**
 * 首页短视频（HomeFragment）的 ViewModel：loadingState / errorState 来自 BaseViewModel
 */
class DramaViewModel : BaseViewModel()
