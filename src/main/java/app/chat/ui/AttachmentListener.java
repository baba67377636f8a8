/*
 * Handles what the attachment picker returns for the messages screen. A picked image gets a cache
 * file path built from the current time in seconds. An ImageScaleTask then runs on
 * BackgroundExecutor and hands its outcome to ImageUploadCallback, which continues the upload on
 * the UI thread. A location request shows the fragment's progress dialog. The resolved location
 * dismisses that dialog and sends a Twilio chat message whose attributes carry the coordinates,
 * with failures routed through TypingCompletionAdapter to SendCallback.
 */
package app.chat.ui;

import android.content.Context;
import android.location.Location;
import android.net.Uri;

import app.common.BackgroundExecutor;
import app.common.ImageScaleTask;
import app.service.ChatService;
import app.service.MessageCallbackListener;

import attachments.AttachmentHelper;

import com.twilio.chat.Attributes;
import com.twilio.chat.Channel;
import com.twilio.chat.Message;

import conversation.viewmodel.TypingCompletionAdapter;
import conversation.viewmodel.TypingIndicatorViewModel;

import gov.ca.dmv.testbuddy.R;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import util.StringUtils;

public class AttachmentListener extends AttachmentHelper.Callback {
    public final MessagesFragment fragment;

    public AttachmentListener(final MessagesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onImagePicked(Uri uri) {
        Context context = fragment.getContext();
        // A detached fragment has no context, so the pick is dropped without any feedback.
        if(context == null)return;

        // The name has one-second resolution: 12345678 ms gives IMG_12345.jpg, so picks within the
        // same second share one path.
        String fileName = "IMG_" + System.currentTimeMillis() / 1000 + ".jpg";
        // The same path is the scale task's output and the upload callback's input, which ties the
        // two steps to one file.
        String filePath = context.getCacheDir().getPath() + File.separator + fileName;

        BackgroundExecutor.execute(
                new ImageScaleTask(
                        context,
                        uri,
                        filePath,
                        new ImageUploadCallback(
                                this,
                                filePath
                        )
                )
        );
    }

    @Override
    public void onLocationRequested() {
        fragment.runOnUi(new RefreshMessagesRunnable(this));
    }

    @Override
    public void onLocationResolved(Location location, String message){
        // The progress dialog from onLocationRequested is dismissed first, so it closes on every
        // path, including the exits below.
        fragment.runOnUi(new RefreshListRunnable(this));

        TypingIndicatorViewModel model = fragment.viewModel;
        SendCallback callback = new SendCallback(this);
        // typingUserQuery holds the dialog id that MessagesFragment.setupView stores; when it is
        // empty, nothing is sent and no failure is reported.
        String conversationId = model.typingUserQuery.getValue();

        if (!StringUtils.isEmpty(conversationId)) {
            ChatService service = model.repository;
            TypingCompletionAdapter callback2 = new TypingCompletionAdapter(model, callback);

            Channel channel = service.findSubscribedChannel(
                    conversationId);

            // A missing channel, a channel without a messages object, or a null location fails
            // before any JSON is built.
            if (channel == null || channel.getMessages() == null || location == null) {
                callback2.onFailure();
            } else {
                if (StringUtils.isEmpty(message)) {
                    // An empty caption falls back to the sent_you_position string resource.
                    message = service.context.getString(R.string.sent_you_position);
                }

                // The attributes take the form {"type":"location","data":{"lat":…,"lng":…}}.
                JSONObject payload = new JSONObject();

                try {
                    JSONObject object = new JSONObject();
                    object.put("lat", location.getLatitude());
                    object.put("lng", location.getLongitude());

                    payload.put("type", "location");
                    payload.put("data", object);
                } catch (JSONException e) {
                    callback2.onFailure();
                    return;
                }

                // The completion adapter goes to MessageCallbackListener together with the
                // service, to receive the result of the send.
                channel.getMessages().sendMessage(
                        Message.options()
                                .withBody(message)
                                .withAttributes(new Attributes(payload)),
                        new MessageCallbackListener(service, callback2)
                );
            }
        }
    }
}
