/*
 * Fetches a player's role list, server list and combined server-and-role list from the game SDK
 * server through one Retrofit instance, and measures latency to a list of servers. Each fetch
 * stores the caller's callback in a field, enqueues a request keyed by the SDK unique id, and on
 * completion routes the result through doGameInfoCallback or onFailed, which report and then clear
 * that field. Pinging fans one background task per server onto the network executor. Each task
 * posts its result back to the main thread, where a shared counter tracks how many remain and the
 * last one ends the round.
 */
package com.bytedance.ttgame.module.gameinfo

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils

import com.bytedance.retrofit2.Call
import com.bytedance.ttgame.framework.module.network.AppExecutors
import com.bytedance.ttgame.framework.module.network.IRetrofit
import com.bytedance.ttgame.framework.module.network.IRetrofitService
import com.bytedance.ttgame.framework.module.spi.ServiceManager
import com.bytedance.ttgame.module.gameinfo.api.GameInfoError
import com.bytedance.ttgame.module.gameinfo.api.IGameInfoService
import com.bytedance.ttgame.module.gameinfo.api.IPingServerCallback
import com.bytedance.ttgame.module.gameinfo.api.RoleList
import com.bytedance.ttgame.module.gameinfo.api.ServerInfo
import com.bytedance.ttgame.module.gameinfo.api.ServerList
import com.bytedance.ttgame.module.gameinfo.api.ServerRoleList
import com.bytedance.ttgame.sdk.module.core.internal.ChannelConstants
import com.bytedance.ttgame.sdk.module.core.internal.GameSdkConfig
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData

import g.main.aem as ResponseCallback
import g.main.afg as ApiResponse
import g.main.api as PingResult
import g.main.ho as NetworkUtils

import java.net.InetAddress
import java.util.concurrent.atomic.AtomicInteger

import timber.log.Timber

import org.json.JSONObject

class GameInfoService : IGameInfoService {
    private val pingHandler = Handler(Looper.getMainLooper())

    /**
     * Number of servers whose ping result has not yet been posted in the current round. Above zero
     * means a round is running and pingServerList refuses to start another; the last result resets
     * it to zero.
     */
    private var serverIndex = AtomicInteger(0)

    /**
     * Built once when the service is created and pointed at the SDK server URL; every request
     * method creates its Request proxy from it.
     */
    var retrofit: IRetrofit =
        ServiceManager.get().getService(IRetrofitService::class.java)
            .createNewRetrofit(ChannelConstants.GSDK_SERVER_URL)
    /**
     * Kept in fields rather than captured, so clearCallback and onRelease can drop them once a
     * request ends or the service is released.
     */
    var mGetRoleInfoCallback: IGameInfoService.GetGameInfoCallback<RoleList>? = null
    var mGetServerListCallback: IGameInfoService.GetGameInfoCallback<ServerList>? = null
    var mGetRoleServerCallback: IGameInfoService.GetGameInfoCallback<ServerRoleList>? = null
    var mPingServerCallback: IPingServerCallback? = null

    override fun getRoleList(callback: IGameInfoService.GetGameInfoCallback<RoleList>?) {
        val openSdkId = ""
        // openSdkId is always empty here, so openId is always the SDK unique id.
        val openId = checkOpenId(openSdkId)

        mGetRoleInfoCallback = callback

        retrofit.create(Request::class.java)
            .getRoleList(openId)
            .enqueue(object : ResponseCallback<GameInfoResponse<RoleList>> {
                override fun a(
                    call: Call<GameInfoResponse<RoleList>>?,
                    response: ApiResponse<GameInfoResponse<RoleList>>?
                ) {
                    doGameInfoCallback(response, mGetRoleInfoCallback)
                }

                override fun a(call: Call<GameInfoResponse<RoleList>>, t: Throwable) {
                    onFailed(t, mGetRoleInfoCallback)
                }
            })
    }

    override fun getServerList(
        gameVersion: String?,
        callback: IGameInfoService.GetGameInfoCallback<ServerList>?
    ) {
        mGetServerListCallback = callback

        val openSdkId = ""
        val openId = checkOpenId(openSdkId)

        retrofit.create(Request::class.java)
            .getServerList(gameVersion, openId)
            .enqueue(object : ResponseCallback<GameInfoResponse<ServerList>> {
                override fun a(
                    call: Call<GameInfoResponse<ServerList>>?,
                    response: ApiResponse<GameInfoResponse<ServerList>>?
                ) {
                    // The success event is logged for any delivered response, before
                    // doGameInfoCallback checks whether it was successful or carried code 0.
                    getServerListSuccess(openId)
                    doGameInfoCallback(response, mGetServerListCallback)
                }

                override fun a(call: Call<GameInfoResponse<ServerList>>?, t: Throwable) {
                    // Transport failures log error code -1 with the throwable's message.
                    getServerListFail(-1, t.message, openId)
                    onFailed(t, mGetServerListCallback)
                }
            })
    }

