/*
 * Stand-in for the backend's earn-page (赚钱页) endpoints that WangZhuanApiService calls: profile,
 * newbie sign-in claim, red-packet grab, coin exchange and its double flow, extra-task claim and the
 * withdraw app's package/download link. Every answer is computed from the request and the per-user
 * state kept here (cleared on reset); coins and cash live on backend.User.
 */
package backend

import java.time.LocalDate

object EarnRoutes {
    /** 新人签到：每天需看的激励视频数，7 天每天的金币 */
    private const val SIGN_ADS = 2
    private val SIGN_REWARDS = listOf(100, 150, 200, 250, 300, 400, 600)

    /** 抢红包：每天上限，每个红包 = 基数 × 连续第几天 */
    private const val DAILY_LIMIT = 5
    private const val GRAB_BASE = 20

    /** 兑换：多少金币换 1 元；翻倍奖励 = 兑换金币的 1/10 */
    private const val COINS_PER_YUAN = 1000.0
    private const val DOUBLE_DIVISOR = 10

    /** 提现跳转的目标应用 */
    private const val WITHDRAW_PACKAGE = "com.quatetia.cashbox"

    /** 额外任务：key、名称、奖励、目标次数 */
    private class Task(val key: String, val name: String, val reward: Long, val target: Int)

    private val TASKS = listOf(
        Task("dailyGrabRedPacket", "每日抢3个红包", 200, 3),
        Task("dailyDoubleReward", "金币兑换翻倍1次", 300, 1)
    )

    private class State(val firstDay: Long) {
        val signedDays = mutableSetOf<Long>()
        val grabs = mutableMapOf<Long, Int>()
        val doubles = mutableMapOf<Long, Int>()
        val claimedTasks = mutableSetOf<String>()
        val usedAdIds = mutableSetOf<String>()
        /** 最近一次兑换的金币（待翻倍），翻倍奖励的金币（待确认） */
        var pendingExchange = 0L
        var pendingConfirm = 0L
    }

    private val lock = Any()
    private val states = mutableMapOf<String, State>()
    private val events = mutableListOf<String>()

    private fun today() = LocalDate.now().toEpochDay()

    /** 首次访问赚钱页的那天开始新人首周 */
    private fun state(user: User) = states.getOrPut(user.id) { State(today()) }

    /** 广告 id 必须非空且未用过，用过即记下 */
    private fun useAdIds(st: State, ids: List<String>, need: Int) {
        val fresh = ids.filter { it.isNotBlank() }.distinct()
        if (fresh.size < need || fresh.any { it in st.usedAdIds }) throw BackendError(400, "请先观看完广告")
        st.usedAdIds += fresh
    }

    private fun log(user: User, text: String) {
        events += "用户${user.id.take(4)}**$text"
    }

    /** 连续抢红包：今天之前连续有抢的天数，按 7 天一轮 */
    private fun streakIndex(st: State): Int {
        var n = 0
        while ((st.grabs[today() - 1 - n] ?: 0) > 0) n++
        return n % 7
    }

    private fun taskProgress(st: State, task: Task): Int = when (task.key) {
        "dailyGrabRedPacket" -> st.grabs[today()] ?: 0
        else -> st.doubles[today()] ?: 0
    }.coerceAtMost(task.target)

    private fun taskStatus(st: State, task: Task): String = when {
        "${today()}:${task.key}" in st.claimedTasks -> "HIDDEN"
        taskProgress(st, task) >= task.target -> "CLAIMABLE"
        else -> "IN_PROGRESS"
    }

    private fun profile(user: User): Map<String, Any?> {
        val st = state(user)
        val day = today()
        val window = day - st.firstDay in 0..6
        val signDays = (0..6).map { i ->
            val d = st.firstDay + i
            val status = when {
                d in st.signedDays -> 1
                d == day -> 3
                d > day -> 4
                else -> 2
            }
            mapOf("status" to status, "coinReward" to SIGN_REWARDS[i])
        }
        val start = day - streakIndex(st)
        val rpDays = (1..7).map { i ->
            val d = start + i - 1
            mapOf(
                "dayIndex" to i,
                "status" to if (d < day) 1 else if (d == day) 3 else 4,
                "grabCount" to (st.grabs[d] ?: 0),
                "dailyLimit" to DAILY_LIMIT
            )
        }
        val todayGrabs = st.grabs[day] ?: 0
        return mapOf(
            "userId" to user.id,
            "avatar" to user.avatar,
            "coinBalance" to user.coins,
            "cashBalance" to user.cash,
            "newbieSignIn" to mapOf(
                "inActivityWindow" to window,
                "canSignToday" to (window && day !in st.signedDays),
                "todayAdCountRequired" to SIGN_ADS,
                "days" to signDays
            ),
            "continuousRedPacket" to mapOf(
                "todayGrabCount" to todayGrabs,
                "dailyAdLimit" to DAILY_LIMIT,
                "canGrabToday" to (todayGrabs < DAILY_LIMIT),
                "days" to rpDays
            ),
            "extraTasks" to TASKS.map { t ->
                mapOf(
                    "taskKey" to t.key, "taskName" to t.name, "taskType" to 1, "status" to taskStatus(st, t),
                    "rewardCoins" to t.reward, "progressCount" to taskProgress(st, t), "completionCount" to t.target
                )
            },
            "marqueeTexts" to events.takeLast(5).reversed().ifEmpty {
                listOf("新人首周签到最高得${SIGN_REWARDS.max()}金币，每天可抢${DAILY_LIMIT}个红包")
            }
        )
    }

