/*
 * Data classes parsed from the endpoints' JSON; ServerInfo.time is their only var, and the tests
 * read ping results from it.
 */
package com.bytedance.ttgame.module.gameinfo.api

data class ServerInfo(val serverId: String?, val serverName: String?, val pingAddr: String, var time: Int)

data class ServerList(val servers: List<ServerInfo>?)

data class RoleInfo(val roleId: String?, val roleName: String?, val serverId: String?)

data class RoleList(val roles: List<RoleInfo>?)

data class ServerRoleList(val servers: List<ServerInfo>?, val roles: List<RoleInfo>?)
