// Stand-in for DanmakuFlameMaster's DanmakuView (the library is not served by the registry):
// a plain View that takes its danmaku from a parser; it draws nothing.
package master.flame.danmaku.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import master.flame.danmaku.danmaku.model.IDanmakus
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser

/**
 * 弹幕视图：prepare 时从解析器读取弹幕，release 时清空
 */
class DanmakuView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    var danmakus: IDanmakus? = null
        private set

    fun prepare(parser: BaseDanmakuParser) {
        danmakus = parser.getDanmakus()
    }

    fun release() {
        danmakus = null
    }
}
