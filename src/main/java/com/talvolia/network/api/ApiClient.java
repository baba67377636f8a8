/*
 * Builds two Retrofit service interfaces over OkHttp, one for the general backend and one for the
 * region-specific identity backend. Each endpoint method enqueues its call and routes the result
 * through handleResponse or handleFailure to an ApiCallback. The constructor picks base URLs and
 * certificate pins from the environment, the configured area and an optional backend override,
 * then calls createApi once for each service. Every request gets fixed headers from an
 * interceptor, which on a 401 logs in again synchronously with the stored credentials and retries
 * once. The session host must be a NetworkCallbackAdapter, because token lookup and re-login cast
 * it to read and update its owner's account.
 */
package com.talvolia.network.api;

import android.content.Context;
import android.os.Build;

import app.service.NetworkCallbackAdapter;

import app.api.ApiCallback;
import app.api.ApiError;

import com.talvolia.datamodel.Authentication;
import com.talvolia.datamodel.PageIdentityConfig;
import com.talvolia.datamodel.PageIdentityExtraField;
import com.talvolia.datamodel.ScoreReportAccuscoreList;
import com.talvolia.datamodel.ThemeBEO;
import com.talvolia.datamodel.UserAccount;
import com.talvolia.datamodel.VinliToken;
import com.talvolia.messaging.twilio.TwilioToken;
import com.talvolia.messaging.twilio.TwilioUserBEO;
import com.talvolia.network.tl.body.ErrorResponse;
import com.talvolia.network.tl.body.LoginRequest;
import com.talvolia.network.tl.body.PasswordResetRequest;
import com.talvolia.network.tl.body.PutIdentityExtraFieldsRequest;
import com.talvolia.network.tl.body.PutMyIdentityRequest;
import com.talvolia.network.tl.body.RegisterRequest;
import com.talvolia.network.tl.body.TwilioTokenRequest;
import com.talvolia.network.tl.body.VinliLoginRequest;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.gson.Gson;

import app.common.Account;
import app.common.AppConfig;
import app.common.AppConfig.Environment;
import app.common.AppConfig.Region;
import app.common.ConfigReader;
import app.common.DeviceIdentity;

import gov.ca.dmv.testbuddy.R;

import java.io.IOException;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.CertificatePinner;
import okhttp3.ConnectionSpec;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import okhttp3.TlsVersion;
import okhttp3.internal.http.RealInterceptorChain;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import tls.TlsSocketFactory;

import util.StringUtils;

/**
 * The client to calling the backend microservices,
 * which is based on Retrofit.
 */
public class ApiClient {

    /**
     * Serves the general endpoints against baseUrl and is built with the first pinner.
     */
    public ServicesApi api;
    /**
     * Serves login, registration, password reset, account and identity updates against
     * regionBaseUrl; the 401 re-login inside createApi also goes through it.
     */
    public IdentityApi regionApi;
    /**
     * Cast to NetworkCallbackAdapter wherever the access token or credentials are read, so any
     * other implementation fails with ClassCastException on the first call that needs the token.
     */
    public SessionHost session;
    /**
     * Fallback text for every ApiError raised by a transport failure, or by an error body that
     * yields no message.
     */
    public String networkErrorMessage;
    /**
     * regionBaseUrl equals baseUrl unless the area is EU or a backend override is set.
     */
    public String baseUrl, regionBaseUrl;

    public interface SessionHost {
    }

    /**
     * Construct the client object.
     *
     * @param context the Android {@link Context} used to access application resources.
     * @param session the session host to whom this api client will handle the requests/responses.
     */
    public ApiClient(Context context, final SessionHost session) {

        // Updates the security provider through Google Play services before any client is built.
        // If services are missing or need repair, the error is swallowed and the platform provider
        // is used.
        try {
            ProviderInstaller.installIfNeeded(context);
        } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
            // Do nothing.
        }

        this.session = session;
        // Read once here so the static handlers can use it without a Context.
        this.networkErrorMessage = context.getResources().getString(R.string.network_error);

        // Only the REL environment selects the production host; every other environment goes to
        // staging.
        boolean isRel = AppConfig.getEnvironment(context) == Environment.REL;
        baseUrl = isRel ? "https://service.example" : "https://staging.example";
        regionBaseUrl = baseUrl;

        // Pins the host part of baseUrl, with the scheme stripped, to one SHA-256 key hash. OkHttp
        // rejects a connection to that host when the chain has no matching key.
        CertificatePinner pinner = new CertificatePinner.Builder()
                .add(baseUrl.replace("https://", ""), "sha256/++MBgDH5WGvL9Bcn5Be30cRcL0f5O+NyoXuWtQdX1aI=")
                .build();
        // For US the region client reuses this pinner, so both clients pin the same host.
        CertificatePinner regionPinner = pinner;

