/*
 * Builds the conversations screen. The header and the middle content are rebuilt from
 * ConversationFlagsViewModel: the header gains an add icon once there are members, and the
 * conversation list is shown with a news section above it when announcements are enabled and
 * conversations exist. A fixed divider and tab bar fill the bottom. refreshContent opens the
 * conversation creator, and each resume restarts the chat service.
 */
package com.talvolia.messaging.ui.activity;

import android.content.Intent;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.chat.ui.ConversationsListFragment;
import app.chat.ui.NewsAndAlertsFragment;

import conversation.viewmodel.ConversationFlagsViewModel;

import app.ui.callbacks.BaseTTActivity;

import gov.ca.dmv.testbuddy.R;

import app.service.ChatService;
import app.service.ServiceFactory;

import app.ui.DividerFragment;
import app.ui.HeaderFragment;
import app.ui.TabButtonsFragment;

import app.common.AppMode;

/**
 * The view controller for the conversations screen.
 */
public class ConversationsListActivity extends BaseTTActivity {
    public static final int defaultIndex;

    public ChatService chatManager;
    /**
     * Read once when services become ready and used by the hasConversation observer to decide on
     * the news section.
     */
    public boolean hasAnnouncements;

    static {
        defaultIndex = 0;
    }

    @Override
    public void onServicesReady(ServiceFactory services) {
        screenState = AppMode.MESSAGES;

        chatManager = getChatService();

        hasAnnouncements = getUserService().shouldShowAnnouncements(getApplicationContext());

        ConversationFlagsViewModel viewModel = new ViewModelProvider(this).get(ConversationFlagsViewModel.class);
        // Null values are ignored and each non-null value rebuilds the header. A true value shows
        // the add icon and removes the observer, so the header stays in that form; false keeps
        // observing so that a later true can still add the icon.
        viewModel.hasMembers.observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                final Boolean hasMembers = (Boolean) o;
                if (hasMembers != null) {
                    topLayout.removeAllViews();

                    String title = getResources().getString(R.string.messages);
                    if (hasMembers)
                        showInHeader(HeaderFragment.newInstanceWithRightIcon(title, false, R.drawable.ic_add_black_24dp));
                    else
                        showInHeader(HeaderFragment.newInstance(title));

                    if (hasMembers)
                        viewModel.hasMembers.removeObserver(this);
                }
            }
        });
        // Each non-null value rebuilds the middle area, placing the news section before the list
        // only when announcements are enabled and conversations exist. The observer removes itself
        // after the first true value, while false values keep it listening.
        viewModel.hasConversation.observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                final Boolean hasConversations = (Boolean) o;
                if (hasConversations != null) {
                    middleLayout.removeAllViews();

                    if (hasAnnouncements && hasConversations) {
                        NewsAndAlertsFragment newsAndAlertsFragment = new NewsAndAlertsFragment();
                        commitFragment(middleLayout.getId(), newsAndAlertsFragment, null);
                    }

                    ConversationsListFragment conversationsListFragment = new ConversationsListFragment();
                    commitFragment(middleLayout.getId(), conversationsListFragment, null);

                    if (hasConversations)
                        viewModel.hasConversation.removeObserver(this);
                }
            }
        });

        bottomLayout.removeAllViews();
        DividerFragment bottomDividerFragment = new DividerFragment();
        commitFragment(bottomLayout.getId(), bottomDividerFragment, null);
        TabButtonsFragment tabButtonsFragment = new TabButtonsFragment();
        commitFragment(bottomLayout.getId(), tabButtonsFragment, null);
    }

    @Override
    public void refreshContent() {
        Intent composerIntent = new Intent(this, ConversationCreatorActivity.class);
        this.startActivity(composerIntent);
        overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    }

    @Override
    public void finishWithResult() {
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();

        // Skipped when resumed before services are ready, while chatManager is still null.
        if (chatManager != null)
            chatManager.start(getApplicationContext(), null);
    }
}
