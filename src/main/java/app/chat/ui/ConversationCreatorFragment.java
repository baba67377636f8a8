/*
 * Lets the user choose people and open a conversation with them. Selecting at least one user
 * enables the start button, and the user list is fed from the view model's conversations data. On
 * click, the screen collects the chosen user ids plus the current identity. It then either reuses
 * a subscribed channel whose members are exactly that set, or creates a new private channel and
 * hands the set to ChannelMemberAdder. Either path reports through a ConversationCreateHandler to
 * a callback that opens the conversation or shows a toast.
 */
package app.chat.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.twilio.chat.Channel;
import com.twilio.chat.Member;
import com.talvolia.messaging.ui.activity.MessagesListActivity;

import gov.ca.dmv.testbuddy.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.service.ChatService;
import app.service.ChannelMemberAdder;
import app.service.ServiceFactory;

import app.ui.BaseFragment;

import app.common.TypefaceCache;

import app.chat.UserEntity;

import adapters.UserListAdapter;

import conversation.viewmodel.ConversationListViewModel;
import conversation.viewmodel.ConversationCreateHandler;

public class ConversationCreatorFragment extends BaseFragment {
    @Override
    public int getLayoutResId() {
        return R.layout.fragment_conversation_creator;
    }

    @Override
    public void setupView(ServiceFactory factory, View root) {
        Typeface typeface = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Regular.ttf");
        TextView textView = root.findViewById(R.id.text_view);
        textView.setTypeface(typeface);
        final Button startButton = root.findViewById(R.id.button_start);
        getButtonStyler().styleButton(startButton);
        // The button stays disabled until the selection listener reports at least one selected
        // user.
        startButton.setEnabled(false);
        RecyclerView recyclerView = root.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        StringBuilder stringBuilder = new StringBuilder();
        final UserListAdapter userListAdapter = new UserListAdapter();
        userListAdapter.selectionListener = new UserListAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged(int selectedCount) {
                startButton.setEnabled(selectedCount > 0);
            }
        };
        recyclerView.setAdapter(userListAdapter);
        recyclerView.setHasFixedSize(true);
        final ConversationListViewModel listViewModel = new ViewModelProvider(this)
                .get(ConversationListViewModel.class);
        // Each new value replaces the adapter's list. The observer is tied to this fragment's
        // lifecycle.
        listViewModel.conversations.observe(this, new Observer() {
            @Override
            public void onChanged(Object newValue) {
                List<UserEntity> list2 = (List<UserEntity>) newValue;
                userListAdapter.submitList(list2);
            }
        });
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress dialog shown here is closed by whichever callback method runs.
                showProgressDialog();
                ConversationListViewModel vonm = listViewModel;
                List<UserEntity> selectedUsers = userListAdapter.getSelectedUsers();
                ConversationListViewModel.ConversationListCallback callback = new ConversationListViewModel.ConversationListCallback() {
                    @Override
                    public void onConversationReady(String channelSid) {
                        dismissProgressDialog();
                        Activity activity = getActivity();
                        // The fragment may already be detached when the channel is ready, and in
                        // that case nothing is opened.
                        if (activity == null) {
                            return;
                        }
                        // The channel sid is passed as DIALOG_ID. This screen is then finished, so
                        // going back skips it.
                        activity.startActivity(new Intent(activity, MessagesListActivity.class)
                                .putExtra("DIALOG_ID", channelSid));
                        activity.finish();
                    }

                    @Override
                    public void onConversationFailed() {
                        dismissProgressDialog();
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.something_went_wrong, Toast.LENGTH_LONG).show();
                        }
                    }
                };
                ChatService repository = vonm.repository;
                ConversationCreateHandler handler = new ConversationCreateHandler(vonm, callback);
                // Without a chat client there is nothing to search or create, so the handler is
                // told of the failure at once.
                if (repository.client == null) {
                    handler.onFailure();
                } else {
                    Set<String> identities = new HashSet<>();
                    for (UserEntity userEntity : selectedUsers) {
                        identities.add(userEntity.id);
                    }
                    // The current user is added so that both the channel match and any new channel
                    // include them.
                    identities.add(repository.currentIdentity);
                    // Reuse a subscribed channel whose members are exactly the chosen identities.
                    String sid = null;
                    for (Channel channel : repository.client.getChannels().getSubscribedChannels()) {
                        List<Member> list2 = channel.getMembers().getMembersList();
                        // Example: choosing {a, b} with self c gives a set of 3. A channel with
                        // members a, b, d passes the size check, but only 2 of its members are
                        // found in the set, so i = 2 differs from 3 and the channel is skipped.
                        if (list2.size() != identities.size()) {
                            continue;
                        }
                        int i = 0;
                        for (Member member : list2) {
                            for (String identity : identities) {
                                // break moves on to the next member after the first match, so each
                                // member counts at most once.
                                if (identity.equals(member.getIdentity())) {
                                    ++i;
                                    break;
                                }
                            }
                        }
                        if (i == list2.size()) {
                            sid = channel.getSid();
                            break;
                        }
                    }
                    if (sid != null) {
                        handler.onChannelReady(sid);
                    } else {
                        // createChannel is given a null name, and ChannelMemberAdder receives the
                        // identity set and the handler.
                        repository.client.getChannels().createChannel(null, Channel.ChannelType.PRIVATE,
                                new ChannelMemberAdder(repository, handler, identities));
                    }
                }
            }
        });
    }
}
