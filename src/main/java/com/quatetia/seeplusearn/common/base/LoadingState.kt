/*
 * The three states of one request, as set by BaseViewModel.launchRequest; Error carries the
 * failure message.
 */
package com.quatetia.seeplusearn.common.base

/**
 * 请求加载状态
 */
sealed class LoadingState {
    object Loading : LoadingState()
    object Success : LoadingState()
    data class Error(val msg: String) : LoadingState()
}
