// Stand-in for the SDK network library's call, over a Retrofit call.
package com.bytedance.retrofit2;

import g.main.aem;
import g.main.afg;
import retrofit2.Callback;
import retrofit2.Response;

public record Call<T>(retrofit2.Call<T> call) {
    public void enqueue(aem<T> callback) {
        call.enqueue(new Callback<>() {
            @Override
            public void onResponse(retrofit2.Call<T> c, Response<T> response) {
                callback.a(Call.this, new afg<>(response));
            }

            @Override
            public void onFailure(retrofit2.Call<T> c, Throwable t) {
                callback.a(Call.this, t);
            }
        });
    }
}
