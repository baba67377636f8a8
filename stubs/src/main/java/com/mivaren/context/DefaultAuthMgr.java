// Stand-in for the telematics and fleet SDK (com.mivaren.context), written from the app's calls.
package com.mivaren.context;

/** Credentials the engine signs in with: a user id and a password, or none. */
public class DefaultAuthMgr implements Engine.AuthMgr {
    private final String userId;
    private final String password;

    public DefaultAuthMgr() {
        this(null, null);
    }

    public DefaultAuthMgr(String userId, String password) {
        this.userId = userId;
        this.password = password;
    }

    @Override
    public String UserId() {
        return userId;
    }

    String Password() {
        return password;
    }

    @Override
    public void RetrieveToken(Engine.AuthClient client) {
        if (userId == null || password == null) {
            client.OnUpdateToken(1, null, "no credentials");
        } else {
            client.OnUpdateToken(0, com.mivaren.util.Digest.Sha256(userId + ":" + password), null);
        }
    }

    @Override
    public void OnInvalidToken(int num, Engine.AuthClient client) {
        RetrieveToken(client);
    }
}
