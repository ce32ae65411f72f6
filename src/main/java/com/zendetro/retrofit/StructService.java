package com.zendetro.retrofit;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * Declares Retrofit endpoints for notices, password change, avatar upload and phone status, all
 * answered as raw String bodies. Instances from LinkCTService.createRetrofitService run enqueued
 * callbacks on the main thread. updateContactNote posts to the same path as ClientService.upload,
 * but it carries userId, md5Pwd and picname as multipart parts instead of query parameters. Only
 * getStatus uses the linkct path prefix rather than ptm-manage.
 */
public interface StructService {

    /**
     * 获取通知
     */
    @GET("ptm-manage/management/notice/pullNotice")
    Call<String> getNotice(@Query("userId") String userId,
                           @Query("pwd") String pwd,
                           @Query("time") String time,
                           @Query("direction") String direction,
                           @Query("type") String type);

    /**
     * 修改密码
     */
    @GET("ptm-manage/management/security/user/phoneUpdatePwd")
    Call<String> phoneUpdatePwd(@Query("userId") long userId, @Query("oldPwd") String oldPwd, @Query("newPwd") String newPwd);

    /**
     * 上传头像
     */
    @Multipart
    @POST("ptm-manage/management/version_manage/exampleUploadAvator")
    Call<String> updateContactNote(
            @Part("userId") long userId,
            @Part("md5Pwd") String token,
            @Part("picname") String picname,
            @Part MultipartBody.Part file);

    /**
     * 获取电话状态接口
     */
    @GET("linkct/index/getStatus")
    Call<String> getStatus(@Query("phoneNum") long phoneNum);
}
