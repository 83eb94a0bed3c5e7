/*
 * Thin wrappers over Glide for loading URLs into image views and warming its cache.
 */
package imageloader

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide

/**
 * 图片加载（Glide）
 */
object ImageLoader {

    fun load(ctx: Context, url: String?, iv: ImageView?) {
        // A null view is ignored. loadImage has no such check because its view parameter is
        // non-null.
        if (iv == null) return
        Glide.with(ctx).load(url).into(iv)
    }

    /** 优先加载宽图，没有时用普通图 */
    fun loadWithWide(ctx: Context, url: String?, wideUrl: String?, iv: ImageView?) {
        // A null or empty wide URL falls back to url.
        load(ctx, if (wideUrl.isNullOrEmpty()) url else wideUrl, iv)
    }

    fun loadImage(ctx: Context, url: String?, iv: ImageView) {
        Glide.with(ctx).load(url).into(iv)
    }

    /** 预加载图片到缓存 */
    fun preloadImages(ctx: Context, urls: List<String>) {
        // Empty URLs are skipped. The application context keeps preloading from being tied to a
        // screen's lifecycle.
        urls.filter { it.isNotEmpty() }.forEach { Glide.with(ctx.applicationContext).load(it).preload() }
    }
}
