/*
 * Chains a second request after a config fetch succeeds. onSuccess enqueues an
 * EligibilityRulesRequest on the AuthService's apiClient, and only that request's outcome reaches
 * the wrapped callback. A failure of the first step goes straight to the callback and starts
 * nothing.
 */
package app.service;

public class ChainedCallback implements AccountManager.ConfigFetchListener {
    public final AccountManager.ConfigFetchListener callback;
    public final AccountManager service;

    public ChainedCallback(AccountManager service, AccountManager.ConfigFetchListener callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override public void onError(String s) {
        if (null != callback) {
            callback.onError(s);
        }
    }

    @Override public void onSuccess() {
        AccountManager userService = service;
        // The inner listener forwards the second step's result. With a null callback the request
        // is still enqueued and its result is dropped.
        AccountManager.ConfigFetchListener listener = new AccountManager.ConfigFetchListener() {
            @Override public void onError(String s) {
                if (null != callback) {
                    callback.onError(s);
                }
            }

            @Override public void onSuccess() {
                if (null != callback) {
                    callback.onSuccess();
                }
            }
        };
        AuthService mivarenService = userService.client;
        EligibilityRulesRequest request = new EligibilityRulesRequest(userService, listener);
        mivarenService.apiClient.enqueue(request);
    }

}
