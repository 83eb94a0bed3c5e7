// Stand-in for DanmakuFlameMaster's IDanmakus (the library is not served by the registry).
package master.flame.danmaku.danmaku.model

/**
 * 弹幕集合
 */
interface IDanmakus {
    fun size(): Int
}
