/*
 * Single-method callback that receives one String through onResult.
 */
package app.common;

public interface StringConsumer {
    void onResult(String value);
}
