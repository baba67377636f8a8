/*
 * Wraps an AuthService as the session host an ApiClient is given; it only holds that service.
 */
package app.service;

import com.talvolia.network.api.ApiClient;

/**
 * The session an ApiClient works for: the AuthService whose stored account signs its requests.
 */
public class NetworkCallbackAdapter implements ApiClient.SessionHost {

    public final AuthService owner;

    public NetworkCallbackAdapter(AuthService owner) {
        this.owner = owner;
    }
}
