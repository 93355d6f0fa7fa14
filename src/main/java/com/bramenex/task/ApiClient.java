/*
 * Builds a Retrofit ApiService against the default server URL, with RxJava call adapting and Gson
 * conversion, and shares one instance through getInstance. submitSigned signs the user name and
 * value into a fingerprint and sends all three through ApiService.addConis.
 */
package com.bramenex.task;

import com.bramenex.bean.CommonInfo;
import com.sollanix.data.UserInfo;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;

/**
 * 服务器交互的client
 */

public class ApiClient {
    private ApiService apiService;
    public static ApiClient instance;
    public ApiClient(OkHttpClient client) {
        this.apiService = new Retrofit.Builder()
                .baseUrl(com.sollanix.mobiletool.Setting.defaultServerUrl)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build()
                .create(ApiService.class);
    }
    public static ApiClient getInstance(OkHttpClient okHttpClient){
        if(okHttpClient==null)
            okHttpClient=new OkHttpClient();
        // The instance is created only on the first call, so a client passed on a later call is
        // ignored.
        if(instance==null){
            instance = new ApiClient(okHttpClient);
        }
        return instance;
    }

    public Observable<CommonInfo> submitSigned(String userName, String value) {
        String fp = UserInfo.getFingerPrint(userName + value);
        return apiService.addConis(userName, value, fp);
    }


}
