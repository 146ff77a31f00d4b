/*
 * Drives the service end to end under Robolectric as a host game would: set the app context and
 * unique id, fetch roles, servers and both, ping the fetched servers, run one direct ping, then
 * release. Answers are printed and queued, not asserted; open id, game version and domain come
 * from system properties with defaults.
 */
package com.bytedance.ttgame.module.gameinfo

import android.os.Looper.getMainLooper
import com.bytedance.ttgame.framework.module.spi.ServiceManager
import com.bytedance.ttgame.module.gameinfo.api.*
import com.bytedance.ttgame.sdk.module.core.internal.GameSdkConfig
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.SECONDS
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.shadows.ShadowLog
import timber.log.Timber

// The host's part, as a game does it: see README.md.
@RunWith(RobolectricTestRunner::class)
class GameInfoExample {
    private val answers = LinkedBlockingQueue<Any>()

    private fun <T> printer(job: String) = object : IGameInfoService.GetGameInfoCallback<T> {
        // LinkedBlockingQueue rejects null, so a null payload is queued as Unit and still counts
        // as an answer.
        override fun onSuccess(data: T?) = println("$job onSuccess: $data").also { answers.put(data ?: Unit) }
        override fun onFail(error: GameInfoError) = println("$job onFail: $error").also { answers.put(error) }
    }

    @Test
    fun run() {
        ShadowLog.stream = System.out
        Timber.plant(Timber.DebugTree())
        SdkCoreData.getInstance().appContext = RuntimeEnvironment.getApplication()
        GameSdkConfig.setUniqueId(System.getProperty("openId", "u1"))
        val gameVersion = System.getProperty("gameVersion", "1.0")
        val service = ServiceManager.get().getService(IGameInfoService::class.java)
        service.getRoleList(printer("getRoleList"))
        service.getServerList(gameVersion, printer("getServerList"))
        service.getServerAndRoleList(gameVersion, printer("getServerAndRoleList"))
        // Waits up to 30 s per answer; a timed-out poll gives null, which filterIsInstance drops,
        // so servers is null when the server list failed or never came.
        val servers = List(3) { answers.poll(30, SECONDS) }.filterIsInstance<ServerList>().firstOrNull()?.servers
        service.pingServerList(servers, object : IPingServerCallback {
            override fun onUpdatePing(serverInfo: ServerInfo, error: GameInfoError, finish: Boolean) =
                println("onUpdatePing: $serverInfo $error finish=$finish").also { if (finish) answers.put(error) }
        })
        // Idles the main looper every 9 ms until the finishing ping report lands in the queue;
        // skipped when there is nothing to ping.
        while (!servers.isNullOrEmpty() && answers.isEmpty()) Shadows.shadowOf(getMainLooper()).idle().also { Thread.sleep(9) }
        val domain = System.getProperty("domain", "localhost")
        println("pingMethod($domain): " + service.pingMethod(domain, 3, 1000))
        service.onRelease()
        println("onRelease: done")
    }
}
