// Stand-in for DanmakuFlameMaster's Danmakus (the library is not served by the registry).
package master.flame.danmaku.danmaku.model.android

import master.flame.danmaku.danmaku.model.IDanmakus

/**
 * 弹幕列表：无参构造时为空
 */
class Danmakus : IDanmakus {
    private val items = ArrayList<String>()

    override fun size(): Int = items.size
}
