/*
 * Callback for progress, state changes and a final result made of a status, a message and a score.
 */
package app.common;

public interface StatusListener2 {

  void onProgress(int progress);

  void onResult(int status, String message, int score);

  void onStateChanged(int state);
}
