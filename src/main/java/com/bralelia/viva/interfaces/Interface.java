package com.bralelia.viva.interfaces;

import com.bralelia.viva.models.UploadFileResponse;
import com.bralelia.viva.response.MainResponse;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * The backend calls made through Retrofit (utils.ServiceGenerator).
 */
public interface Interface {

    /**
     * The events near the user that Home shows; a special event's name narrows them to it.
     */
    @FormUrlEncoded
    @POST("Events/listEvents.json")
    Call<MainResponse> getEvents(@Field("token") String token, @Field("lat") String lat, @Field("lng") String lng, @Field("special_name") String specialName);

    /**
     * Uploads a usage-log file (part "userfile").
     */
    @Multipart
    @POST("Users/uploadFile.json")
    Call<UploadFileResponse> UploadFile(@Part MultipartBody.Part file);
}
