/*
 * Tests the service registered for IGameInfoService under Robolectric against a MockWebServer on
 * one port, published as gsdk.server.url when the class loads. Answers land in blocking queues
 * polled with timeouts, so a missing answer shows as null or an exception rather than a hang.
 */
package com.bytedance.ttgame.module.gameinfo

import android.os.Looper.getMainLooper
import com.bytedance.ttgame.framework.module.spi.ServiceManager
import com.bytedance.ttgame.module.gameinfo.api.*
import com.bytedance.ttgame.sdk.module.core.internal.GameSdkConfig
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData
import java.net.ServerSocket
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.*
import okhttp3.mockwebserver.*
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class GameInfoServiceTest {
    // Each test starts a server at the service's URL, or leaves it down.
    companion object {
        /**
         * ServerSocket(0) picks a free port and releases it at once, so every test's MockWebServer
         * can bind the same address.
         */
        val port = ServerSocket(0).use { it.localPort }.also { System.setProperty("gsdk.server.url", "http://127.0.0.1:$it/") }
    }

    private val server = MockWebServer()
    private val results = LinkedBlockingQueue<Any>()
    private val pings = LinkedBlockingQueue<Triple<ServerInfo, GameInfoError, Boolean>>()
    /**
     * ServiceManager caches one instance per interface, so state set in one test, such as
     * mGetRoleInfoCallback, carries into later ones.
     */
    private val service = ServiceManager.get().getService(IGameInfoService::class.java)

    init {
        SdkCoreData.getInstance().appContext = RuntimeEnvironment.getApplication()
        GameSdkConfig.setUniqueId("u1")
    }

    @After
    fun tearDown() = server.shutdown()

    /**
     * Responses are enqueued before start, then served in order to the requests that follow.
     */
    private fun answer(vararg responses: MockResponse) = responses.forEach(server::enqueue).also { server.start(port) }

    /**
     * Code 0 is the envelope the tests treat as success; data is raw JSON.
     */
    private fun ok(data: String) = MockResponse().setBody("""{"code":0,"data":$data}""")

    private fun <T> callback() = object : IGameInfoService.GetGameInfoCallback<T> {
        override fun onSuccess(data: T?) = results.put(data)
        override fun onFail(error: GameInfoError) = results.put(error)
    }

    private fun next() = results.poll(5, SECONDS)

    @Test
    fun getRoleListAsksWithTheUniqueId() {
        answer(ok("""{"roles":[{"roleId":"r1"}]}"""))
        service.getRoleList(callback())
        assertEquals(RoleList(listOf(RoleInfo("r1", null, null))), next())
        assertEquals("/gameinfo/roles?open_id=u1", server.takeRequest().path)
    }

    @Test
    fun getServerListAnswersAndLogs() {
        answer(ok("""{"servers":[{"pingAddr":"a"}]}"""))
        service.getServerList("1.0", callback())
        assertEquals(ServerList(listOf(ServerInfo(null, null, "a", 0))), next())
        assertEquals("/gameinfo/servers?game_version=1.0&open_id=u1", server.takeRequest().path)
        assertTrue(ShadowLog.getLogsForTag("SdkCoreData")[0].msg.startsWith("get_serverlist_success"))
    }

    @Test
    fun getServerAndRoleListAnswersBoth() {
        answer(ok("""{"servers":[],"roles":[]}"""))
        service.getServerAndRoleList("1.0", callback())
        assertEquals(ServerRoleList(listOf(), listOf()), next())
    }

    @Test
    fun bodyCodeOrHttpErrorGoesToOnFail() {
        answer(MockResponse().setBody("""{"code":5,"message":"no"}"""), MockResponse().setResponseCode(500))
        service.getRoleList(callback())
        assertEquals(GameInfoError(5, "no"), next())
        service.getRoleList(callback())
        assertEquals(GameInfoError(500, ""), next())
    }

    @Test
    fun noConnectionFailsTheCallbackOfThatRequestOnly() {
        // Plants a pending role callback directly; with nothing listening, both other requests
        // must fail with code -1 and leave it in place.
        val pendingRoles = callback<RoleList>()
        (service as GameInfoService).mGetRoleInfoCallback = pendingRoles
        service.getServerList("1.0", callback())
        service.getServerAndRoleList("1.0", callback())
        assertEquals(listOf(-1, -1), listOf(next(), next()).map { (it as GameInfoError).code })
        assertTrue(results.isEmpty() && service.mGetRoleInfoCallback == pendingRoles)
    }

    @Test
    fun onReleaseDropsALateAnswer() {
        // The header delay keeps the answer in flight while onRelease runs.
        answer(ok("{}").setHeadersDelay(200, MILLISECONDS))
        service.getRoleList(callback())
        service.onRelease()
        // Blocks until the request has reached the server, so the one-second poll below spans the
        // answer's arrival.
        server.takeRequest()
        assertNull(results.poll(1, SECONDS))
    }

    private fun ping(vararg addresses: String) = addresses.map { ServerInfo(null, null, it, 0) }.also {
        service.pingServerList(it, object : IPingServerCallback {
            override fun onUpdatePing(serverInfo: ServerInfo, error: GameInfoError, finish: Boolean) =
                pings.put(Triple(serverInfo, error, finish))
        })
    }

    /**
     * Up to 500 tries, idling the main looper then waiting 10 ms, about 5 s in all; firstNotNullOf
     * throws NoSuchElementException if no report came.
     */
    private fun nextPing() = (1..500).firstNotNullOf { Shadows.shadowOf(getMainLooper()).idle(); pings.poll(10, MILLISECONDS) }

    @Test
    fun pingServerListReportsEachServerOnce() {
        val (empty, unreachable, reachable) = ping("", "255.255.255.255", "255.255.255.255;127.0.0.1:7000")
        val round = List(3) { nextPing() }
        // Reports may come in any order, so errors are matched by ServerInfo value, which differs
        // by pingAddr.
        val errors = round.associate { it.first to it.second }
        assertEquals(GameInfoError(112, "ip is empty"), errors[empty])
        assertEquals(GameInfoError(111, "ping timeout"), errors[unreachable])
        assertTrue(errors[reachable]?.message == "success" && reachable.time < 1000)
        // Whatever the order, only the last report carries finish.
        assertEquals(listOf(false, false, true), round.map { it.third })
    }

    @Test
    fun aSecondRoundWhileOneRunsIsRefused() {
        ping("127.0.0.1", "127.0.0.1")
        // Started while the first round runs, with a null callback; only the first round's two
        // reports are expected.
        service.pingServerList(listOf(ServerInfo(null, null, "127.0.0.1", 0)), null)
        assertEquals(listOf(false, true), List(2) { nextPing().third })
    }

    @Test
    fun pingMethodGivesTheAverageInMs() {
        // toFloat throws if ping returned its own output instead of an average.
        assertTrue(service.pingMethod("127.0.0.1", 2, 1000).toFloat() >= 0)
    }
}