    fun register(s: BackendServer) {
        s.onReset {
            synchronized(lock) {
                states.clear()
                events.clear()
            }
        }

        s.get("wangzhuan/profile") { call -> synchronized(lock) { profile(call.requireUser()) } }

        s.post("wangzhuan/signIn/claim") { call ->
            synchronized(lock) {
                val user = call.requireUser()
                val st = state(user)
                val dayNo = (today() - st.firstDay).toInt()
                if (dayNo !in 0..6) throw BackendError(400, "仅限新人首周签到")
                if (today() in st.signedDays) throw BackendError(400, "今日已签到")
                val ids = call.json().getAsJsonArray("adUniqueIds")?.map { it.asString } ?: emptyList()
                useAdIds(st, ids, SIGN_ADS)
                val reward = SIGN_REWARDS[dayNo]
                st.signedDays += today()
                user.coins += reward
                log(user, "签到获得${reward}金币")
                mapOf("coinReward" to reward)
            }
        }

        s.post("wangzhuan/redPacket/grab") { call ->
            synchronized(lock) {
                val user = call.requireUser()
                val st = state(user)
                val body = call.json()
                val count = st.grabs[today()] ?: 0
                if (count >= DAILY_LIMIT) throw BackendError(400, "今日抢红包已达上限")
                if (body.get("grabCount")?.asInt != count) throw BackendError(400, "红包状态已变化，请刷新后再试")
                useAdIds(st, listOfNotNull(body.get("adUniqueId")?.asString), 1)
                val streakDay = streakIndex(st) + 1
                val reward = GRAB_BASE * streakDay
                st.grabs[today()] = count + 1
                user.coins += reward
                log(user, "抢红包获得${reward}金币")
                mapOf("coinReward" to reward, "todayGrabCount" to count + 1, "streakDay" to streakDay)
            }
        }

        s.post("wangzhuan/exchange") { call ->
            synchronized(lock) {
                val user = call.requireUser()
                val coins = user.coins
                if (coins <= 0) throw BackendError(400, "暂无可兑换金币")
                val gained = coins / COINS_PER_YUAN
                user.coins = 0
                user.cash += gained
                state(user).pendingExchange = coins
                mapOf("gainedCash" to gained, "availableCoinAfter" to user.coins, "availableCashAfter" to user.cash)
            }
        }

        s.post("wangzhuan/exchange/double/reward") { call ->
            synchronized(lock) {
                val user = call.requireUser()
                val st = state(user)
                if (st.pendingExchange <= 0) throw BackendError(400, "暂无可翻倍的兑换")
                useAdIds(st, listOfNotNull(call.json().get("adUniqueId")?.asString), 1)
                val coins = (st.pendingExchange / DOUBLE_DIVISOR).coerceAtLeast(1)
                st.pendingExchange = 0
                st.pendingConfirm = coins
                user.coins += coins
                mapOf("coins" to coins, "doubledCoins" to coins * 2)
            }
        }

        s.post("wangzhuan/exchange/double/confirm") { call ->
            synchronized(lock) {
                val user = call.requireUser()
                val st = state(user)
                if (st.pendingConfirm <= 0) throw BackendError(400, "暂无可翻倍的金币")
                useAdIds(st, listOfNotNull(call.json().get("adUniqueId")?.asString), 1)
                val coins = st.pendingConfirm
                st.pendingConfirm = 0
                user.coins += coins
                st.doubles[today()] = (st.doubles[today()] ?: 0) + 1
                log(user, "兑换翻倍获得${coins * 2}金币")
                mapOf("totalCoins" to coins * 2)
            }
        }

        s.post("wangzhuan/extraTask/claim") { call ->
            synchronized(lock) {
                val user = call.requireUser()
                val st = state(user)
                val key = call.json().get("taskKey")?.asString
                val task = TASKS.firstOrNull { it.key == key } ?: throw BackendError(400, "任务不存在")
                if (taskStatus(st, task) != "CLAIMABLE") throw BackendError(400, "任务未完成或已领取")
                st.claimedTasks += "${today()}:${task.key}"
                user.coins += task.reward
                mapOf("taskKey" to task.key, "coinReward" to task.reward)
            }
        }

        s.get("wangzhuan/boxPageName") { call ->
            val user = call.requireUser()
            mapOf("pageName" to WITHDRAW_PACKAGE, "downloadLink" to "${s.baseUrl}download/cashbox.apk?uid=${user.id}")
        }
    }
}
