/*
 * Game-facing API: three list fetches answer through GetGameInfoCallback, pingServerList reports
 * each server through IPingServerCallback, and pingMethod returns ping text. The tests expect
 * finish to be true on a round's last report, and onRelease to drop answers still in flight.
 */
package com.bytedance.ttgame.module.gameinfo.api

interface IGameInfoService {
    fun getRoleList(callback: GetGameInfoCallback<RoleList>?)
    fun getServerList(gameVersion: String?, callback: GetGameInfoCallback<ServerList>?)
    fun getServerAndRoleList(gameVersion: String?, callback: GetGameInfoCallback<ServerRoleList>?)
    fun pingServerList(serverList: List<ServerInfo>?, callback: IPingServerCallback?)
    fun pingMethod(domain: String, count: Int, timeout: Int): String
    fun onRelease()

    interface GetGameInfoCallback<T> {
        fun onSuccess(data: T?)
        fun onFail(error: GameInfoError)
    }
}

interface IPingServerCallback {
    fun onUpdatePing(serverInfo: ServerInfo, error: GameInfoError, finish: Boolean)
}

data class GameInfoError(val code: Int?, val message: String?)
