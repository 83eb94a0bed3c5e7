// Stand-in for the ad SDK's ad-info object (eCPM info) that the SDK hands to every ad callback.
package adsdk

/**
 * 广告信息：来源、类型、价格、DSP、eCPM、请求 id
 */
interface AdCallback {
    fun sourceId(): String?
    fun adType(): String?
    fun price(): String?
    fun dspName(): String?
    fun ecpm(): String?
    fun requestId(): String?
}
