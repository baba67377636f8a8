/*
 * Builds the announcements screen once services are ready. The header has a back button, the
 * bottom bar has a divider and tab buttons when the SHOW_TABS extra allows them, and the middle
 * holds a MessagesFragment in announcement mode once the view model supplies the conversation id.
 * The chat service is restarted on each resume, and going back plays a slide-out animation.
 */
package com.talvolia.messaging.ui.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.chat.ui.MessagesFragment;

import conversation.viewmodel.ConversationTitleViewModel;

import app.ui.callbacks.BaseTTActivity;
import app.ui.callbacks.MapActivityBase;

import gov.ca.dmv.testbuddy.R;

import app.service.ChatService;
import app.service.ServiceFactory;

import app.ui.DividerFragment;
import app.ui.HeaderFragment;
import app.ui.TabButtonsFragment;

import app.common.AppMode;

/**
 * The view controller for the announcements screen.
 */
public class AnnouncementsListActivity extends MapActivityBase {
    /**
     * Stays null until onServicesReady runs, which is why onResumeFragments checks it before
     * starting the service.
     */
    public ChatService chatManager;

    @Override
    public void onServicesReady(ServiceFactory services) {
        chatManager = getChatService();

        // SHOW_TABS defaults to true; when it is false, the screen state is not switched to
        // messages, no tab bar is added, and the header's second argument receives true.
        boolean showTabs = getIntent().getBooleanExtra("SHOW_TABS", true);
        if (showTabs) {
            screenState = AppMode.MESSAGES;
        }

        topLayout.removeAllViews();
        showInHeader(HeaderFragment.newInstanceWithBack(getResources().getString(R.string.NewsAndAlerts), !showTabs));

        bottomLayout.removeAllViews();
        if (showTabs) {
            DividerFragment bottomDividerFragment = new DividerFragment();
            commitFragment(bottomLayout.getId(), bottomDividerFragment, null);

            TabButtonsFragment tabButtonsFragment = new TabButtonsFragment();
            commitFragment(bottomLayout.getId(), tabButtonsFragment, null);
        }

        ConversationTitleViewModel viewModel = new ViewModelProvider(this).get(ConversationTitleViewModel.class);
        // The emitted value is used as the conversation id. The observer removes itself after the
        // first value, so the fragment is built once even if the value changes later.
        viewModel.conversationTitle.observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                String conversationId = (String) o;

                // Clears the middle area first so only the new MessagesFragment remains.
                middleLayout.removeAllViews();
                BaseTTActivity activity = AnnouncementsListActivity.this;
                Fragment fragment = new MessagesFragment();
                Bundle bundle = new Bundle();
                bundle.putString("DIALOG_ID", conversationId);
                bundle.putBoolean("IS_ANNOUNCEMENT", true);
                fragment.setArguments(bundle);
                activity.commitFragment(middleLayout.getId(), fragment, null);
                viewModel.conversationTitle.removeObserver(this);
            }
        });
    }

    @Override
    public void finishWithResult() {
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

        // Runs on every resume, but is skipped when resumed before services are ready.
        if (chatManager != null)
            chatManager.start(getApplicationContext(), null);
    }

}
