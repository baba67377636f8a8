/*
 * Shows the comment thread of a job or an identity and posts new comments the user types.
 * newInstance stores the object id, organization id and target type. setupView tints and wires the
 * views, disables input, and passes the decoded arguments to loadComments. loadComments re-enables
 * input when the ids are valid and requests comments from FleetManager with the arguments 1 and
 * 100. Results come back as runnables run on the UI thread, and updateList displays them through a
 * new sorted adapter. Sending a comment disables the input controls before posting and passes the
 * result to CommentAddRunnable or CommentErrorRunnable on the UI thread.
 */
package com.talvolia.fragments;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.talvolia.datamodel.BWComment;
import com.talvolia.datamodel.BWJob;
import com.mivaren.context.FleetManager;

import gov.ca.dmv.testbuddy.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.service.CommentPageHandler;
import app.service.CommentPostListener;
import app.service.IdentityCommentListener;
import app.service.JobCommentsHandler;
import app.service.JobService2;
import app.service.ServiceFactory;

import media.AttachmentPicker;
import app.ui.BaseFragment;
import app.ui.CommentAdapter;
import app.ui.CommentAddRunnable;
import app.ui.CommentErrorRunnable;
import app.ui.CommentsLayoutListener;
import ui.CommentsLoadedTask;
import app.ui.CommentsRefreshTask;

import app.common.DrawableTintUtils;
import app.common.TypefaceCache;

public class CommentsFragment extends BaseFragment {
    public static final int DEFAULT = 0;
    /**
     * eUnknown until loadComments replaces it; an unknown type neither loads nor sends comments.
     */
    public CommentTarget commentType;
    public int objectId;
    public int orgId;
    public ListView listView;
    public EditText editText;
    public Button sendButton;
    public ImageButton addButton;
    public AttachmentPicker attachmentHelper;

    public CommentsFragment() {
        this.commentType = CommentTarget.eUnknown;
    }

    /**
     * Static and taking the fragment explicitly, and it returns without change once the fragment
     * is detached from its activity.
     */
    public static void updateList(CommentsFragment fragment, List comments) {
        if (fragment.getActivity() == null) {
            return;
        }

        // A new adapter on each call, so the list shows exactly the comments given and nothing
        // from earlier loads.
        ArrayAdapter<BWComment> adapter = new CommentAdapter(fragment.getActivity(), comments);

        // Sorted inside the adapter with BWComment.COMPARATOR_REVERSED before it is attached.
        adapter.sort(BWComment.COMPARATOR_REVERSED);

        fragment.listView.setAdapter(adapter);

        // Added after setAdapter, so the listener observes the layout pass that includes the new
        // rows.
        fragment.listView.getViewTreeObserver().addOnGlobalLayoutListener(new CommentsLayoutListener(fragment));
    }

