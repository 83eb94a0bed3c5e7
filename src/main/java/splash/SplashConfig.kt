package splash

/**
 * 前置广告页配置
 * @param numberOfAds 需要看完的激励广告数
 * @param imageList 广告页图片，按已看广告数切换（不够时停在最后一张）
 * @param progressImageList 进度图片，按已看广告数切换
 * @param placeholderRes 没有图片地址时显示的本地图片；为 null 时交给 SplashListener.setImg
 * @param title 标题
 * @param showProgress 是否显示观看进度文字
 * @param buttonCooldown 按钮冷却时间（毫秒），冷却结束后才能看广告
 */
data class SplashConfig(
    val numberOfAds: Int,
    val imageList: List<String>?,
    val progressImageList: List<String>?,
    val placeholderRes: Int?,
    val title: String?,
    val showProgress: Boolean,
    val buttonCooldown: Int
)
