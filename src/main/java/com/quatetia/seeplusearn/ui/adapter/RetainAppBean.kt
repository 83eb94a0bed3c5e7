/*
 * Builds up to three retain-app entries from a remote jump config. fromConfig walks the categories
 * in a fixed order. For each category, addConfigItem adds one bean built from the first configured
 * app only, and it skips categories whose list is null or empty. Icon, label and description come
 * from local resources and strings, while packageName and downloadUrl come from the config.
 */
package com.quatetia.seeplusearn.ui.adapter

import com.quatetia.seeplusearn.R
import com.quatetia.seeplusearn.data.model.remote.system.CommonJumpAppItemData
import com.quatetia.seeplusearn.data.model.remote.system.CommonJumpConfigData

data class RetainAppBean(
    val iconRes: Int = 0,
    val name: String = "",
    val desc: String = "",
    val tag: String = "",
    val packageName: String? = null,
    val downloadUrl: String? = null,
) {
    companion object {

        /**
         * The limit is applied after all categories are added, so only the first three present
         * categories in order remain. For example, with comic missing and the rest present, game,
         * anime and short are shown.
         */
        private const val MAX_DISPLAY_COUNT = 3

        fun fromConfig(config: CommonJumpConfigData?): List<RetainAppBean> {
            // A null config yields an empty list rather than an error.
            if (config == null) return emptyList()
            val list = mutableListOf<RetainAppBean>()
            // 顺序：漫画 → 游戏 → 动漫 → 短剧 → 小说 → AI聊天
            addConfigItem(
                list,
                config.comic,
                "comic",
                R.drawable.ic_retain_jump_comic,
                "漫画",
                "海量精品漫画，免费无限畅看",
            )
            addConfigItem(
                list,
                config.game,
                "game",
                R.drawable.ic_retain_jump_game,
                "游戏库",
                "千款热门好游，免下载即开玩",
            )
            // From here on, the tag string differs from the config field name (anime, short,
            // novel, aiChat), so any match on tag must use these literals.
            addConfigItem(
                list,
                config.anime,
                "dongman",
                R.drawable.ic_retain_jump_dongman,
                "动漫",
                "全网热门番剧，高清随心刷",
            )
            addConfigItem(
                list,
                config.short,
                "video",
                R.drawable.ic_retain_jump_video,
                "短剧",
                "百部高能短剧，反转爽看不停",
            )
            addConfigItem(
                list,
                config.novel,
                "book",
                R.drawable.ic_retain_jump_aibook,
                "小说",
                "全网爆款好书，一次看个过瘾",
            )
            addConfigItem(
                list,
                config.aiChat,
                "ai",
                R.drawable.ic_retain_jump_ai,
                "AI聊天",
                "甜蜜 AI 恋人，随心畅聊互动无限制",
            )
            return list.take(MAX_DISPLAY_COUNT)
        }

        private fun addConfigItem(
            list: MutableList<RetainAppBean>,
            items: List<CommonJumpAppItemData>?,
            tag: String,
            iconRes: Int,
            name: String,
            desc: String,
        ) {
            val item = items?.firstOrNull() ?: return
            list.add(
                RetainAppBean(
                 iconRes =   iconRes,
                 name =   name,
                 desc =   desc,
                 tag =   tag,
                 packageName =    item.packageName,
                 downloadUrl =   item.downloadUrl,
                )
            )
        }
    }
}
