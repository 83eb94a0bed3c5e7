/*
 * Owns at most one ExoPlayer, built lazily by initPlay and dropped by release, so the next
 * initPlay builds a fresh one.
 */
package com.quatetia.seeplusearn.ui.activity.video

import android.content.Context
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer

/**
 * 播放管理：media3 ExoPlayer 在第一次 [initPlay] 时创建，之后复用
 */
class VideoPlayManager(private val context: Context) {

    private var player: ExoPlayer? = null

    /**
     * 设置播放地址并开始播放；再次调用时从头播放新地址
     */
    fun initPlay(url: String) {
        // Reuses the existing player. setMediaItem replaces the previous item, and playWhenReady
        // starts playback once prepare has finished.
        val exoPlayer = player ?: ExoPlayer.Builder(context).build().also { player = it }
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