        // Calls US region by default, EU if the app region is EU
        String area = ConfigReader.readString(context, "com.tourmalinelabs.area");
        // A null area is treated as empty, and the comparison is case-sensitive: "EU" selects EU,
        // while "eu" or any other value falls back to US.
        Region region = (area == null ? "" : area).equals("EU") ? Region.EU : Region.US;
        // Only EU has a case; for US, regionBaseUrl and regionPinner keep the values set above.
        switch (region) {
            case EU:
                regionBaseUrl = isRel ? "https://service-europe.example" : "https://staging-europe.example";
                // Built from the EU host so that the pin entry matches the host the region client
                // connects to.
                regionPinner = new CertificatePinner.Builder()
                        .add(regionBaseUrl.replace("https://", ""), "sha256/++MBgDH5WGvL9Bcn5Be30cRcL0f5O+NyoXuWtQdX1aI=")
                        .build();
                break;
        }

        // A backend set in the config (such as a local test server) replaces both URLs.
        String backendUrl = ConfigReader.getString(context, "backend.url");
        // CertificatePinner matches its entries by host name, and the pinners keep the host names
        // chosen above.
        if (!StringUtils.isEmpty(backendUrl)) {
            baseUrl = regionBaseUrl = backendUrl;
        }

        // The same key goes into the headers of both clients.
        String apiKey = AppConfig.getApiKey(context);
        api = createApi(baseUrl, pinner, ServicesApi.class, apiKey);
        regionApi = createApi(regionBaseUrl, regionPinner, IdentityApi.class, apiKey);
    }

    /**
     * Shared completion path for every endpoint. A 2xx response hands the parsed body to
     * onSuccess; for 204/205 or an empty body Retrofit gives null. Any other status reads the
     * error body as text, takes its message through ErrorResponse and reports the raw HTTP code.
     * Example: a 404 whose body yields no message becomes ApiError(404, networkErrorMessage).
     */
    public static <T> void handleResponse(ApiClient api, Call<T> call, ApiCallback<T> callback, Response<T> response) {
        // The response has already arrived, so cancelling only marks the call as cancelled.
        call.cancel();
        if (response.isSuccessful()) {
            callback.onSuccess(response.body());
        } else {
            ResponseBody body = response.errorBody();
            String string = null;
            try {
                // A missing or unreadable error body leaves string null, and that null is what
                // ErrorResponse.fromJson receives.
                string = body != null ? body.string() : null;
            } catch (IOException e) {
                // Do nothing.
            }
            String message = ErrorResponse.fromJson(string).getMessage();
            callback.onError(new ApiError(
                    response.raw().code(),
                    StringUtils.isEmpty(message) ? api.networkErrorMessage : message
            ));
        }
    }

    /**
     * Transport failures such as timeouts or pin mismatches arrive here. The throwable is not
     * inspected, so every failure yields the same ApiError carrying only the network error text.
     */
    public static <T> void handleFailure(ApiClient api, Call<T> call, ApiCallback<T> callback, Throwable throwable) {
        call.cancel();
        callback.onError(new ApiError(api.networkErrorMessage));
    }

    /**
     * Do network call {@link ServicesApi#getAccuscore} then handle the response and notify the
     * callback.
     *
     * @param callback the callback to receive the response of type {@link ScoreReportAccuscoreList}
     */
    public void fetchScoreReport(final ApiCallback<ScoreReportAccuscoreList> callback) {
        // Each endpoint method follows this pattern: it reads the session token when the call is
        // enqueued, and both outcomes go through the shared handlers on Retrofit's callback
        // executor.
        api.getAccuscore(getSessionToken()).enqueue(new Callback<ScoreReportAccuscoreList>() {
            @Override
            public void onResponse(Call<ScoreReportAccuscoreList> call, Response<ScoreReportAccuscoreList> response) {
                handleResponse(ApiClient.this, call, callback, response);
            }

            @Override
            public void onFailure(Call<ScoreReportAccuscoreList> call, Throwable throwable) {
                handleFailure(ApiClient.this, call, callback, throwable);
            }
        });
    }

    /**
     * Do network call {@link ServicesApi#getIdentityFieldConfig} then handle the response and notify the
     * callback.
     *
     * @param callback the callback to receive the response of type {@link PageIdentityConfig}
     */
    public void fetchPageIdentityConfig(final ApiCallback<PageIdentityConfig> callback) {
        api.getIdentityFieldConfig(getSessionToken()).enqueue(new Callback<PageIdentityConfig>() {
            @Override
            public void onResponse(Call<PageIdentityConfig> call, Response<PageIdentityConfig> response) {
                handleResponse(ApiClient.this, call, callback, response);
            }

            @Override
            public void onFailure(Call<PageIdentityConfig> call, Throwable throwable) {
                handleFailure(ApiClient.this, call, callback, throwable);
            }
        });
    }

    /**
     * Do network call {@link ServicesApi#getIdentityExtraFields} then handle the response and notify the
     * callback.
     *
     * @param callback the callback to receive the response of type {@link PageIdentityExtraField}
     */
    /** Runs the extra-fields request of the launch chain. */
    public void enqueue(app.service.EligibilityRulesRequest request) {
        // The request object itself is the callback, so EligibilityRulesRequest must be an
        // ApiCallback<PageIdentityExtraField>. It receives the extra-fields result through
        // handleResponse or handleFailure.
        fetchPageIdentityExtraFields(request);
    }

    public void fetchPageIdentityExtraFields(final ApiCallback<PageIdentityExtraField> callback) {
        api.getIdentityExtraFields(getSessionToken()).enqueue(new Callback<PageIdentityExtraField>() {
            @Override
            public void onResponse(Call<PageIdentityExtraField> call, Response<PageIdentityExtraField> response) {
                handleResponse(ApiClient.this, call, callback, response);
            }

            @Override
            public void onFailure(Call<PageIdentityExtraField> call, Throwable throwable) {
                handleFailure(ApiClient.this, call, callback, throwable);
            }
        });
    }

    /**
     * Do network call {@link IdentityApi#getUserAccount} then handle the response and notify the
     * callback.
     *
     * @param callback the callback to receive the response of type {@link UserAccount}
     */
    public void fetchUserAccount(final ApiCallback<UserAccount> callback) {
        // Goes to the region backend, unlike the general fetches above.
        regionApi.getUserAccount(getSessionToken()).enqueue(new Callback<UserAccount>() {
            @Override
            public void onResponse(Call<UserAccount> call, Response<UserAccount> response) {
                handleResponse(ApiClient.this, call, callback, response);
            }

            @Override
            public void onFailure(Call<UserAccount> call, Throwable throwable) {
                handleFailure(ApiClient.this, call, callback, throwable);
            }
        });
    }

    /**
     * Do network call {@link ServicesApi#authenticateTwilioUser} then handle the response and notify the
     * callback.
     *
     * @param callback the callback to receive the response of type {@link TwilioToken}
     */
    public void fetchTwilioToken(TwilioTokenRequest request, final ApiCallback<TwilioToken> callback) {
        // Sends the request body along with the session token.
        api.authenticateTwilioUser(getSessionToken(), request).enqueue(new Callback<TwilioToken>() {
            @Override
            public void onResponse(Call<TwilioToken> call, Response<TwilioToken> response) {
                handleResponse(ApiClient.this, call, callback, response);
            }

            @Override
            public void onFailure(Call<TwilioToken> call, Throwable throwable) {
                handleFailure(ApiClient.this, call, callback, throwable);
            }
        });
    }

    /**
     * Do network call {@link ServicesApi#getTwilioContacts} then handle the response and notify the
     * callback.
     *
     * @param callback the callback to receive the response of type {@link TwilioUserBEO}
     */
    public void fetchTwilioUser(final ApiCallback<TwilioUserBEO> callback) {
        api.getTwilioContacts(getSessionToken()).enqueue(new Callback<TwilioUserBEO>() {
            @Override
            public void onResponse(Call<TwilioUserBEO> call, Response<TwilioUserBEO> response) {
                handleResponse(ApiClient.this, call, callback, response);
            }

            @Override
            public void onFailure(Call<TwilioUserBEO> call, Throwable throwable) {
                handleFailure(ApiClient.this, call, callback, throwable);
            }
        });
    }

    /**
     * Do network call {@link IdentityApi#login} then handle the response and notify the
     * callback.
     *
     * @param callback the callback to receive the response of type {@link Authentication}
     */
    public void login(LoginRequest loginRequest, final ApiCallback<Authentication> callback) {
        // No session token is passed. The Authentication goes to the callback, and this method
        // stores nothing itself.
        regionApi.login(loginRequest).enqueue(new Callback<Authentication>() {
            @Override
            public void onResponse(Call<Authentication> call, Response<Authentication> response) {
                handleResponse(ApiClient.this, call, callback, response);
            }

            @Override
            public void onFailure(Call<Authentication> call, Throwable throwable) {
                handleFailure(ApiClient.this, call, callback, throwable);
            }
        });
    }


    /**
     * Builds one Retrofit service of type clazz against baseUrl. Its OkHttp client has the header
     * interceptor, 30-second connect, read and write timeouts, and the given pinner. The
     * constructor calls it twice, so each service has its own OkHttpClient and connection pool.
     */
    public final <T> T createApi(final String baseUrl, CertificatePinner pinner, Class<T> clazz, final String apiKey) {

        // Runs for every request on this client, both enqueued and synchronous, on the thread
        // executing the call.
        Interceptor requestHeadersInterceptor = new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                RealInterceptorChain c = (RealInterceptorChain) chain;
                // deviceUUID is read on each request, so a change to DeviceIdentity.deviceUuid
                // appears on the next call. addHeader appends, so any header of the same name
                // already on the request is kept as well.
                Request request = c.request().newBuilder()
                        .addHeader("Content-Type", "application/json")
                        .addHeader("api-key", apiKey)
                        .addHeader("BW-Version", "17.4.22052301.321")
                        .addHeader("CK-Version", "17.4.22052301")
                        .addHeader("deviceUUID", DeviceIdentity.deviceUuid.toString())
                        .build();
                // The first attempt goes out with only the added headers changed.
                okhttp3.Response response = c.proceed(request);
                // On 401, log in again with the stored credentials and retry once with the new token.
                if (response.code() == 401 && request.headers().get("Authorization") != null) {
                    // token stays null unless the re-login succeeds, and that decides below
                    // whether a retry happens.
                    String token = null;
                    try {
                        // Runs synchronously on the current network thread through regionApi,
                        // whose own interceptor adds the same headers. The 401 branch does not
                        // recurse for it as long as this login request carries no Authorization
                        // header.
                        retrofit2.Response<Authentication> r = regionApi.login(new LoginRequest(
                                ((NetworkCallbackAdapter) session).owner.session.getUsername(),
                                ((NetworkCallbackAdapter) session).owner.session.getPassword()))
                                .execute();
                        // After a non-2xx login or an IOException the stored token is cleared, so
                        // later getSessionToken calls return an empty string.
                        if (r.isSuccessful()) {
                            token = r.body().getToken();
                            ((NetworkCallbackAdapter) session).owner.session.setAccessToken(token);
                        } else {
                            ((NetworkCallbackAdapter) session).owner.session.clearAccessToken();
                        }
                    } catch (IOException e) {
                        ((NetworkCallbackAdapter) session).owner.session.clearAccessToken();
                    }
                    // Retries exactly once, and a second 401 is returned as is. An empty token
                    // from a successful login counts as failure here, and the original 401
                    // response is returned.
                    if (!StringUtils.isEmpty(token)) {
                        // Closes the first response before proceeding again, so its body and
                        // connection are released.
                        response.close();
                        // The new token replaces the old Authorization value exactly as returned,
                        // with no scheme prefix added.
                        request = request.newBuilder()
                                .removeHeader("Authorization")
                                .addHeader("Authorization", token)
                                .build();
                        response = c.proceed(request);
                    }
                }
                return response;
            }
        };

        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(requestHeadersInterceptor)
                .connectTimeout(30L, TimeUnit.SECONDS)
                .readTimeout(30L, TimeUnit.SECONDS)
                .writeTimeout(30L, TimeUnit.SECONDS)
                .certificatePinner(pinner);

        // Enable TLS 1.2 on devices before Lollipop.
        if (Build.VERSION.SDK_INT < 21) {
            // Runs only below API 21; newer devices keep OkHttp's default socket factory and
            // connection specs.
            try {
                SSLContext sc = SSLContext.getInstance("TLSv1.2");
                // Passing a null KeyStore makes the factory use the system default trust store, so
                // server certificates are still checked against the platform roots.
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                TrustManager[] trustManagers = factory.getTrustManagers();
                X509TrustManager trustManager = null;
                // OkHttp needs the first X509TrustManager alongside the socket factory to build
                // certificate chains for pin checks.
                for (TrustManager trustManager1 : trustManagers) {
                    if (trustManager1 instanceof X509TrustManager) {
                        trustManager = (X509TrustManager) trustManager1;
                        break;
                    }
                }
                if (trustManager == null) {
                    throw new IllegalStateException("Unexpected default trust managers:"
                            + Arrays.toString(trustManagers));
                }
                // The same trust managers back the TLSv1.2 SSLContext whose factory
                // TlsSocketFactory wraps.
                sc.init(null, trustManagers, null);
                builder.sslSocketFactory(new TlsSocketFactory(sc.getSocketFactory()), trustManager);
                // Keeps the MODERN_TLS cipher suites but allows only TLS 1.2, so a server offering
                // only other versions fails the handshake.
                ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .build();
                builder.connectionSpecs(Collections.singletonList(cs));
            } catch (Exception e) {
                // Any failure in this setup makes createApi, and so the constructor, throw instead
                // of returning a partly configured client.
                throw new IllegalStateException("Error while setting TLS 1.2");
            }
        }

        // Gson converts request and response bodies. Binding the service to this client gives
        // every call the interceptor, timeouts and pins.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .client(builder.build())
                .build()
                .create(clazz);
    }

    public void register(RegisterRequest registerRequest, final ApiCallback<Authentication> callback) {
        // Like login, it sends no session token and goes to the region backend.
        regionApi.register(registerRequest).enqueue(new Callback<Authentication>() {
            @Override
            public void onResponse(Call<Authentication> call, Response<Authentication> response) {
                handleResponse(ApiClient.this, call, callback, response);
            }

            @Override
            public void onFailure(Call<Authentication> call, Throwable throwable) {
                handleFailure(ApiClient.this, call, callback, throwable);
            }
        });
    }

    public void vinliLogin(VinliLoginRequest body, final ApiCallback<VinliToken> callback) {
        // Sends the session token together with the body to the general backend.
        api.postVinliLogin(getSessionToken(), body).enqueue(new Callback<VinliToken>() {
            @Override
            public void onResponse(Call<VinliToken> call, Response<VinliToken> response) {
                handleResponse(ApiClient.this, call, callback, response);
            }

            @Override
            public void onFailure(Call<VinliToken> call, Throwable throwable) {
                handleFailure(ApiClient.this, call, callback, throwable);
            }
        });
    }

    public void fetchVinliToken(final ApiCallback<VinliToken> callback) {
        api.getVinliToken(getSessionToken()).enqueue(new Callback<VinliToken>() {
            @Override
            public void onResponse(Call<VinliToken> call, Response<VinliToken> response) {
                handleResponse(ApiClient.this, call, callback, response);
            }

            @Override
            public void onFailure(Call<VinliToken> call, Throwable throwable) {
                handleFailure(ApiClient.this, call, callback, throwable);
            }
        });
    }

    /**
     * The type is Object because the response body is not modelled. onSuccess receives whatever
     * Gson parses, which may be null.
     */
    public void resetPassword(PasswordResetRequest body, final ApiCallback<Object> callback) {
        regionApi.resetPassword(body).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                handleResponse(ApiClient.this, call, callback, response);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable throwable) {
                handleFailure(ApiClient.this, call, callback, throwable);
            }
        });
    }

    public void putIdentityExtraFields(PutIdentityExtraFieldsRequest body, final ApiCallback<Object> callback) {
        // Goes to the general backend, while putMyIdentity below uses the region backend.
        api.putIdentityExtraFields(getSessionToken(), body).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                handleResponse(ApiClient.this, call, callback, response);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable throwable) {
                handleFailure(ApiClient.this, call, callback, throwable);
            }
        });
    }

    public void putMyIdentity(PutMyIdentityRequest body, final ApiCallback<Object> callback) {
        // Uses the region backend with the session token.
        regionApi.putMyIdentity(getSessionToken(), body).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                handleResponse(ApiClient.this, call, callback, response);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable throwable) {
                handleFailure(ApiClient.this, call, callback, throwable);
            }
        });
    }

    /**
     * Turns a missing token into an empty string; for example, a null or "" accessToken returns
     * "". Otherwise it reads the owner's account again under its lock, so a token replaced between
     * the two reads is the one returned.
     */
    public final String getSessionToken() {
        Account account = ((NetworkCallbackAdapter) session).owner.session;
        String token;
        synchronized (account) {
            token = account.accessToken;
        }
        if (StringUtils.isEmpty(token)) {
            return "";
        }
        Account current = ((NetworkCallbackAdapter) session).owner.session;
        synchronized (current) {
            return current.accessToken;
        }
    }

    public void fetchTheme(final ApiCallback<ThemeBEO> callback) {
        // The theme comes from the general backend, requested with the session token.
        api.getTheme(getSessionToken()).enqueue(new Callback<ThemeBEO>() {
            @Override
            public void onResponse(Call<ThemeBEO> call, Response<ThemeBEO> response) {
                handleResponse(ApiClient.this, call, callback, response);
            }

            @Override
            public void onFailure(Call<ThemeBEO> call, Throwable throwable) {
                handleFailure(ApiClient.this, call, callback, throwable);
            }
        });
    }
}
