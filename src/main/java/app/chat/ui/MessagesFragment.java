/*
 * Shows one chat dialog using chatkit's list and input widgets, wired to a
 * TypingIndicatorViewModel. setupView reads the dialog id from the arguments and registers a view
 * holder for each content type. It then observes the view model: typingUsers gives the first page,
 * typingEvents items are added at the list start, and conversationMessages batches at the end. The
 * timestamps at either end go back into typingUserId and typingConversationId. Typed text and
 * typing go to the view model, and attachments go to AttachmentHelper. Upload progress arrives
 * through typingState and drives the progress bar. Announcement dialogs hide the input and the
 * info bar.
 */
package app.chat.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.MessageItem;
import app.common.TypefaceCache;
import app.service.ServiceFactory;
import app.ui.BaseFragment;

import attachments.AttachmentHelper;

import com.talvolia.messaging.ui.viewHolder.MessageFilesIncomingViewHolder;
import com.talvolia.messaging.ui.viewHolder.MessageFilesOutcomingViewHolder;
import com.talvolia.messaging.ui.viewHolder.MessageLinkIncomingViewHolder;
import com.talvolia.messaging.ui.viewHolder.MessageLinkOutcomingViewHolder;
import com.talvolia.messaging.ui.viewHolder.MessageLocationIncomingViewHolder;
import com.talvolia.messaging.ui.viewHolder.MessageLocationOutcomingViewHolder;
import com.talvolia.messaging.ui.viewHolder.MessageMediaImageIncomingViewHolder;
import com.talvolia.messaging.ui.viewHolder.MessageMediaImageOutcomingViewHolder;
import com.talvolia.messaging.ui.viewHolder.MessageMediaIncomingViewHolder;
import com.talvolia.messaging.ui.viewHolder.MessageMediaOutcomingViewHolder;
import com.talvolia.messaging.ui.viewHolder.MessageTextIncomingViewHolder;
import com.talvolia.messaging.ui.viewHolder.MessageTextOutcomingViewHolder;
import com.squareup.picasso.Picasso;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;

import conversation.viewmodel.TypingIndicatorViewModel;
import conversation.viewmodel.TypingStopHandler;


import gov.ca.dmv.testbuddy.R;

import com.stfalcon.chatkit.commons.ImageLoader;

import java.util.Date;
import java.util.List;


import androidx.core.content.ContextCompat;

import util.StringUtils;

import media.ChannelState;

