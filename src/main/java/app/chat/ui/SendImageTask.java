/*
 * Runs on the UI thread after image scaling and uploads the scaled JPEG as a media message to the
 * dialog's Twilio channel. It finds the channel and its upload state through the dialog id in the
 * view model's typingUserQuery. The upload starts only when no upload is already in progress for
 * that dialog. MediaProgressListener gets the writable state LiveData, which the fragment's
 * UploadStateObserver watches. When scaling failed or a check stops the send, an upload error
 * toast is posted.
 */
package app.chat.ui;

import androidx.lifecycle.MutableLiveData;

import app.service.ChatService;
import app.service.MediaProgressListener;
import app.service.MessageCallback;

import com.twilio.chat.Attributes;
import com.twilio.chat.Channel;
import com.twilio.chat.Message;

import conversation.viewmodel.TypingIndicatorViewModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

import util.StringUtils;

import media.ChannelState;

public class SendImageTask implements Runnable {
    public final ImageUploadCallback callback;
    public final boolean success;

    public SendImageTask(ImageUploadCallback callback, boolean success) {
        this.callback = callback;
        this.success = success;
    }

    @Override
    public void run() {
        boolean result = success;

        if (result) {
            TypingIndicatorViewModel viewModel = callback.listener.fragment.viewModel;
            String mediaPath = callback.filePath;
            String conversationId = viewModel.typingUserQuery.getValue();

            // From here on, result means the send was started; each exit that skips sendMessage
            // leaves it false, so the toast below fires.
            result = false;

            if (!StringUtils.isEmpty(conversationId)) {
                ChatService repository = viewModel.repository;

                Channel dialog = repository.findSubscribedChannel(conversationId);
                // The cast gives MediaProgressListener a writable state object for this dialog.
                MutableLiveData<ChannelState> consumption =
                        (MutableLiveData<ChannelState>) repository.observeConsumption(
                                conversationId);
                ChannelState current = consumption.getValue();

                // A null state, or one still in _progress_, blocks a second upload for the same
                // dialog. A missing channel or messages object also stops it, without marking an
                // error.
                if (dialog != null && dialog.getMessages() != null && current != null &&
                    current.status != ChannelState.Status._progress_
                )
                {
                    try {
                        File file = new File(mediaPath);
                        // File.length() returns 0 for a missing file, so an absent or empty scaled
                        // file marks the error instead of sending.
                        long fileSize = file.length();

                        if (fileSize > 0L) {
                            FileInputStream input = new FileInputStream(mediaPath);
                            JSONObject payload = new JSONObject();
                            // The only attribute is notif, set to the string "true" rather than a
                            // boolean.
                            payload.put("notif", "true");

                            dialog.getMessages().sendMessage(
                                    Message.options()
                                            .withAttributes(new Attributes(payload))
                                            .withMedia(input, "image/jpeg")
                                            .withMediaFileName(file.getName())
                                            .withMediaProgressListener(
                                                    new MediaProgressListener(
                                                            repository,
                                                            current,
                                                            fileSize,
                                                            consumption,
                                                            conversationId
                                                    )
                                            ),
                                    new MessageCallback(
                                            repository, conversationId
                                    )
                            );

                            // This only records that the send started; the upload's own outcome is
                            // left to MessageCallback and MediaProgressListener.
                            result = true;
                        } else {
                            repository.markConsumptionError(conversationId);
                        }
                    } catch (FileNotFoundException | JSONException e) {
                        // A file that disappears between length() and opening, or a JSON failure,
                        // also marks the error, and the toast below still shows.
                        repository.markConsumptionError(conversationId);
                    }
                }
            }
        }

        // Covers a failed scale as well as every send that did not start.
        if (! result) {
            callback.listener.fragment.runOnUi(new ShowUploadErrorRunnable(this));
        }
    }
}
