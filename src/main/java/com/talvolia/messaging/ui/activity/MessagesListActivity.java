/*
 * Shows a single conversation identified by the DIALOG_ID intent extra. It places a
 * non-announcement MessagesFragment for that id in the middle, and a header with a delete icon
 * whose title is rebuilt whenever ConversationNamesViewModel emits a name for the queried id.
 * refreshContent asks for confirmation and then fetches the conversation through the chat client,
 * passing a ChannelLeaveListener around a DeleteConversationHandler; without a client, the
 * handler's error path runs instead. Each resume restarts the chat service.
 */
package com.talvolia.messaging.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.chat.ui.MessagesFragment;

import com.twilio.chat.ChatClient;

import conversation.viewmodel.ConversationNamesViewModel;
import conversation.viewmodel.DeleteConversationHandler;

import androidx.appcompat.app.AlertDialog;

import app.ui.callbacks.MapActivityBase;

import gov.ca.dmv.testbuddy.R;

import app.service.ChannelLeaveListener;
import app.service.ChatService;
import app.service.ServiceFactory;

import app.ui.HeaderFragment;

import app.chat.ConversationsActivity;

/**
 * The view controller for the messages fragment.
 */
public class MessagesListActivity extends MapActivityBase {
    public static final int defaultIndex;

    public ChatService chatManager;
    public ConversationNamesViewModel viewModel;
    /**
     * Conversation id from the intent, null when the extra is missing; both the fragment and the
     * delete action use it.
     */
    public String dialogId;

    static {
        defaultIndex = 0;
    }

    @Override
    public void onServicesReady(ServiceFactory services) {
        chatManager = getChatService();

        dialogId = getIntent().getStringExtra("DIALOG_ID");

        // Starts with an empty title; the names observer below replaces the header whenever a
        // title arrives.
        showInHeader(HeaderFragment.newInstanceWithRightIcon("", true, R.drawable.ic_delete_black));

        String conversationId = dialogId;
        Fragment fragment = new MessagesFragment();
        Bundle bundle = new Bundle();
        bundle.putString("DIALOG_ID", conversationId);
        bundle.putBoolean("IS_ANNOUNCEMENT", false);
        fragment.setArguments(bundle);
        commitFragment(middleLayout.getId(), fragment, null);

        viewModel = new ViewModelProvider(this).get(ConversationNamesViewModel.class);
        // Stays registered for the activity's lifetime, so every name update rebuilds the header.
        viewModel.conversationNames.observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                String title = (String) o;
                topLayout.removeAllViews();
                showInHeader(HeaderFragment.newInstanceWithRightIcon(title, true, R.drawable.ic_delete_black));
            }
        });
        // Hands the conversation id to the view model, whose conversationNames output drives the
        // header title observed above.
        viewModel.query.setValue(dialogId);
    }

    @Override
    public void finishWithResult() {
        onBackPressed();
    }

    @Override
    public void refreshContent() {
        // Confirms before deleting. The OK button starts the delete, and Cancel has no listener,
        // so it only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getText(R.string.please_confirm));
        builder.setMessage(getString(R.string.conv_delete_confirmation));
        String positiveButtonText = getString(R.string.ok);
        DialogInterface.OnClickListener positiveButtonClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Shows progress before the fetch, which completes through the listener rather
                // than here.
                showProgress();

                ConversationNamesViewModel namesViewModel = MessagesListActivity.this.viewModel;
                String conversationSid = dialogId;
                ConversationsActivity host = new ConversationsActivity(MessagesListActivity.this);
                ChatService chatService = namesViewModel.chatService;
                DeleteConversationHandler handler = new DeleteConversationHandler(namesViewModel, host);
                // Without a chat client the conversation cannot be fetched for deletion
                ChatClient chatClient = chatService.client;
                if (chatClient == null) {
                    handler.onError();
                } else {
                    // The fetch result goes to a ChannelLeaveListener built from the chat service
                    // and the delete handler.
                    chatClient.getChannels().getChannel(conversationSid, new ChannelLeaveListener(chatService, handler));
                }
            }
        };
        builder.setPositiveButton(positiveButtonText, positiveButtonClickListener);
        builder.setNegativeButton(getText(R.string.cancel), null);

        AlertDialog holder = builder.create();
        holder.show();
    }

    @Override
    public void onBackPressed() {
        hideKeyboard();

        super.onBackPressed();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restarts the chat service on each resume; before onServicesReady, chatManager is null
        // and the call is skipped.
        if (chatManager != null)
            chatManager.start(getApplicationContext(), null);
    }
}
