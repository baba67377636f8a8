/*
 * Shows a horizontal strip of attachments belonging to a job or an identity, and lets the user add
 * photos and delete entries. newInstance packs the object id, target type and attachments into
 * arguments, and setupView unpacks them into loadAttachments, which decides whether editing is
 * allowed and installs the adapter. A picked image is scaled into a JPEG in the cache directory on
 * a background thread, then uploaded through FleetManager with a handler chosen by target type. A
 * successful upload appends the attachment to the list the adapter shares, on the UI thread. While
 * resumed, the fragment listens for the InfoItemTextFragmentAction local broadcast.
 */
package com.talvolia.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvolia.datamodel.BWAttachment;
import com.talvolia.datamodel.BWJob;
import com.mivaren.context.FleetManager;

import gov.ca.dmv.testbuddy.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.service.AttachmentQueryHandler;
import app.service.AttachmentResultHandler;
import app.service.JobService2;
import app.service.ServiceFactory;

import app.common.DialogUtils;
import media.AttachmentPicker;
import parcels.ParcelableAttachment;
import app.ui.AttachmentCancelListener;
import app.ui.AttachmentDeleteListener;
import app.ui.BaseFragment;

import app.common.BackgroundExecutor;
import app.common.Dialogs;
import app.common.ImageScaleTask;
import app.common.ImageCallback;

public class AttachmentsFragment extends BaseFragment {
    public static final int DEFAULT = 0;
    public AttachmentPicker attachmentHelper;
    /**
     * Starts as eUnknown; any value other than eJob is uploaded as an identity attachment.
     */
    public AttachmentTarget targetType = AttachmentTarget.eUnknown;
    public int objectId;
    /**
     * The same list object is given to the adapter, so items appended by onAttachmentAdded appear
     * once notifyDataSetChanged is called.
     */
    public List<BWAttachment> attachments;
    public InfoItemTextFragment infoFragment;
    public RecyclerView recyclerView;
    /**
     * Registered in onResume and unregistered in onPause.
     */
    public BroadcastReceiver attachmentReceiver;

    public static AttachmentsFragment newInstance(int objectId, AttachmentTarget type, List<BWAttachment> list) {
        AttachmentsFragment attachmentFragment = new AttachmentsFragment();

        Bundle bundle = new Bundle();

        bundle.putInt("KeyObjectId", objectId);
        // Stored as an ordinal, so reordering AttachmentTarget changes how existing arguments
        // decode.
        bundle.putInt("KeyObjectType", type.ordinal());

        // Each attachment is wrapped in ParcelableAttachment so the list can be stored in the
        // Bundle.
        ArrayList<ParcelableAttachment> holders = new ArrayList<>();
        for (BWAttachment attachment : list) {
            holders.add(new ParcelableAttachment(attachment));
        }
        bundle.putParcelableArrayList("KeyAttachments", holders);

        attachmentFragment.setArguments(bundle);

        return attachmentFragment;
    }

