// Stand-in for the SDK framework's network service: Square's Retrofit with Gson.
package com.bytedance.ttgame.framework.module.network;

import com.bytedance.retrofit2.Call;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitService extends CallAdapter.Factory implements IRetrofitService {
    @Override
    public IRetrofit createNewRetrofit(String baseUrl) {
        return new Retrofit.Builder().baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create()).addCallAdapterFactory(this).build()::create;
    }

    @Override
    public CallAdapter<?, ?> get(Type type, Annotation[] annotations, Retrofit retrofit) {
        return getRawType(type) != Call.class ? null : new Adapter(getParameterUpperBound(0, (ParameterizedType) type));
    }

    private record Adapter(Type responseType) implements CallAdapter<Object, Call<Object>> {
        @Override
        public Call<Object> adapt(retrofit2.Call<Object> call) {
            return new Call<>(call);
        }
    }
}
