/*
 * Shows the screen for starting a new conversation. Once services are ready, it puts a titled
 * header with back navigation on top, a ConversationCreatorFragment in the middle and nothing at
 * the bottom. Each resume restarts the chat service, and going back plays a slide-out animation.
 */
package com.talvolia.messaging.ui.activity;

import app.chat.ui.ConversationCreatorFragment;

import app.ui.callbacks.BaseTTActivity;

import gov.ca.dmv.testbuddy.R;

import app.service.ChatService;
import app.service.ServiceFactory;

import app.ui.HeaderFragment;

/**
 * The view controller for creating new conversations.
 */
public class ConversationCreatorActivity extends BaseTTActivity {
    public ChatService chatManager;

    @Override
    public void onServicesReady(ServiceFactory services) {
        chatManager = getChatService();

        topLayout.removeAllViews();
        showInHeader(HeaderFragment.newInstanceWithBack(getResources().getString(R.string.new_conversation), true));
        middleLayout.removeAllViews();
        ConversationCreatorFragment creatorFragment = new ConversationCreatorFragment();
        commitFragment(middleLayout.getId(), creatorFragment, null);
        bottomLayout.removeAllViews();
    }

    @Override
    public void finishWithResult() {
        // Finishing goes through onBackPressed, so the keyboard is hidden and the same exit
        // animation plays.
        onBackPressed();
    }

    @Override
    public void refreshContent() {
    }

    @Override
    public void onBackPressed() {
        hideKeyboard();

        super.onBackPressed();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();

        // chatManager is null until onServicesReady, so a resume before that skips the start call.
        if (chatManager != null)
            chatManager.start(getApplicationContext(), null);
    }
}