public class MessagesFragment extends BaseFragment
        implements MessagesListAdapter.OnMessageClickListener<MessageItem>,
        MessagesListAdapter.OnLoadMoreListener,
        MessageInput.InputListener,
        MessageInput.AttachmentsListener,
        MessageInput.TypingListener,
                   MessageHolders.ContentChecker<MessageItem> {

    public static final int DEFAULT_FLAG = 0;

    public MessageInput messageInput;
    public ImageButton attachmentButton;
    public MessagesListAdapter<MessageItem> messagesAdapter;
    public RelativeLayout infoLayout;
    public TextView infoText;
    /**
     * Set from the DIALOG_ID argument in setupView and used to mark the channel read on pause and
     * resume. It stays null when no arguments were given.
     */
    public String dialogId = null;
    /**
     * Latest typingText value; while it is empty, the info bar shows defaultInfoMessage instead.
     */
    public String infoMessage = null;
    /**
     * Latest onlineText value, shown in the info bar whenever no typing text is set.
     */
    public String defaultInfoMessage = null;
    /**
     * Takes the info text's place during an attachment upload; UploadStateObserver drives it.
     */
    public ProgressBar uploadProgress;
    public AttachmentHelper attachmentHelper;
    public boolean isAnnouncement = false;

    /**
     * Scoped to this fragment through ViewModelProvider(this), so it is kept across configuration
     * changes of the fragment.
     */
    public TypingIndicatorViewModel viewModel;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_messages_list;
    }

    /**
     * Called with the inflated layout. Order matters here: viewModel must exist before the
     * observers, and typingUserQuery gets the dialog id only after every observer is registered.
     */
    @Override
    public void setupView(
            final ServiceFactory appSession,
            View view
    ) {
        Bundle bundle = getArguments();

        // Without arguments, nothing is wired, and viewModel, messagesAdapter, attachmentHelper
        // and the view fields stay null.
        if (bundle == null) {
            return;
        }

        // The Lato font comes from TypefaceCache and is applied only to the info text.
        Typeface typeface = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Regular.ttf");
        dialogId = bundle.getString("DIALOG_ID");

        // Defaults to false, so a missing flag gives the full input bar.
        boolean announcement = bundle.getBoolean("IS_ANNOUNCEMENT", false);

        ImageLoader imageLoader =
                new ImageLoader() {
                    @Override
                    public void loadImage(ImageView view, String url, Object payload) {
                        // Skips the load once the fragment has no activity.
                        if(getActivity() == null){
                            return;
                        }
                        Picasso.get().load(url).into(view);
                    }
                };

        infoLayout = (RelativeLayout) view.findViewById(R.id.rl_info);
        infoText = (TextView) view.findViewById(R.id.tv_info);
        infoText.setTypeface(typeface);

        uploadProgress = (ProgressBar) view.findViewById(R.id.pb_upload);

        MessagesList messagesList = (MessagesList) view.findViewById(R.id.messagesList);

        MessageHolders holdersConfig = new MessageHolders();
        // Text messages go into the default text holder configs. The other kinds are registered
        // below by content type byte.
        holdersConfig.setIncomingTextConfig(MessageTextIncomingViewHolder.class, R.layout.item_message_text_incoming);
        holdersConfig.setOutcomingTextConfig(MessageTextOutcomingViewHolder.class, R.layout.item_message_text_outcoming);

        // Types 1 to 5 each pair an incoming and an outgoing holder with their layouts. The
        // fragment is passed as the MessageHolders.ContentChecker it implements.
        holdersConfig.registerContentType((byte) 1, MessageMediaIncomingViewHolder.class, R.layout.item_message_media_incoming, MessageMediaOutcomingViewHolder.class, R.layout.item_message_media_outcoming, this);
        holdersConfig.registerContentType((byte) 2, MessageMediaImageIncomingViewHolder.class, R.layout.item_message_media_image_incoming, MessageMediaImageOutcomingViewHolder.class, R.layout.item_message_media_image_outcoming, this);
        holdersConfig.registerContentType((byte) 3, MessageLinkIncomingViewHolder.class, R.layout.item_message_link_incoming, MessageLinkOutcomingViewHolder.class, R.layout.item_message_link_outcoming, this);
        holdersConfig.registerContentType((byte) 4, MessageLocationIncomingViewHolder.class, R.layout.item_message_location_incoming, MessageLocationOutcomingViewHolder.class, R.layout.item_message_location_outcoming, this);
        holdersConfig.registerContentType((byte) 5, MessageFilesIncomingViewHolder.class, R.layout.item_message_files_incoming, MessageFilesOutcomingViewHolder.class, R.layout.item_message_files_outcoming, this);

        // The current identity is chatkit's sender id, so messages from it use the outcoming
        // holders.
        messagesAdapter = new MessagesListAdapter<>(
                getAppSession().currentIdentity, holdersConfig, imageLoader);

        messagesAdapter.setLoadMoreListener(this);
        messagesAdapter.setOnMessageClickListener(this);
        messagesList.setAdapter(messagesAdapter);

        viewModel = new ViewModelProvider(this).get(TypingIndicatorViewModel.class);
        // Runs once: after the first non-null list, the observer removes itself, so later
        // typingUsers values never clear the list again.
        viewModel.typingUsers.observe(this, new Observer<List<MessageItem>>() {
            @Override
            public void onChanged(List<MessageItem> users) {
                if (users != null) {
                    // Clearing first makes this page replace anything already shown.
                    messagesAdapter.clear();
                    messagesAdapter.addToEnd(users, false);
                    viewModel.typingUsers.removeObserver(this);
                    // With an empty list both bounds stay at the current time in ms. Otherwise the
                    // first and last items' creation times become the bounds.
                    long start = System.currentTimeMillis();
                    long end = start;

                    if (!users.isEmpty()) {
                        start = users.get(0).getCreatedAt().getTime();
                        end = users.get(users.size() - 1).getCreatedAt().getTime();
                    }

                    // The first item's time goes to typingUserId and the last item's to
                    // typingConversationId; the two observers below keep moving these same bounds.
                    viewModel.typingUserId.setValue(start);
                    viewModel.typingConversationId.setValue(end);
                }
            }
        });

        viewModel.typingEvents.observe(this, new Observer<List<MessageItem>>() {
            @Override
            public void onChanged(List<MessageItem> messageItems) {
                if (messageItems != null && ! messageItems.isEmpty()) {
                    // Prepend each item, adding a date header when its day differs from the top item
                    for (int i = messageItems.size() - 1; i >= 0; --i) {
                        // Walking from the last index down keeps the batch in its own order at the
                        // start: for [a, b], b is added first and then a in front of it.
                        MessageItem item = messageItems.get(i);
                        // A date header goes in first when its day differs from the top item, and the
                        // list scrolls to the new top.
                        messagesAdapter.addToStart(item, true);
                    }

                    // The batch's first item now sits at index 0, so its time becomes the new
                    // typingUserId bound.
                    long value = messageItems.get(0).getCreatedAt().getTime();
                    viewModel.typingUserId.setValue(value);
                }
            }
        });

        viewModel.conversationMessages.observe(this, new Observer<List<MessageItem>>() {
            @Override
            public void onChanged(List<MessageItem> messageItems) {
                if (messageItems != null && ! messageItems.isEmpty()) {
                    messagesAdapter.addToEnd(messageItems, false);
                    // The batch's last item is now the list's end, so its time becomes the
                    // typingConversationId bound.
                    long value = messageItems.get(messageItems.size() - 1).getCreatedAt().getTime();
                    viewModel.typingConversationId.setValue(value);
                }
            }
        });

        messageInput = (MessageInput) view.findViewById(R.id.input);
        if(announcement) {
            // Height 0 hides the input. The listeners in the other branch are never set, so no
            // text, typing or attachment events reach the fragment.
            messageInput.getLayoutParams().height = 0;
            // The info bar and the progress bar are hidden, and typingText and onlineText are
            // never observed.
            infoLayout.setVisibility(View.GONE);
            uploadProgress.setVisibility(View.GONE);
        }else {
            Resources res = getResources();
            float ratio = res.getDisplayMetrics().density;
            // 64 dp converted to pixels, for example 128 px at density 2.0.
            messageInput.getLayoutParams().height = (int) (64 * ratio);
            messageInput.setInputListener(this);
            messageInput.setTypingListener(this);
            messageInput.setAttachmentsListener(this);
            infoLayout.setVisibility(View.VISIBLE);

            // The message icon shows beside the text only while a typing text is displayed.
            final Drawable icon =
                    ContextCompat.getDrawable(requireContext(), R.drawable.ic_message_white_24dp);

            viewModel.typingText.observe(this, new Observer<String>() {
                @Override
                public void onChanged(String s) {
                    infoMessage = s;
                    infoText.setText(s);
                    infoText.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);

                    // An empty or null typing text falls back to the online text and clears the
                    // icon that was set just before.
                    if(StringUtils.isEmpty(infoMessage)){
                        infoText.setText(defaultInfoMessage);
                        infoText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    }
                }
            });

            viewModel.onlineText.observe(this, new Observer<String>() {
                @Override
                public void onChanged(String s) {
                    defaultInfoMessage = s;
                    // The online text shows only when no typing text is pending, so it never
                    // overwrites a typing message.
                    if(StringUtils.isEmpty(infoMessage)){
                        infoText.setText(defaultInfoMessage);
                        infoText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    }
                }
            });

            // The bar stays hidden until a progress state arrives.
            uploadProgress.setVisibility(View.GONE);
            viewModel.typingState.observe(this, new UploadStateObserver(this));
        }

        // AttachmentListener and SendImageTask read this value back to find the channel.
        viewModel.typingUserQuery.setValue(dialogId);
        attachmentButton = (ImageButton) view.findViewById(R.id.attachmentButton);
        // onActivityResult and onRequestPermissionsResult forward to this helper, and
        // AttachmentListener receives the picked image or location.
        attachmentHelper = new AttachmentHelper(this, 7, new AttachmentListener(this));
    }

    @Override
    public void onPause() {
        // Marking read on pause as well as on resume counts messages that arrived while the screen
        // was visible.
        getAppSession().markChannelRead(dialogId);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        getAppSession().markChannelRead(dialogId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        getContext();
        attachmentHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        // Only the request code and the grant results are forwarded; the permission names are
        // dropped.
        attachmentHelper.onRequestPermissionsResult(requestCode, grantResults);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * True while older messages are being fetched, so a scroll asks for one page at a time.
     */
    public boolean loading = false;

    public void postOnUi(Runnable command) {
        runOnUi(command);
    }

    /**
     * Sends the typed text. The send button stays disabled until the send ends; a failure puts
     * the text back and shows an error.
     */
    @Override
    public boolean onSubmit(CharSequence input) {
        // Blank input, whether empty or whitespace only, returns false, which tells chatkit's
        // MessageInput to keep the text in the field.
        if (StringUtils.isBlank(input)) {
            return false;
        }
        // Disabling before the send stops a second tap from sending the same text again.
        messageInput.getButton().setEnabled(false);
        viewModel.sendMessage(input.toString(), new ConversationCreateCallback(this, input));
        return true;
    }

    @Override
    public void onAddAttachments() {
        attachmentHelper.show();
    }

    @Override
    public void onStartTyping() {
        viewModel.typing();
    }

    @Override
    public void onStopTyping() {
    }

    @Override
    public void onLoadMore(int page, int totalItemsCount) {
        // loadMore's return value becomes the flag: true blocks further requests, and false lets
        // the next scroll ask again.
        if (!loading) {
            loading = viewModel.loadMore(new TypingStopHandler(new MessagesBridge(this)));
        }
    }

    /**
     * A location opens in a map application, a link in the browser.
     */
    @Override
    public void onMessageClick(MessageItem message) {
        Intent intent = null;
        // A location takes precedence over a link. For lat 37.5 and lng -122.1 the URI is
        // geo:37.5,-122.1?q=37.5,-122.1, which marks that point.
        if (message.entity.location != null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + message.entity.location.lat + ","
                    + message.entity.location.lng + "?q=" + message.entity.location.lat + ","
                    + message.entity.location.lng));
        } else if (message.entity.link != null && !StringUtils.isEmpty(message.entity.link.url)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(message.entity.link.url));
        }
        // Without an activity the click is ignored.
        if (intent != null && getActivity() != null) {
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException ignore) {
                // no application can show it
            }
        }
    }

    /**
     * Content types: 1 media that is not an image, 2 image, 3 link, 4 location, 5 files. Any
     * other message is shown as text.
     */
    @Override
    public boolean hasContentFor(MessageItem message, byte type) {
        // Types 3 to 5 also require media to be null, so a message that has both media and a link
        // is matched only as media, type 1 or 2.
        switch (type) {
            case 1:
                return message.entity.media != null && !message.isImage();
            case 2:
                return message.entity.media != null && message.isImage();
            case 3:
                return message.entity.media == null && message.entity.link != null;
            case 4:
                return message.entity.media == null && message.entity.location != null;
            case 5:
                return message.entity.media == null && message.entity.files != null;
            default:
                return false;
        }
    }

    /**
     * Maps ChannelState updates onto the info text and the upload progress bar.
     */
    class UploadStateObserver implements Observer<ChannelState> {
        final MessagesFragment fragment;

        public UploadStateObserver(final MessagesFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onChanged(ChannelState consumption) {
            if(consumption != null){
                // A null state, or a status other than these three, leaves both views as they are.
                switch (consumption.status){
                    case _progress_:
                        this.fragment.infoText.setVisibility(View.GONE);
                        this.fragment.uploadProgress.setVisibility(View.VISIBLE);
                        // The float cast avoids integer division: 250 of 1000 gives 25. A total of
                        // 0 gives NaN or Infinity, which the int cast turns into 0 or
                        // Integer.MAX_VALUE.
                        fragment.uploadProgress.setProgress((int)((float) consumption.progress / consumption.total * 100));
                        break;
                    case _complete_:
                        this.fragment.uploadProgress.setProgress(100);
                        // After the bar fills, ShowErrorStateRunnable restores the info text and
                        // hides the bar 2000 ms later.
                        this.fragment.uploadProgress.postDelayed(new ShowErrorStateRunnable(this), 2000);
                        break;
                    case _error_:
                        // An error restores the info text at once and shows the attachment error
                        // toast.
                        this.fragment.infoText.setVisibility(View.VISIBLE);
                        this.fragment.uploadProgress.setVisibility(View.GONE);
                        Toast.makeText(
                                this.fragment.getActivity(),
                                this.fragment.getString(R.string.AddAttachmentError),
                                Toast.LENGTH_LONG)
                                .show();
                        break;
                }
            }
        }
    }
}
