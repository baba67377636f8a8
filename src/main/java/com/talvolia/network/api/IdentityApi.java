/*
 * Declares Retrofit endpoints for registration, login, password reset, and reading or updating the
 * signed-in user's account and identity. Registration, login and reset send no Authorization
 * header. The two account calls take the token string as the raw header value.
 */
package com.talvolia.network.api;

import com.talvolia.datamodel.Authentication;
import com.talvolia.datamodel.UserAccount;
import com.talvolia.network.tl.body.LoginRequest;
import com.talvolia.network.tl.body.PasswordResetRequest;
import com.talvolia.network.tl.body.PutMyIdentityRequest;
import com.talvolia.network.tl.body.RegisterRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;

interface IdentityApi {

    @POST("v1/identity-register")
    Call<Authentication> register(@Body RegisterRequest registerRequest);

    @POST("v1/identity-login")
    Call<Authentication> login(@Body LoginRequest loginRequest);

    @GET("v1/u")
    Call<UserAccount> getUserAccount(@Header("Authorization") String authToken);

    /**
     * The response is typed Object, so callers get an untyped converter result rather than a
     * model.
     */
    @PUT("v1/me/identity")
    Call<Object> putMyIdentity(@Header("Authorization") String authToken, @Body PutMyIdentityRequest putMyIdentityRequest);

    @POST("v1/identity-send-password-reset")
    Call<Object> resetPassword(@Body PasswordResetRequest passwordResetRequest);
}
