// Stand-in for DanmakuFlameMaster (com.github.ctiao:DanmakuFlameMaster, not served by the registry):
// the parser base class under the name DefaultDanmakuParser imports.
package master.flame.danmaku.danmaku.parser

import master.flame.danmaku.danmaku.model.IDanmakus

/**
 * 弹幕解析器基类：[getDanmakus] 只调用一次 [parse] 并缓存结果
 */
abstract class BaseDanmakuParser {
    private var danmakus: IDanmakus? = null

    fun getDanmakus(): IDanmakus = danmakus ?: parse().also { danmakus = it }

    protected abstract fun parse(): IDanmakus
}
