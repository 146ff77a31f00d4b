// Stand-in for the SDK framework's Retrofit.
package com.bytedance.ttgame.framework.module.network;

public interface IRetrofit {
    <T> T create(Class<T> service);
}