    public static CommentsFragment newInstance(int objectId, int organizationId, CommentTarget type) {
        CommentsFragment fragment = new CommentsFragment();

        Bundle bundle = new Bundle();

        bundle.putInt("KeyObjectId", objectId);
        bundle.putInt("KeyOrgId", organizationId);

        // Stored as an ordinal, so reordering CommentTarget changes how existing arguments decode.
        bundle.putInt("KeyCommentType", type.ordinal());

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void setupView(ServiceFactory services, View parent) {
        Typeface regularTypeface = TypefaceCache.getTypeface(getContext(), "fonts/Lato-Regular.ttf");

        this.attachmentHelper = new AttachmentPicker(this, 3, new AttachmentPicker.Listener() {
            @Override
            public void onUriPicked(Uri fileUri) {
            }
        });
        this.listView = parent.findViewById(R.id.list_view);
        this.editText = parent.findViewById(R.id.edit_text);
        this.sendButton = parent.findViewById(R.id.send_button);
        this.addButton = parent.findViewById(R.id.button_add);

        // Hidden here, although loadComments and the send path still enable and disable it.
        this.addButton.setVisibility(View.GONE);

        Drawable drawable = this.addButton.getDrawable();
        // State lists match the first matching entry, so the pressed gray must come before the
        // catch-all empty state that gives secondary1.
        ColorStateList list = new ColorStateList(new int[][]{
                {android.R.attr.state_pressed},
                {}
        }, new int[]{
                ContextCompat.getColor(requireContext(), R.color.gray),
                ContextCompat.getColor(requireContext(), R.color.secondary1)
        });

        drawable = DrawableTintUtils.tintDrawableWithList(drawable, list);
        addButton.setImageDrawable(drawable);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommentsFragment.this.attachmentHelper.showPicker(v);
            }
        });
        drawable = this.editText.getBackground();
        // A single empty state matches every state, so the field's background is always tinted
        // secondary1.
        list = new ColorStateList(new int[][]{
                {}
        }, new int[]{
                ContextCompat.getColor(requireContext(), R.color.secondary1)
        });

        drawable = DrawableTintUtils.tintDrawableWithList(drawable, list);
        this.editText.setBackground(drawable);

        // An empty adapter, so the list has an adapter before any comments load.
        ArrayAdapter<BWComment> comments = new CommentAdapter(this.getActivity(), new ArrayList());

        this.listView.setAdapter(comments);

        // Keep the parent from intercepting scroll gestures while the list is touched.
        this.listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only press and release change interception; moves keep whatever the press set.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.getParent().requestDisallowInterceptTouchEvent(true);

                        break;
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);

                        break;
                }
                // Passes the event to the list itself, then returns true so no other touch
                // listener handles it.
                v.onTouchEvent(event);
                return true;
            }
        });

        this.editText.setTypeface(regularTypeface);
        this.sendButton.setTypeface(regularTypeface);

        this.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Holds the typed comment text; empty text sends nothing and changes no control.
                final String referencePath = CommentsFragment.this.editText.getText().toString();
                if (referencePath.isEmpty()) {
                    return;
                }

                JobService2.CommentCallback commentCallback = null;
                // eUnknown matches no case, so nothing is disabled or sent.
                switch (CommentsFragment.this.commentType) {
                    case eIdentityComment:
                        // Identity posts disable the send button and text field but leave the add
                        // button enabled; job posts disable all three.
                        CommentsFragment.this.sendButton.setEnabled(false);
                        CommentsFragment.this.editText.setEnabled(false);

                        commentCallback = new JobService2.CommentCallback() {
                            @Override
                            public void onError(String errorMessage) {
                                CommentsFragment.this.runOnUi(new CommentErrorRunnable(CommentsFragment.this));
                            }

                            @Override
                            public void onComment(final BWComment comment) {
                                CommentsFragment.this.runOnUi(new CommentAddRunnable(CommentsFragment.this, comment));
                            }
                        };

                        JobService2 service = CommentsFragment.this.getSettingsManager();
                        int objectId = CommentsFragment.this.objectId,
                                orgId = CommentsFragment.this.orgId;
                        Objects.requireNonNull(service);
                        // Posts with both the object and organization ids; the listener also
                        // receives the text and the callback for the result.
                        FleetManager.PostIdentityComment(objectId, orgId, referencePath, new IdentityCommentListener(service, referencePath, commentCallback));
                        return;
                    case eJobComment:
                        // A job that cannot be found leaves the controls enabled and sends
                        // nothing.
                        BWJob job = CommentsFragment.this.getSettingsManager().getJobById(CommentsFragment.this.objectId);
                        if (job == null) {
                            return;
                        }
                        CommentsFragment.this.sendButton.setEnabled(false);
                        CommentsFragment.this.editText.setEnabled(false);
                        CommentsFragment.this.addButton.setEnabled(false);

                        commentCallback = new JobService2.CommentCallback() {
                            @Override
                            public void onError(String errorMessage) {
                                CommentsFragment.this.runOnUi(new CommentErrorRunnable(CommentsFragment.this));
                            }

                            @Override
                            public void onComment(final BWComment comment) {
                                CommentsFragment.this.runOnUi(new CommentAddRunnable(CommentsFragment.this, comment));
                            }
                        };

                        service = CommentsFragment.this.getSettingsManager();
                        objectId = CommentsFragment.this.objectId;
                        Objects.requireNonNull(service);
                        // Job posts need only the object id.
                        FleetManager.PostJobComment(objectId, referencePath, new CommentPostListener(service, referencePath, commentCallback));
                        return;
                }
            }
        });

        // Disabled until loadComments finds valid ids.
        this.sendButton.setEnabled(false);
        this.editText.setEnabled(false);
        this.addButton.setEnabled(false);

        Bundle bundle = getArguments();
        if (bundle != null) {
            int objectId = bundle.getInt("KeyObjectId", -1);
            int orgId = bundle.getInt("KeyOrgId", -1);
            int type = bundle.getInt("KeyCommentType", -1);
            CommentTarget commentType = CommentTarget.eUnknown;
            // An out-of-range ordinal, including the -1 default, becomes eUnknown.
            if ((type >= 0) && (type < (CommentTarget.values()).length)) {
                commentType = CommentTarget.values()[type];
            }
            loadComments(objectId, orgId, commentType);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        this.attachmentHelper.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        this.attachmentHelper.handlePermissionsResult(requestCode, grantResults);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_comments;
    }

    public void loadComments(int objectId, int organizationId, CommentTarget type) {
        this.objectId = objectId;
        this.orgId = organizationId;
        this.commentType = type;

        // Jobs need only a positive object id, identities also need a positive organization id:
        // object 5 with organization -1 enables input for eJobComment but not for
        // eIdentityComment.
        if ((objectId > 0) && ((type == CommentTarget.eJobComment) || (organizationId > 0 && type == CommentTarget.eIdentityComment))) {
            this.sendButton.setEnabled(true);
            this.editText.setEnabled(true);
            this.addButton.setEnabled(true);
        }
        // eUnknown falls to the default branch, which loads nothing.
        switch (type) {
            case eIdentityComment:
                // The list is hidden when the request is made.
                this.listView.setVisibility(View.GONE);

                JobService2 commentService = getSettingsManager();
                JobService2.CommentsCallback commentsCallback = new JobService2.CommentsCallback() {
                    @Override
                    public void onError(String errorMessage) {
                        runOnUi(new CommentsRefreshTask(CommentsFragment.this));
                    }

                    @Override
                    public void onComments(List<BWComment> allComments) {
                        runOnUi(new CommentsLoadedTask(CommentsFragment.this, allComments));
                    }
                };

                Objects.requireNonNull(commentService);
                // The page handler receives the organization id along with the callback.
                FleetManager.GetIdentityComments(objectId, organizationId, 1, 100, new CommentPageHandler(commentService, organizationId, commentsCallback));

                return;
            case eJobComment:
                // A missing job returns before any request, leaving the controls as the check
                // above set them.
                BWJob job = getSettingsManager().getJobById(objectId);
                if (job == null) {
                    return;
                }
                // The job's permission can disable the text field and send button again, but not
                // the add button.
                boolean canEdit = job.canEditComments(getContext());

                this.editText.setEnabled(canEdit);
                this.sendButton.setEnabled(canEdit);
                this.listView.setVisibility(View.GONE);

                commentService = getSettingsManager();
                commentsCallback = new JobService2.CommentsCallback() {
                    @Override
                    public void onError(String s) {
                        runOnUi(new CommentsRefreshTask(CommentsFragment.this));
                    }

                    @Override
                    public void onComments(List<BWComment> allComments) {
                        runOnUi(new CommentsLoadedTask(CommentsFragment.this, allComments));
                    }
                };
                Objects.requireNonNull(commentService);
                // The job handler receives both the object and organization ids, although the
                // request itself uses only the object id.
                FleetManager.GetJobComments(objectId, 1, 100, new JobCommentsHandler(commentService, objectId, organizationId, commentsCallback));
                return;
            default:
                break;
        }
    }

    public void scrollToBottom() {
        if (this.listView == null) {
            return;
        }
        // Posted so it runs after pending layout and sees the adapter's row count: with 12 rows it
        // selects position 11.
        this.listView.post(new Runnable() {
            @Override
            public void run() {
                CommentsFragment.this.listView.setSelection(CommentsFragment.this.listView.getCount() - 1);
            }
        });
    }

    public enum CommentTarget {
        eUnknown, eIdentityComment, eJobComment
    }
}
