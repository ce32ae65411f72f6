/*
 * Builds Retrofit proxies for service interfaces against the Server.HTTP base URL, with String
 * responses and enqueued callbacks delivered on the Android main thread.
 */
package com.zendetro.retrofit;

import android.os.Handler;
import android.os.Looper;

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

        // 回调在主线程执行（调用者直接改界面）；Retrofit只在Dalvik虚拟机上自己这样做
        final Handler main = new Handler(Looper.getMainLooper());
        // A new Retrofit is built on every call, and Retrofit rejects a base URL without a
        // trailing slash.
        Retrofit r = new Retrofit.Builder()
                .callbackExecutor(main::post)
                .addConverterFactory(ScalarsConverterFactory.create())
                .baseUrl(Server.HTTP + "/").build();
        return r.create(service);
    }
}
