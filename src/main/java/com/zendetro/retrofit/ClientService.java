/*
 * Declares Retrofit endpoints for avatar upload and contact management. Each returns the raw
 * response body as a String, so the Retrofit that builds it needs a String-capable converter, such
 * as the scalars one in LinkCTService. Credentials go with every request: as query parameters for
 * upload and moveContact, and as form fields for updateContactNote.
 */
package com.zendetro.retrofit;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * The moveContact parameter md5Pwd is sent under the key pwd, while the other two calls send it as
 * md5Pwd.
 */
public interface ClientService {
	//文件上传
		@Multipart
		@POST("ptm-manage/management/version_manage/exampleUploadAvator")
		Call <String> upload(@Query("userId") long usercode,
				@Query("md5Pwd") String token,
				@Query("picname") String picname,
		        @Part("description") RequestBody description,
	            @Part MultipartBody.Part file);
				
      //修改通讯录备注
		@FormUrlEncoded
		@POST("ptm-manage/ptmcall/contact/appUpdateContactNote")
		Call<String> updateContactNote(@Field("contactId")int contactId,
				@Field("userId") long userId,
				@Field("md5Pwd") String md5Pwd,
				@Field("note")String note,
				@Field("sign") String sign
				);
      //移动联系人到指定分组
		@GET("ptm-manage/ptmcall/contact/moveContact")
		Call<String> moveContact(@Query("userId") long userId,
				@Query("pwd") String md5Pwd,
				@Query("groupId")int groupId,
				@Query("contactId")int contactId
				);
}
