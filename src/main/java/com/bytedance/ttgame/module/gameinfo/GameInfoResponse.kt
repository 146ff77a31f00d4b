/*
 * Holds a reply's status code, message and typed payload, all nullable.
 */
package com.bytedance.ttgame.module.gameinfo

class GameInfoResponse<T>(val code: Int?, val message: String?, val data: T?)
