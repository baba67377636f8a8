/*
 * Shows the user's conversations in a chat dialogs list, or an empty-state panel when there are
 * none. setupView builds the empty panel, including a link that opens the fleets screen. It then
 * wires an adapter with a date formatter and Picasso image loading. Two view-model streams are
 * observed: one replaces the adapter's items through a DiffUtil diff, and the other chooses which
 * of the two views is visible. Tapping a conversation opens it in MessagesListActivity.
 */
package app.chat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.AdapterListUpdateCallback;
import androidx.recyclerview.widget.DiffUtil;

import com.talvolia.activities.FleetsActivity;
import com.squareup.picasso.Picasso;
import com.stfalcon.chatkit.dialogs.DialogsList;

import gov.ca.dmv.testbuddy.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.service.ThemeApplier;
import app.service.ServiceFactory;

import app.ui.BaseFragment;

import app.common.TypefaceCache;

import app.chat.DialogEntity;
import com.talvolia.messaging.ui.activity.MessagesListActivity;

import androidx.core.content.ContextCompat;

import com.stfalcon.chatkit.utils.DateFormatter;

import com.stfalcon.chatkit.commons.ImageLoader;

import holders.ConversationViewHolder;

import adapters.ConversationsAdapter;

import com.stfalcon.chatkit.dialogs.DialogsListAdapter;

import conversation.viewmodel.ConversationMembersViewModel;

public class ConversationsListFragment extends BaseFragment implements DialogsListAdapter.OnDialogClickListener<DialogEntity>, DialogsListAdapter.OnDialogLongClickListener<DialogEntity> {
    /**
     * The panel is shown only when the view model reports no conversations.
     */
    public LinearLayout emptyLayout;
    public DialogsList dialogsList;
    public ConversationsAdapter adapter;
    public ConversationMembersViewModel viewModel;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_conversations_list;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void setupView(ServiceFactory factory, View root) {
        // The theme service supplies the logo drawn in the empty-state image.
        final ThemeApplier themeApplier = (ThemeApplier) factory.getService(29);

        emptyLayout = root.findViewById(R.id.linear_layout_no_conversation);
        ImageView noConversationTextView = root.findViewById(R.id.image_view_no_conversation);
        noConversationTextView.setImageDrawable(themeApplier.logo);

        Typeface typeface = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Regular.ttf");
        TextView emptyConversationView = root.findViewById(R.id.text_view_no_conversation);
        emptyConversationView.setTypeface(typeface);
        emptyConversationView.setText(getResources().getString(R.string.no_conversations));

        TextView noConversationsDetailsView = root.findViewById(R.id.text_view_no_team);
        noConversationsDetailsView.setTypeface(typeface);

        String contactYourCaptain = getResources().getString(R.string.fleet_contact_your_captain);
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(contactYourCaptain);
        // The activation-code string is compiled as a case-insensitive regex over the captain
        // text, and each match is made clickable.
        Pattern pattern = Pattern.compile(getResources().getString(R.string.fleet_enter_activation_code),
                Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(contactYourCaptain);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Activity activity = getActivity();
                // A click that arrives after the fragment is detached is ignored.
                if (activity == null) {
                    return;
                }

                Intent intent = new Intent(activity, FleetsActivity.class);
                startActivity(intent);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Without a context the paint is left unchanged, so no colour or underline is
                // applied.
                Context context = getContext();
                if (context == null) {
                    return;
                }

                ds.setColor(ContextCompat.getColor(context, R.color.blue));
                ds.setUnderlineText(true);
            }
        };
        while (matcher.find()) {
            stringBuilder.setSpan(clickableSpan, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        noConversationsDetailsView.setText(stringBuilder);
        // LinkMovementMethod is what lets the clickable spans respond to taps.
        noConversationsDetailsView.setMovementMethod(LinkMovementMethod.getInstance());

        // Picks a date style by age. Today's dates show a time, the previous day shows the
        // yesterday string, earlier dates this year show day and month, and anything older shows
        // day, month and year. For example, a date from an earlier year gets the full form.
        final DateFormatter.Formatter formatter = new DateFormatter.Formatter() {
            @Override
            public String format(Date date) {
                if (DateFormatter.isSameDay(date, Calendar.getInstance().getTime())) {
                    return DateFormatter.format(date, DateFormatter.Template.TIME);
                } else {
                    Calendar calendar = Calendar.getInstance();
                    // Moving now back one day gives a reference point in yesterday to compare
                    // against with isSameDay.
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

        dialogsList = root.findViewById(R.id.dialogsList);
        Class<ConversationViewHolder> holderClass = ConversationViewHolder.class;
        ImageLoader imageLoader = new ImageLoader() {
            @Override
            public void loadImage(ImageView imageView, String url, Object payload) {
                // Every image request goes through Picasso, which loads the url straight into the
                // given view. payload is not used.
                Picasso.get().load(url).into(imageView);
            }
        };
        adapter = new ConversationsAdapter(R.layout.item_custom_dialog, holderClass, imageLoader);
        // This fragment handles dialog clicks. No long-click listener is set on the adapter here.
        adapter.dialogClickListener = this;
        adapter.dateFormatter = formatter;
        dialogsList.setAdapter(adapter);

        viewModel = new ViewModelProvider(this).get(ConversationMembersViewModel.class);
        viewModel.members.observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                List<DialogEntity> members = (List<DialogEntity>) o;
                // A null list is ignored, and the current items stay in place.
                if (members != null) {
                    ConversationsAdapter currentAdapter = ConversationsListFragment.this.adapter;
                    ConversationsAdapter.DiffCallback diffCallback = currentAdapter.diffCallback;
                    // The diff must be computed while items still holds the old list. items is
                    // then swapped before dispatch, so the adapter's notify calls see the new
                    // list. Example: old [A, B] and new [A, B, C] give one insertion at position
                    // 2.
                    diffCallback.oldItems = currentAdapter.items;
                    diffCallback.newItems = members;
                    DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffCallback);
                    currentAdapter.items = members;
                    diffResult.dispatchUpdatesTo(new AdapterListUpdateCallback(currentAdapter));
                }
            }
        });

        viewModel.hasMembers.observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                // true shows the list and hides the empty panel, and false does the reverse.
                Boolean haveConversations = (Boolean) o;
                if (haveConversations) {
                    emptyLayout.setVisibility(View.GONE);
                    dialogsList.setVisibility(View.VISIBLE);
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                    dialogsList.setVisibility(View.GONE);
                }
            }
        });

        // Both views start hidden until hasMembers delivers its first value, so neither one shows
        // before the data is known.
        emptyLayout.setVisibility(View.GONE);
        dialogsList.setVisibility(View.GONE);
    }

    /**
     * The conversation's id is passed as DIALOG_ID, using the same transition as the fleets link.
     * Clicks after the fragment detaches are ignored.
     */
    @Override
    public void onDialogClick(DialogEntity dialog) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, MessagesListActivity.class).putExtra("DIALOG_ID", dialog.id);
        startActivity(intent);
        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    }

    @Override
    public void onDialogLongClick(DialogEntity dialog) {
    }
}
