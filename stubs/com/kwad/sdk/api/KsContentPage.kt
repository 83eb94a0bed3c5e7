// Stand-in for the Kuaishou content SDK's content page (com.kwad.sdk.api.KsContentPage) and its fragment: a plain
// androidx Fragment that shows one item at a time; moving on (an upward swipe, or next() from a test) fires
// onVideoPlayPaused and onPageLeave for the item left, then onPageEnter and onVideoPlayStart for the new one.
package com.kwad.sdk.api

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment

class KsContentPage internal constructor() {
    private val fragment = KsContentFragment().also { it.page = this }
    /**
     * This stub calls only onPageLoadSuccess, onPageEnter, onPageLeave, onVideoPlayStart and
     * onVideoPlayPaused. The real SDK also reports load failure, resume, pause, completion and
     * errors, but nothing here does.
     */
    internal val pageLoadListeners = mutableListOf<PageLoadListener>()
    internal var pageListener: PageListener? = null
    internal var videoListener: VideoListener? = null

    fun addPageLoadListener(listener: PageLoadListener) {
        pageLoadListeners.add(listener)
    }

    fun setPageListener(listener: PageListener) {
        pageListener = listener
    }

    fun setVideoListener(listener: VideoListener) {
        videoListener = listener
    }

    fun getFragment(): Fragment = fragment

    class ContentItem(val id: String?, val position: Int)

    interface PageLoadListener {
        fun onPageLoadSuccess(view: View)
        fun onPageLoadFailed(errorCode: Int)
    }

    interface PageListener {
        fun onPageEnter(contentItem: ContentItem)
        fun onPageResume(contentItem: ContentItem)
        fun onPagePause(contentItem: ContentItem)
        fun onPageLeave(contentItem: ContentItem)
    }

    interface VideoListener {
        fun onVideoPlayStart(contentItem: ContentItem)
        fun onVideoPlayPaused(contentItem: ContentItem)
        fun onVideoPlayResume(contentItem: ContentItem)
        fun onVideoPlayCompleted(contentItem: ContentItem)
        fun onVideoPlayError(contentItem: ContentItem, errorCode: Int, extra: Int)
    }
}

/** 内容页 Fragment：一次显示一条短视频（这里是一段文字），上滑切到下一条 */
class KsContentFragment : Fragment() {
    internal var page: KsContentPage? = null
    private var item = KsContentPage.ContentItem("ks_item_1", 0)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        var downY = 0f
        // Unlike the Kuaishou SDK, whose content page plays real short videos, this stub shows
        // only a text label, "快手短视频 #n" counted from 1 on a black background, and moves on after
        // an upward swipe of more than 100 px.
        return TextView(inflater.context).apply {
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.BLACK)
            setOnTouchListener { _, e ->
                if (e.action == MotionEvent.ACTION_DOWN) downY = e.y
                if (e.action == MotionEvent.ACTION_UP && downY - e.y > 100) next()
                true
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        page?.pageLoadListeners?.forEach { it.onPageLoadSuccess(view) }
        enter()
    }

    /** 切到下一条 */
    fun next() {
        val left = item
        page?.videoListener?.onVideoPlayPaused(left)
        page?.pageListener?.onPageLeave(left)
        item = KsContentPage.ContentItem("ks_item_${left.position + 2}", left.position + 1)
        enter()
    }

    private fun enter() {
        (view as? TextView)?.text = "快手短视频 #${item.position + 1}"
        page?.pageListener?.onPageEnter(item)
        page?.videoListener?.onVideoPlayStart(item)
    }
}
