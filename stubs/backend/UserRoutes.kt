/*
 * Stand-in for the app backend's user endpoints (UserApiService): login by device identity (OAID, else UMID,
 * else boxId) giving the user's token, token check, and user info. No request makes a user VIP.
 */
package backend

object UserRoutes {
    fun register(s: BackendServer) {
        s.post("user/loginByIdentity") { call ->
            val req = call.json()
            val ids = listOf("oaid", "umid", "boxId").associateWith { req.get(it)?.asString.orEmpty() }
            val deviceKey = ids.entries.firstOrNull { it.value.isNotEmpty() }?.let { "${it.key}:${it.value}" } ?: throw BackendError(400, "缺少设备标识")
            val user = s.newUser(deviceKey)
            ids.filterValues { it.isNotEmpty() }.forEach { (k, v) -> user.deviceIds[k] = v }
            user.token
        }

        // 未知 token 返回 "false"，客户端据此重新登录
        s.post("user/loginValid") { call ->
            if (call.user != null) "true" else "false"
        }

        s.post("user/userInfo") { call ->
            val user = call.requireUser()
            mapOf(
                "id" to user.id,
                "nickname" to user.nickname,
                "avatar" to user.avatar,
                "vipType" to user.vipType,
                "riskStatus" to user.riskStatus,
                "videoTip" to user.videoTip
            )
        }
    }
}
