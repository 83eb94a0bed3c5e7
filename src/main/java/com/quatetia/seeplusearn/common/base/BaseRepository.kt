/*
 * Retrofit helpers meant to be used in sequence: requestIO runs the call on Dispatchers.IO,
 * handleResult rejects HTTP responses outside 2xx, and checkResponse validates the body's business
 * code and returns its data. Each failure surfaces as ApiException, so callers need to catch only
 * one type.
 */
package com.quatetia.seeplusearn.common.base

import com.quatetia.seeplusearn.data.exception.ApiException
import com.quatetia.seeplusearn.data.model.remote.BaseResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response
import java.io.IOException

/**
 * @Description: 仓库基类，IO 线程请求并校验返回
 */
open class BaseRepository {

    /** 在 IO 线程执行请求，网络异常转为 ApiException */
    suspend fun <T> requestIO(block: suspend () -> Response<BaseResponse<T>>): Response<BaseResponse<T>> =
        withContext(Dispatchers.IO) {
            try {
                block()
            } catch (e: IOException) {
                throw ApiException(-1, "网络异常，请检查网络")
            }
        }

    /** HTTP 状态码非 2xx 时抛出 ApiException */
    fun <T> handleResult(result: Response<BaseResponse<T>>): Response<BaseResponse<T>> {
        if (!result.isSuccessful) {
            throw ApiException(result.code(), result.message().ifEmpty { "请求失败(${result.code()})" })
        }
        return result
    }

    /** 业务 code 非 200 时抛出 ApiException，成功返回 data */
    fun <T> checkResponse(code: Int, message: String, body: BaseResponse<T>?): T? {
        if (code !in 200..299) throw ApiException(code, message)
        if (body == null) throw ApiException(code, "返回数据为空")
        // Example: HTTP 200 with body code 401 throws ApiException(401, body msg or the HTTP
        // message). data may still be null after every check passes.
        if (body.code != 200) throw ApiException(body.code, body.msg ?: message)
        return body.data
    }
}