    override fun getServerAndRoleList(
        gameVersion: String?,
        callback: IGameInfoService.GetGameInfoCallback<ServerRoleList>?
    ) {
        val openSdkId = ""
        val openId = checkOpenId(openSdkId)

        mGetRoleServerCallback = callback

        retrofit.create(Request::class.java).getServerAndRoleList(gameVersion, openId)
            .enqueue(object : ResponseCallback<GameInfoResponse<ServerRoleList>> {
                override fun a(
                    call: Call<GameInfoResponse<ServerRoleList>>?,
                    response: ApiResponse<GameInfoResponse<ServerRoleList>>?
                ) {
                    doGameInfoCallback(response, mGetRoleServerCallback)
                }

                override fun a(call: Call<GameInfoResponse<ServerRoleList>>?, t: Throwable) {
                    onFailed(t, mGetRoleServerCallback)
                }
            })
    }

    /**
     * There are three outcomes. A successful response whose body has code 0 calls onSuccess with
     * its data. A successful response with a null body or a non-zero code calls onFail with the
     * body's code and message, both null when the body is null. A null or unsuccessful response
     * calls onFail with response?.sV() and an empty message. The callback is cleared in every
     * case.
     */
    private fun <T> doGameInfoCallback(
        response: ApiResponse<GameInfoResponse<T>>?,
        callback: IGameInfoService.GetGameInfoCallback<T>?
    ) {
        if (response != null && response.isSuccessful) {
            val res: GameInfoResponse<T>? = response.sX()
            if (res?.code != null && res.code == 0) {
                callback?.onSuccess(res.data)
            } else {
                callback?.onFail(GameInfoError(res?.code, res?.message))
            }
        } else {
            callback?.onFail(GameInfoError(response?.sV(), ""))
        }
        clearCallback(callback)
    }

    /**
     * Matches by equality against the fields in order and nulls the first one that matches. A null
     * callback can only match a field that is already null, so it changes nothing.
     */
    private fun clearCallback(callback: Any?) {
        when (callback) {
            mGetRoleServerCallback -> mGetRoleServerCallback = null
            mGetServerListCallback -> mGetServerListCallback = null
            mGetRoleInfoCallback -> mGetRoleInfoCallback = null
        }
    }

    override fun pingServerList(serverList: List<ServerInfo>?, callback: IPingServerCallback?) {
        // A positive count means an earlier round still has results pending, so the new request is
        // dropped with only a warning and its callback is never stored.
        if (serverIndex.get() > 0) {
            Timber.tag("GameInfoService").w("ping is not finish")
            return
        }
        // The callback is stored before the null check, so a null list still replaces the previous
        // ping callback even though no update follows.
        mPingServerCallback = callback
        if (serverList == null) {
            return
        }
        // Set before any task starts, so the count cannot reach zero until every entry has posted.
        // An empty list sets it to 0 and starts nothing, so no update and no finish signal are
        // sent.
        serverIndex = AtomicInteger(serverList.size)

        for (info in serverList) {
            pingServer(info, serverList.size)
        }
    }

    /**
     * Passes straight through to PingUtil.pingNative and returns its string unchanged.
     */
    override fun pingMethod(domain: String, count: Int, timeout: Int): String {
        return PingUtil.pingNative(domain, count, timeout)
    }

