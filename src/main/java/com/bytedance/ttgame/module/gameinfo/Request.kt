/*
 * Declares three GET calls to the game-info endpoints, each giving a Call whose body parses into
 * GameInfoResponse around its list type; Retrofit leaves null query values out of the URL.
 */
package com.bytedance.ttgame.module.gameinfo

import com.bytedance.retrofit2.Call
import com.bytedance.ttgame.module.gameinfo.api.*
import retrofit2.http.GET
import retrofit2.http.Query

interface Request {
    @GET("gameinfo/roles")
    fun getRoleList(@Query("open_id") openId: String?): Call<GameInfoResponse<RoleList>>

    @GET("gameinfo/servers")
    fun getServerList(@Query("game_version") gameVersion: String?, @Query("open_id") openId: String?):
        Call<GameInfoResponse<ServerList>>

    @GET("gameinfo/servers_roles")
    fun getServerAndRoleList(@Query("game_version") gameVersion: String?, @Query("open_id") openId: String?):
        Call<GameInfoResponse<ServerRoleList>>
}
