/*
 * Runs the system ping and returns its average round-trip time as text, else ping's own output or
 * the error message.
 */
package com.bytedance.ttgame.module.gameinfo

import java.io.IOException

object PingUtil {
    // avg in "rtt min/avg/max/mdev = 0.04/0.05/0.06/0.01 ms"; on failure, ping's own words are returned.
    private val AVERAGE = Regex("= [\\d.]+/([\\d.]+)/")

    fun pingNative(domain: String, count: Int, timeout: Int): String {
        return try {
            // -W takes seconds while timeout is in milliseconds, so 1500 gives 1.5; stderr is
            // merged so failures reach the output.
            val process = ProcessBuilder("ping", "-c", "$count", "-W", "${timeout / 1000.0}", domain)
                .redirectErrorStream(true).start()
            val output = process.inputStream.bufferedReader().readText()
            AVERAGE.find(output)?.groupValues?.get(1) ?: output.trim()
        } catch (e: IOException) {
            e.message ?: "no ping"
        }
    }
}
