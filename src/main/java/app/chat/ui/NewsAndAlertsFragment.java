/*
 * Renders a single news-and-alerts entry using the conversation row layout. It first sets the
 * avatar, title, fonts, sizes and colours, then follows a view model for the unread count and the
 * latest message. A non-zero unread count shows the red bubble and switches the title, preview and
 * date to the bold font. A count of zero reverts them to regular and hides the bubble. Tapping the
 * row opens AnnouncementsListActivity without tabs.
 */
package app.chat.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.talvolia.messaging.ui.activity.AnnouncementsListActivity;
import com.talvolia.messaging.ui.view.AvatarView;

import gov.ca.dmv.testbuddy.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

import app.service.ServiceFactory;

import app.ui.BaseFragment;

import app.common.TypefaceCache;

import app.chat.MessageItem;

import androidx.core.content.ContextCompat;

import com.stfalcon.chatkit.utils.DateFormatter;

import conversation.viewmodel.ConversationInfoViewModel;

public class NewsAndAlertsFragment extends BaseFragment {
    /**
     * The fonts are kept as fields so the unread observer can swap them on each update.
     */
    public Typeface regularFont;
    public Typeface boldFont;
    public TextView nameView;
    public TextView dateView;
    public TextView lastMessageView;
    public TextView unreadBubble;

    @Override
    public int getLayoutResId() {
        return R.layout.item_custom_dialog;
    }

    @Override
    public void setupView(ServiceFactory factory, View root) {
        this.regularFont = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Regular.ttf");
        this.boldFont = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Bold.ttf");
        AvatarView dialogAvatarView = (AvatarView) root.findViewById(R.id.dialogAvatarView);
        // Throws at once if the layout has no dialogAvatarView, rather than failing later on the
        // field write.
        Objects.requireNonNull(dialogAvatarView);
        dialogAvatarView.status = AvatarView.OnlineStatus.UNDEFINED;
        dialogAvatarView.setImageDrawable(ContextCompat.getDrawable(dialogAvatarView.getContext(), R.drawable.ic_launcher_round));
        AvatarView dialogLastMessageUserAvatarView = root.findViewById(R.id.dialogLastMessageUserAvatarView);
        // The per-message avatar and the image avatar are hidden, so only the launcher icon in
        // dialogAvatarView shows.
        dialogLastMessageUserAvatarView.setVisibility(View.GONE);
        ImageView imageView = root.findViewById(R.id.dialogAvatar);
        imageView.setVisibility(View.GONE);
        this.nameView = root.findViewById(R.id.dialogName);
        this.dateView = root.findViewById(R.id.dialogDate);
        this.lastMessageView = root.findViewById(R.id.dialogLastMessage);
        this.unreadBubble = root.findViewById(R.id.dialogUnreadBubble);
        // Sizes are in density-independent units: 18 for the title, 15 for the preview, 14 for the
        // date and 13 for the bubble.
        this.nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);
        this.nameView.setTextColor(ContextCompat.getColor(requireContext(), R.color.dark_gray));
        nameView.setTypeface(regularFont);
        this.nameView.setText(getText(R.string.NewsAndAlerts));
        this.lastMessageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0f);
        this.lastMessageView.setTextColor(ContextCompat.getColor(requireContext(), R.color.warm_grey));
        this.lastMessageView.setTypeface(regularFont);
        this.dateView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
        this.dateView.setTextColor(ContextCompat.getColor(requireContext(), R.color.warm_grey_two));
        this.dateView.setTypeface(regularFont);
        // The cast requires the bubble's background to be a GradientDrawable, which is then
        // recoloured in place.
        GradientDrawable drawable = (GradientDrawable) unreadBubble.getBackground();
        drawable.setColor(ContextCompat.getColor(requireContext(), R.color.red));
        this.unreadBubble.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0f);
        this.unreadBubble.setTextColor(ContextCompat.getColor(requireContext(), R.color.white));
        this.unreadBubble.setTypeface(regularFont);
        // The bubble starts INVISIBLE rather than GONE, so it keeps its space in the row until an
        // unread count arrives.
        this.unreadBubble.setVisibility(View.INVISIBLE);
        // Uses the same age-based rules as the conversation list: a time for today, the yesterday
        // string, day and month within this year, or a full date.
        final DateFormatter.Formatter formatter = new DateFormatter.Formatter() {
            @Override
            public String format(Date date) {
                if (DateFormatter.isSameDay(date, Calendar.getInstance().getTime())) {
                    return DateFormatter.format(date, DateFormatter.Template.TIME);
                } else {
                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.DATE, -1);
                    if (DateFormatter.isSameDay(date, calendar.getTime())) {
                        return getString(R.string.yesterday);
                    } else if (DateFormatter.isCurrentYear(date)) {
                        return DateFormatter.format(date, DateFormatter.Template.STRING_DAY_MONTH);
                    } else {
                        return DateFormatter.format(date, DateFormatter.Template.STRING_DAY_MONTH_YEAR);
                    }
                }
            }
        };
        final ConversationInfoViewModel model = new ViewModelProvider(this)
                .get(ConversationInfoViewModel.class);
        model.unreadCount.observe(this, new Observer() {
            @Override
            public void onChanged(Object newValue) {
                Integer unreadCount = (Integer) newValue;
                // A null count is treated as zero.
                if (unreadCount == null) {
                    unreadCount = 0;
                }
                NewsAndAlertsFragment.this.unreadBubble.setText(String.valueOf(unreadCount));
                // Example: a count of 3 sets the bubble text to "3", shows the bubble and bolds
                // the three text views. A count of 0 still sets "0", but hides the bubble and
                // restores the regular font.
                if (unreadCount == 0) {
                    NewsAndAlertsFragment.this.nameView.setTypeface(NewsAndAlertsFragment.this.regularFont);
                    NewsAndAlertsFragment.this.lastMessageView.setTypeface(NewsAndAlertsFragment.this.regularFont);
                    NewsAndAlertsFragment.this.dateView.setTypeface(NewsAndAlertsFragment.this.regularFont);
                    NewsAndAlertsFragment.this.unreadBubble.setVisibility(View.INVISIBLE);
                } else {
                    NewsAndAlertsFragment.this.nameView.setTypeface(NewsAndAlertsFragment.this.boldFont);
                    NewsAndAlertsFragment.this.lastMessageView.setTypeface(NewsAndAlertsFragment.this.boldFont);
                    NewsAndAlertsFragment.this.dateView.setTypeface(NewsAndAlertsFragment.this.boldFont);
                    NewsAndAlertsFragment.this.unreadBubble.setVisibility(View.VISIBLE);
                }
            }
        });
        model.latestMessage.observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                MessageItem messageItem = (MessageItem) o;
                // A null message leaves the previous preview and date unchanged.
                if (messageItem != null) {
                    lastMessageView.setText(messageItem.entity.text);
                    dateView.setText(formatter.format(messageItem.getCreatedAt()));
                }
            }
        });
        // The whole root view is the click target.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = NewsAndAlertsFragment.this.getActivity();
                if (activity == null) {
                    return;
                }
                // SHOW_TABS is passed as false to the announcements screen.
                Intent intent = new Intent(activity, AnnouncementsListActivity.class)
                        .putExtra("SHOW_TABS", false);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
            }
        });
    }
}
