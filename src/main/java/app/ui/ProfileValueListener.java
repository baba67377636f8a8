/*
 * Takes the text entered in a dialog for a BWOrgFieldText field and sends it as an update, showing
 * the progress in the ProfileFragment. The row is marked as updating while the request runs.
 * Success stores the text as the field's current value and shows it. Failure puts back the value
 * held when this listener was built and shows an error dialog. The result reaches the callback
 * through a ForwardingCompletion built around the FleetService.
 */
package app.ui;

import android.content.Context;

import com.talvolia.datamodel.BWOrgFieldText;
import com.talvolia.fragments.ProfileFragment;
import com.mivaren.context.FleetManager;

import app.common.DialogUtils;
import dialogs.ErrorDialogs;
import app.service.ForwardingCompletion;
import app.service.FleetService;

public class ProfileValueListener implements DialogUtils.StringCallback
    {
        public final BWOrgFieldText field;
        /**
         * The value before editing, which the row shows again if the update fails.
         */
        public final String value;
        public final String fieldName;
        public final ProfileFragment fragment;
        public final Context context;

        public ProfileValueListener(ProfileFragment fragment, String fieldName, BWOrgFieldText field, String value, Context context)
        {
            this.fragment = fragment;
            this.fieldName = fieldName;
            this.field = field;
            this.value = value;
            this.context = context;
        }

        @Override
        public void onTextEntered(final String text)
        {
            final FleetService service = fragment.getOrganizationService();
            if (service == null)
            {
                // With no organization service, the entered text is dropped and the row is left
                // unchanged.
                return;
            }

            ProfileFragment.showFieldUpdating(fragment, this.fieldName);

            int org_field_id = this.field.getId();
            final FleetService.OrganizationCallback callback = new FleetService.OrganizationCallback()
            {
                @Override
                public void onSuccess()
                {
                    // The field object is updated only on success, so it always holds the last
                    // value the update call accepted.
                    field.setCurrentValue(text);

                    ProfileFragment.showFieldValue(fragment, text, fieldName);
                }

                @Override
                public void onError(final String e)
                {
                    ProfileFragment.showFieldValue(fragment, value, fieldName);

                    ErrorDialogs.showError(context);
                }
            };

            ForwardingCompletion completion = new ForwardingCompletion(service, callback);
            FleetManager.SetMyIdentityOrgFieldText(org_field_id, text, completion);
        }
    }
