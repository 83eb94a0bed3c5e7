/*
 * Base ViewModel that runs requests in viewModelScope, so they are cancelled with the ViewModel.
 * launchRequest moves loadingState through Loading and then Success or Error, stores an
 * ApiException in apiException, and passes the failure message to onError.
 * launchRequestGlobalSilent only logs failures and writes no LiveData.
 */
package com.quatetia.seeplusearn.common.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.quatetia.seeplusearn.common.utils.LogUtil
import com.quatetia.seeplusearn.data.exception.ApiException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * @Description: ViewModel 基类，统一发起请求并分发错误
 */
open class BaseViewModel : ViewModel() {

    val errorState = MutableLiveData<String>()

    val apiException = MutableLiveData<ApiException?>()

    val loadingState = MutableLiveData<LoadingState>()

    /**
     * 在主线程协程中执行请求；ApiException 先写入 apiException 再回调 onError
     */
    fun launchRequest(block: suspend () -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch {
            // Setting value directly requires the main thread, which holds here because
            // viewModelScope dispatches on Dispatchers.Main.immediate.
            loadingState.value = LoadingState.Loading
            try {
                block()
                loadingState.value = LoadingState.Success
            } catch (e: CancellationException) {
                throw e
            } catch (e: ApiException) {
                apiException.value = e
                loadingState.value = LoadingState.Error(e.message)
                onError(e.message)
            } catch (e: Exception) {
                val msg = e.message ?: "请求失败"
                loadingState.value = LoadingState.Error(msg)
                onError(msg)
            }
        }
    }

    /**
     * 静默请求：失败只记日志
     */
    fun launchRequestGlobalSilent(block: suspend () -> Unit) {
        viewModelScope.launch {
            try {
                block()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                LogUtil.e("BaseViewModel", "silent request failed: ${e.message}")
            }
        }
    }
}
