/*
 * Builds Retrofit services that share one OkHttp client, and caches one Retrofit instance per base
 * URL.
 */
package com.quatetia.seeplusearn.data.api.config

import com.quatetia.seeplusearn.App
import com.quatetia.seeplusearn.R
import com.quatetia.seeplusearn.common.utils.SpUtil
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Retrofit 配置：后端地址取自 Java 系统属性 seeplusearn.baseUrl，缺省为 R.string.base_url
 */
object RetrofitConfig {
    /**
     * Keyed by base URL and touched only inside the synchronized createService, since HashMap
     * itself is not thread-safe.
     */
    private val retrofits = HashMap<String, Retrofit>()

    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                val token = SpUtil.getString(App.instance, "TOKEN") ?: ""
                // The token is read from storage on each request, so a newly saved token applies
                // at once; without one, an empty header is sent.
                chain.proceed(chain.request().newBuilder().header("token", token).build())
            }
            .build()
    }

    /**
     * The system property overrides the resource value.
     */
    fun baseUrl(): String =
        System.getProperty("seeplusearn.baseUrl") ?: App.instance.getString(R.string.base_url)

    @Synchronized
    fun <T> createService(clazz: Class<T>): T {
        val url = baseUrl()
        val retrofit = retrofits.getOrPut(url) {
            Retrofit.Builder()
                .baseUrl(url)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        }
        return retrofit.create(clazz)
    }
}
