// Stand-in for DanmakuFlameMaster's Danmakus (the library is not served by the registry),
// under the name DefaultDanmakuParser imports.
package danmakucollection

import danmakumodel.DanmakuCollection

/**
 * 弹幕列表：无参构造时为空
 */
class DanmakuList : DanmakuCollection {
    private val items = ArrayList<String>()

    override fun size(): Int = items.size
}