    private fun pingServer(serverInfo: ServerInfo, serverCount: Int) {
        // The blocking reachability checks run off the main thread; only the result reporting is
        // posted back through pingHandler.
        AppExecutors.getInstance().networkIO().execute {
            var message = "ping timeout"
            if (!TextUtils.isEmpty(serverInfo.pingAddr)) {
                // pingAddr may hold several addresses separated by ';', tried in order until one
                // answers under 1000 ms. With "a;b" where a gives 1000, b is tried next and
                // serverInfo.time ends with b's value.
                val pingAddress = serverInfo.pingAddr.split(";")
                Timber.tag("GameInfoService").d(pingAddress.toString())
                for (ip in pingAddress) {
                    Timber.tag("GameInfoService").d("ip:$ip")
                    val pingCount = 1
                    var timeSum = 0
                    // This averages pingCount samples. With pingCount = 1, one sample is taken.
                    for (i in 1..pingCount) {
                        val result = ping(ip)
                        timeSum += result.wF()
                        message = result.wG()
                    }
                    // serverInfo.time is overwritten for each address tried, so it holds the value
                    // of the last address tried.
                    timeSum /= pingCount
                    serverInfo.time = timeSum
                    // quit loop when first time is good
                    if (timeSum < 1000) {
                        Timber.tag("GameInfoService").d("ping: $timeSum")
                        break
                    }
                }
            } else {
                // serverInfo.time is not touched on this path, so it keeps whatever value it
                // already had.
                message = "ip is empty"
            }
            pingHandler.post {
                // Every list entry counts once, including duplicates. The round finishes when the
                // count falls back to zero.
                val finish = serverIndex.decrementAndGet() == 0
                // 1000 is the value every failure path in ping and tryPingNative produces, so it
                // maps to 111. A time of 0 maps to 112, and any other time gives code 0. A
                // reachable host measured at 0 ms also yields 112.
                val code = when (serverInfo.time) {
                    0 -> 112
                    1000 -> 111
                    else -> 0
                }
                val error = GameInfoError(code, message)
                mPingServerCallback?.onUpdatePing(serverInfo, error, finish)
                // The last result resets the counter and drops the callback, so the next
                // pingServerList call can start a new round.
                if (finish) {
                    serverIndex = AtomicInteger(0)
                    mPingServerCallback = null
                }
            }
        }
    }

    private fun ping(ip: String): PingResult {
        return try {
            val addr = ip.split(":")[0]
            val isWifi = NetworkUtils.isWifi(SdkCoreData.getInstance().appContext)
            if (isWifi) {
                val address = InetAddress.getByName(addr)
                val time = SystemClock.elapsedRealtime()
                if (address.isReachable(1000)) {
                    val currentTime = SystemClock.elapsedRealtime()
                    val timeSum: Int = (currentTime - time).toInt()
                    PingResult(timeSum, "success")
                } else {
                    tryPingNative(addr)
                }
            } else {
                tryPingNative(addr)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            PingResult(1000, e.message ?: "ping timeout")
        }
    }

    /**
     * Asks for one ping with a 1000 ms timeout. A numeric reply such as "23.7" is truncated to 23,
     * while an empty or non-numeric reply becomes 1000 with "ping timeout".
     */
    private fun tryPingNative(addr: String): PingResult {
        val tempRes = PingUtil.pingNative(addr, 1, 1000)
        if (!TextUtils.isEmpty(tempRes) && tempRes.toFloatOrNull() != null) {
            return PingResult(tempRes.toFloat().toInt(), "success")
        }
        return PingResult(1000, "ping timeout")
    }

    /**
     * An empty id selects GameSdkConfig.getUniqueId(); any other id is returned as given.
     */
    private fun checkOpenId(openSdkId: String): String? {
        return if (TextUtils.isEmpty(openSdkId)) {
            GameSdkConfig.getUniqueId()
        } else openSdkId
    }

    /**
     * Reports transport failures with code -1 and the throwable's message, or an empty string when
     * it has none. It then clears the callback just as a delivered response would.
     */
    private fun <T> onFailed(t: Throwable, callback: IGameInfoService.GetGameInfoCallback<T>?) {
        callback?.onFail(GameInfoError(-1, t.message ?: ""))
        clearCallback(callback)
    }

    /**
     * The success event logs its error code as the string "0", while the failure event logs its
     * code as a number.
     */
    private fun getServerListSuccess(sdkOpenId: String?) {
        val json = JSONObject()
        json.put("error_code", "0")
        json.put("error_msg", "")
        json.put("user_unique_id", sdkOpenId ?: "")
        SdkCoreData.getInstance().sendLog("get_serverlist_success", json)
    }

    private fun getServerListFail(errorCode: Int, errorMsg: String?, sdkOpenId: String?) {
        val json = JSONObject()
        json.put("error_code", errorCode)
        json.put("error_msg", errorMsg ?: "")
        json.put("user_unique_id", sdkOpenId ?: "")
        SdkCoreData.getInstance().sendLog("get_serverlist_fail", json)
    }

    /**
     * Drops the three request callbacks, so responses that arrive later report to no one. The ping
     * callback and any running ping round are left as they are.
     */
    override fun onRelease() {
        mGetRoleServerCallback = null
        mGetServerListCallback = null
        mGetRoleInfoCallback = null
    }
}
