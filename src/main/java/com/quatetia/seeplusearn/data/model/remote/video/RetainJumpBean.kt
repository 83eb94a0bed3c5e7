/*
 * Describes one retain-jump entry (a drawable id, a second "retain" drawable id that defaults to
 * the first, a title, a description, and an optional package name and download URL) and builds
 * lists of them. The companion offers two sources: a fixed built-in list of six categories, or a
 * list built from a CommonJumpConfigData, where each category appears only if the config supplies
 * at least one app for it.
 */
package com.quatetia.seeplusearn.data.model.remote.video

import com.quatetia.seeplusearn.R
import com.quatetia.seeplusearn.data.model.remote.system.CommonJumpAppItemData
import com.quatetia.seeplusearn.data.model.remote.system.CommonJumpConfigData

/**
 * 挽留跳转项数据
 */
data class RetainJumpBean(
    val img: Int,
    val title: String,
    val desc: String,
    val retainImg: Int = img,
    val packageName: String? = null,
    val downloadUrl: String? = null
) {
    companion object {
        /**
         * Each call builds a new list of six entries in a fixed order, with packageName and
         * downloadUrl left null.
         */
        @JvmStatic
        fun getDefaultList(): List<RetainJumpBean> = arrayListOf(
            RetainJumpBean(
                R.drawable.ic_jump_dongman,
                "动漫",
                "全网热门番剧，高清随心刷",
                R.drawable.ic_jump_dongman2
            ),
            RetainJumpBean(
                R.drawable.ic_jump_video,
                "短剧",
                "百部高能短剧，反转爽看不停",
                R.drawable.ic_jump_video2
            ),
            RetainJumpBean(
                R.drawable.ic_jump_book,
                "小说",
                "全网爆款好书，一次看个过瘾",
                R.drawable.ic_jump_book2
            ),
            RetainJumpBean(
                R.drawable.ic_jump_comic,
                "漫画",
                "海量精品漫画，免费无限畅看",
                R.drawable.ic_jump_comic2
            ),
            RetainJumpBean(
                R.drawable.ic_jump_game,
                "游戏库",
                "千款热门好游，免下载即开玩",
                R.drawable.ic_jump_game2
            ),
            RetainJumpBean(
                R.drawable.ic_jump_ai,
                "AI聊天",
                "和二次元角色沉浸式互动",
                R.drawable.ic_jump_ai2
            )
        )

        /**
         * A null config gives an empty list. Otherwise categories are checked in a fixed order
         * (anime, short, novel, comic, game, aiChat) and each absent or empty one is skipped, so
         * the result holds zero to six entries. For example, if only novel and game have items,
         * the result is [小说, 游戏库] in that order.
         */
        @JvmStatic
        fun fromConfig(config: CommonJumpConfigData?): List<RetainJumpBean> {
            if (config == null) return emptyList()
            val result = ArrayList<RetainJumpBean>()

            fun add(
                list: List<CommonJumpAppItemData>?,
                img: Int,
                retainImg: Int,
                title: String,
                desc: String
            ) {
                // Only the first app of a category is used. A null or empty list returns early, so
                // that category is left out.
                val item = list?.firstOrNull() ?: return
                result.add(
                    RetainJumpBean(
                        img = img,
                        title = title,
                        desc = desc,
                        retainImg = retainImg,
                        packageName = item.packageName,
                        downloadUrl = item.downloadUrl
                    )
                )
            }

            // These descriptions differ from the ones in getDefaultList, so the text shown depends
            // on which builder produced the list.
            add(config.anime, R.drawable.ic_jump_dongman, R.drawable.ic_jump_dongman2, "动漫", "全品类动漫平台")
            add(config.short, R.drawable.ic_jump_video, R.drawable.ic_jump_video2, "短剧", "高能短剧观影")
            add(config.novel, R.drawable.ic_jump_book, R.drawable.ic_jump_book2, "小说", "正版海量小说")
            add(config.comic, R.drawable.ic_jump_comic, R.drawable.ic_jump_comic2, "漫画", "海量正版漫画")
            add(config.game, R.drawable.ic_jump_game, R.drawable.ic_jump_game2, "游戏库", "即点即玩游戏")
            add(config.aiChat, R.drawable.ic_jump_ai, R.drawable.ic_jump_ai2, "AI聊天", "AI 虚拟陪伴")

            return result
        }
    }
}
