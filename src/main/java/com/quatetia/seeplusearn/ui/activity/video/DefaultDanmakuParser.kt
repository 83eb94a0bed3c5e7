package com.quatetia.seeplusearn.ui.activity.video

import danmakucollection.DanmakuList
import danmakumodel.DanmakuCollection
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser

class DefaultDanmakuParser : BaseDanmakuParser() {
    override fun parse(): DanmakuCollection {
        // Always returns an empty list, so no danmaku are ever loaded from this parser.
        return DanmakuList()
    }
}
