// Stand-in for DanmakuFlameMaster's IDanmakus (the library is not served by the registry),
// under the name DefaultDanmakuParser imports.
package danmakumodel

/**
 * 弹幕集合
 */
interface DanmakuCollection {
    fun size(): Int
}
