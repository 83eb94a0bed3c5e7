/*
 * Supplies the danmaku view with a parser whose parse returns a new, empty Danmakus collection.
 */
package com.quatetia.seeplusearn.ui.activity.video

import master.flame.danmaku.danmaku.model.IDanmakus
import master.flame.danmaku.danmaku.model.android.Danmakus
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser

class DefaultDanmakuParser : BaseDanmakuParser() {
    override fun parse(): IDanmakus {
        return Danmakus()
    }
}
