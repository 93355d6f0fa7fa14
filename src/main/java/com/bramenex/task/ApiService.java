/*
 * Declares a Retrofit POST to the add-coins endpoint; user name, task code and fingerprint go as
 * query parameters, and the result is an Observable of CommonInfo.
 */
package com.bramenex.task;

import com.bramenex.bean.CommonInfo;

import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface ApiService {

    @POST("/api/AddCoins.aspx")
    Observable<CommonInfo> addConis(@Query("UserName") String userName, @Query("TaskCode") String taskCode, @Query("FingerPrint") String fp);


}
