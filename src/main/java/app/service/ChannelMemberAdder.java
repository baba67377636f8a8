/*
 * Runs once a chat channel is obtained and adds each stored identity as a member, giving every add
 * its own listener bound to the same tracker and channel.
 */
package app.service;

import com.twilio.chat.CallbackListener;
import com.twilio.chat.Channel;
import com.twilio.chat.ErrorInfo;
import com.twilio.chat.Members;

import java.util.HashSet;
import java.util.Set;

public class ChannelMemberAdder extends CallbackListener {
    public final ChatService.DestroyTracker tracker;
    public final HashSet channelIds;

    public ChannelMemberAdder(ChatService service, ChatService.DestroyTracker destroyTracker, Set set) {
        this.tracker = destroyTracker;
        // The identities are copied, so later changes to the caller's set do not change who gets
        // added.
        this.channelIds = new HashSet(set);
    }

    @Override
    public void onError(ErrorInfo errorInfo) {
        this.tracker.onFailure();
    }

    @Override
    public void onSuccess(Object obj) {
        Channel channel = (Channel) obj;
        Members members = channel.getMembers();
        if (members == null) {
            channel.destroy(null);
            this.tracker.onFailure();
            return;
        }
        // The pending count is set before any add starts, one per identity; for example, three
        // identities give a count of 3.
        this.tracker.pendingCount = this.channelIds.size();
        for (String identity : (HashSet<String>) this.channelIds) {
            members.addByIdentity(identity, new DestroyChannelListener(this, channel));
        }
    }
}
