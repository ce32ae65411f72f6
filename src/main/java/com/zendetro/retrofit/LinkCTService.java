package com.zendetro.retrofit;

import com.zendetro.utils.Server;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class LinkCTService {

    private LinkCTService() {
    }

    /***
     * 创建接口实例
     */
    public static <T> T createRetrofitService(Class<T> service) {

        Retrofit r = new Retrofit.Builder()
                .addConverterFactory(ScalarsConverterFactory.create())
                .baseUrl(Server.HTTP + "/").build();
        return r.create(service);
    }
}
