/*
 * Declares Retrofit endpoints used after sign-in: identity field configuration and values, Vinli
 * OAuth login, Accuscore reports, the user's theme, and Twilio token and contact lookups. Each
 * method takes the Authorization header as a plain string, sent unchanged. Each returns an
 * unexecuted Call that the caller must enqueue or execute.
 */
package com.talvolia.network.api;

import com.talvolia.datamodel.PageIdentityConfig;
import com.talvolia.datamodel.PageIdentityExtraField;
import com.talvolia.datamodel.ScoreReportAccuscoreList;
import com.talvolia.datamodel.ThemeBEO;
import com.talvolia.datamodel.VinliToken;
import com.talvolia.messaging.twilio.TwilioToken;
import com.talvolia.messaging.twilio.TwilioUserBEO;
import com.talvolia.network.tl.body.PutIdentityExtraFieldsRequest;
import com.talvolia.network.tl.body.TwilioTokenRequest;
import com.talvolia.network.tl.body.VinliLoginRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;

interface ServicesApi {

    @GET("v1/me/identity-field-config")
    Call<PageIdentityConfig> getIdentityFieldConfig(@Header("Authorization") String authToken);

    @GET("v1/me/identity-field")
    Call<PageIdentityExtraField> getIdentityExtraFields(@Header("Authorization") String authToken);

    /**
     * Writes extra field values back to the same path that getIdentityExtraFields reads, using
     * PUT. The response is untyped Object.
     */
    @PUT("v1/me/identity-field")
    Call<Object> putIdentityExtraFields(@Header("Authorization") String authToken, @Body PutIdentityExtraFieldsRequest putIdentityExtraFieldsRequest);

    /**
     * Two methods share this path: GET fetches a VinliToken with only the header, while POST sends
     * VinliLoginRequest credentials and also returns one.
     */
    @GET("v1/vinli/oauth/login")
    Call<VinliToken> getVinliToken(@Header("Authorization") String authHeader);

    @POST("v1/vinli/oauth/login")
    Call<VinliToken> postVinliLogin(@Header("Authorization") String authHeader, @Body VinliLoginRequest vinliLoginRequest);

    @GET("v1/me/accuscore")
    Call<ScoreReportAccuscoreList> getAccuscore(@Header("Authorization") String authHeader);

    @GET("v1/me/theme")
    Call<ThemeBEO> getTheme(@Header("Authorization") String authHeader);

    /**
     * Twilio access needs both the caller's Authorization header and a TwilioTokenRequest body.
     */
    @POST("v1/twilio/authenticate/user")
    Call<TwilioToken> authenticateTwilioUser(@Header("Authorization") String authHeader, @Body TwilioTokenRequest twilioTokenRequest);

    @GET("v1/twilio/contacts/user")
    Call<TwilioUserBEO> getTwilioContacts(@Header("Authorization") String authHeader);

}