    @Override
    public void setupView(ServiceFactory services, View view) {
        // Created here so the activity and permission results forwarded below have a picker to
        // reach.
        attachmentHelper = new AttachmentPicker(this, 3, new AttachmentPicker.Listener() {
            @Override
            public void onUriPicked(final Uri uri) {
                final Context context = getContext();
                // A detached fragment has no context or cache directory, so the pick is dropped.
                if (context == null)
                    return;

                // The name uses whole seconds: 12345678 ms gives IMG_12345.jpg, so two picks
                // within the same second share one name and path.
                final String imageFileName = "IMG_" + System.currentTimeMillis() / 1000L + ".jpg";
                final String imageFullPath = context.getCacheDir().getPath() + File.separator + imageFileName;

                ImageCallback.ResultListener callback = new ImageCallback.ResultListener() {
                    @Override
                    public void onResult(boolean isSuccess) {
                        // isSuccess reports the outcome of ImageScaleTask, so the upload starts
                        // only after the scaled file has been handled.
                        if (isSuccess) {
                            JobService2.TaskMarker baseCallback = new JobService2.TaskMarker() {
                                @Override
                                public void onAttachmentAdded(final BWAttachment attachment) {
                                    // The service callback may arrive off the UI thread, so the
                                    // list and adapter are touched only inside runOnUi.
                                    runOnUi(new Runnable() {
                                        @Override
                                        public void run() {
                                            // A job's list may already hold it, reloaded on JOB_UPDATED.
                                            for (BWAttachment shown : attachments) {
                                                // Matches by id, not by object identity, since the
                                                // reloaded copy and the callback's copy are separate
                                                // objects.
                                                if (shown.getId() == attachment.getId()) {
                                                    return;
                                                }
                                            }
                                            attachments.add(attachment);
                                            // No adapter exists when loadAttachments returned
                                            // early because a job was missing; the item is still
                                            // kept in the list.
                                            if (recyclerView.getAdapter() != null) {
                                                recyclerView.getAdapter().notifyDataSetChanged();
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onAttachmentFailed() {
                                    runOnUi(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The same error toast as a failed image scale, so the
                                            // user sees one message for either failure.
                                            Toast.makeText(getActivity(), getString(R.string.AddAttachmentError), Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            };

                            // Jobs use the job upload route and its query handler; every other
                            // target, eUnknown included, uses the identity route.
                            if (AttachmentsFragment.this.targetType == AttachmentsFragment.AttachmentTarget.eJob) {
                                JobService2 jobService = AttachmentsFragment.this.getSettingsManager();
                                int i = AttachmentsFragment.this.objectId;
                                // Fails with a NullPointerException before the handler is built if
                                // no service is available.
                                Objects.requireNonNull(jobService);
                                // Uploads the cache file as image/jpeg under the generated name;
                                // the handler gets the service, the callback and the object id.
                                FleetManager.SetAttachmentJob(imageFullPath, "image/jpeg", imageFileName, i, new AttachmentQueryHandler(jobService, baseCallback, i));
                            } else {
                                JobService2 jobService = AttachmentsFragment.this.getSettingsManager();
                                int i = AttachmentsFragment.this.objectId;
                                Objects.requireNonNull(jobService);
                                FleetManager.SetAttachmentIdentity(imageFullPath, "image/jpeg", imageFileName, i, new AttachmentResultHandler(jobService, baseCallback, i));
                            }
                        } else {
                            runOnUi(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getActivity(), getString(R.string.AddAttachmentError), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                };

                // Scaling and writing the file run on the background executor, and the callback
                // above runs when it finishes.
                BackgroundExecutor.execute(new ImageScaleTask(context, uri, imageFullPath, callback));
            }
        });

        // The add-attachment row is a child fragment declared in the layout, and loadAttachments
        // updates it.
        infoFragment = (InfoItemTextFragment)getChildFragmentManager().findFragmentById(R.id.add_attachment_fragment);
        recyclerView = view.findViewById(R.id.recycler_view);
        // Horizontal and not reversed, so attachments run left to right in list order.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Missing keys give -1.
            int objectId = bundle.getInt("KeyObjectId", -1);
            int type = bundle.getInt("KeyObjectType", -1);
            AttachmentTarget targetType = AttachmentTarget.eUnknown;
            // An out-of-range ordinal, including the -1 default, decodes as eUnknown.
            if ((type >= 0) && (type < (AttachmentTarget.values()).length)) {
                targetType = AttachmentTarget.values()[type];
            }
            List<BWAttachment> attachments = new ArrayList<>();
            ArrayList<ParcelableAttachment> list = getArguments().getParcelableArrayList("KeyAttachments");
            if (list != null) {
                for (ParcelableAttachment holder : list) {
                    BWAttachment attachment = holder.attachment;
                    // Holders without an attachment are skipped, so the list holds no nulls.
                    if (attachment != null)
                        attachments.add(attachment);
                }
            }
            loadAttachments(objectId, targetType, attachments);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded so the picker can receive the result of the picker it launched.
        this.attachmentHelper.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // With no context the receiver cannot be unregistered, so only the superclass runs.
        Context context = getContext();
        if (context == null) {
            super.onPause();
            return;
        }
        LocalBroadcastManager localBroadcast = LocalBroadcastManager.getInstance(context);

        if (this.attachmentReceiver != null) {
            localBroadcast.unregisterReceiver(this.attachmentReceiver);
            // Cleared so that the next onResume registers a fresh receiver.
            this.attachmentReceiver = null;
        }

        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        this.attachmentHelper.handlePermissionsResult(requestCode, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();

        Context context = getContext();
        if (context == null) {
            return;
        }
        LocalBroadcastManager localBroadcast = LocalBroadcastManager.getInstance(context);

        // Unregisters any receiver still held first, so a repeated onResume leaves only one
        // registered.
        if (this.attachmentReceiver != null) {
            localBroadcast.unregisterReceiver(this.attachmentReceiver);
        }
        this.attachmentReceiver = new AttachmentsReceiver(this);
        localBroadcast.registerReceiver(this.attachmentReceiver, new IntentFilter("InfoItemTextFragmentAction"));
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_attachments;
    }

    public void loadAttachments(int objectId, AttachmentTarget type, List<BWAttachment> list) {
        this.objectId = objectId;
        this.targetType = type;
        // A copy, so appends from uploads never touch the caller's list.
        this.attachments = new ArrayList<>(list);

        boolean canEdit = true;
        // For a job that cannot be found, the method returns after storing the id and type,
        // leaving the info row and adapter unchanged.
        if (this.targetType == AttachmentTarget.eJob) {
            BWJob job = getSettingsManager().getJobById(this.objectId);
            if (job == null) {
                return;
            }
            // The job decides the permission; identity and unknown targets are always editable.
            canEdit = job.canEditAttachments(getContext());
        }
        String title = "";
        if (canEdit) {
            title = getString(R.string.AddAttachment);
        }
        // When editing is not allowed the row gets an empty title and the non-button style, so it
        // offers no add action.
        this.infoFragment.updateArguments(title, "", 3267281, canEdit ? InfoItemTextFragment.ItemStyle._button_ : InfoItemTextFragment.ItemStyle._none_, R.color.blue_2, R.color.light_gray);

        // canEdit is also passed to the adapter, which reports delete clicks through the listener
        // below.
        AttachmentAdapter adapter = new AttachmentAdapter(getActivity(),
                this.attachments, canEdit, 96, new AttachmentAdapter.AttachmentListener() {
            @Override
            public void onAttachmentClicked(BWAttachment attachment) {
                // A null attachment is ignored, not opened.
                if (attachment == null)
                    return;

                String url = attachment.getUrl();

                // Opens the attachment's URL through DialogUtils, with the hosting activity as
                // context.
                DialogUtils.openUrl(AttachmentsFragment.this.getActivity(), url);
            }

            @Override
            public void onDeleteClicked(final BWAttachment attachment) {
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        // Confirms only when the target is not a job or the job still exists;
                        // AttachmentDeleteListener acts on the confirmation and
                        // AttachmentCancelListener on the refusal.
                        if ((AttachmentsFragment.this.targetType != AttachmentsFragment.AttachmentTarget.eJob) ||
                                (AttachmentsFragment.this.getSettingsManager().getJobById(AttachmentsFragment.this.objectId) != null)) {

                            String title = AttachmentsFragment.this.getResources().getString(R.string.DeleteAttachment);
                            String message = AttachmentsFragment.this.getResources().getString(R.string.delete_confirmation);
                            AttachmentDeleteListener deleteListener = new AttachmentDeleteListener(AttachmentsFragment.this, attachment);
                            AttachmentCancelListener cancelListener = new AttachmentCancelListener(AttachmentsFragment.this);

                            Dialogs.showYesNoDialog(AttachmentsFragment.this.getActivity(), title, message, deleteListener, cancelListener);
                        }
                    }
                });
            }
        });

        // Replaces any adapter from an earlier call.
        recyclerView.setAdapter(adapter);
    }

    /**
     * Arguments store the ordinal, so the order of these constants is part of the saved format.
     */
    public enum AttachmentTarget {
        eUnknown, eIdentity, eJob
    }
}
