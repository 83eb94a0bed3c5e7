package com.quatetia.seeplusearn.ui.activity.video

import android.content.Context
import androidx.media3.common.MediaItem
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.ProgressiveMediaSource

/**
 * 播放管理：media3 ExoPlayer 在第一次 [initPlay] 时创建，之后复用
 */
class VideoPlayManager(private val context: Context) {

    private var player: ExoPlayer? = null

    /**
     * 设置播放地址并开始播放；再次调用时从头播放新地址
     */
    fun initPlay(url: String) {
        // media3-exoplayer-hls 不在依赖中：默认工厂遇到 .m3u8 会因缺少 HLS 模块抛异常，所以统一按普通媒体流加载
        val exoPlayer = player ?: ExoPlayer.Builder(context)
            .setMediaSourceFactory(ProgressiveMediaSource.Factory(DefaultDataSource.Factory(context)))
            .build().also { player = it }
        exoPlayer.setMediaItem(MediaItem.fromUri(url))
        exoPlayer.prepare()
        exoPlayer.playWhenReady = true
    }

    /** 未播放过时为 null */
    fun getPlayer(): ExoPlayer? = player

    fun release() {
        player?.release()
        player = null
    }
}
