package com.bralelia.viva.interfaces;

import com.bralelia.viva.response.MainResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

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
}
