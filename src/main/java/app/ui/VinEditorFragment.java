/*
 * Lets the user enter a vehicle identification number, either by typing it or by scanning it with
 * VINScannerActivity. The VIN is registered for the organization passed in the fragment arguments
 * under "keyOrg". The add button is enabled only while the trimmed VIN is non-empty. Pressing it
 * shows a progress dialog and calls FleetManager.RegisterVehicleIdentity, whose listener, on the
 * UI thread, either clears the fields and reports the vehicle to the host's VehicleListener or
 * shows an error toast. The host activity becomes that listener in onAttach when it implements
 * VehicleListener.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvolia.activities.VINScannerActivity;
import com.talvolia.datamodel.BWOrganization;
import com.talvolia.datamodel.BWVehicleIdentity;
import com.mivaren.context.FleetManager;

import app.common.TypefaceCache;
import app.parcel.OrganizationParcel;
import app.parcel.ParcelableHolder;
import app.service.ServiceFactory;
import app.service.ThemeApplier;
import app.service.VehicleIdentityHandler;
import app.service.VehiclePreferences;
import app.ui.callbacks.BaseTTActivity;

import gov.ca.dmv.testbuddy.R;

public class VinEditorFragment extends BaseFragment
{

   public EditText    vinEditText;
   public Button      addButton;

   public BWOrganization organization;

   /**
    * Set in onAttach. It stays null when the host activity does not implement VehicleListener, and
    * then the add button does nothing.
    */
   public VehicleListener listener = null;

   public VinEditorFragment()
   {
   }

   public interface VehicleListener
   {
      void onVehicleRegistered(final BWOrganization organization, final BWVehicleIdentity vehicleIdentity);
   }

   @Override
   public int getLayoutResId()
   {

      return R.layout.fragment_vin_editor ;
   }


   @Override
   public void setupView(final ServiceFactory services, View fragmentView)
   {
      Activity parentActivity = getActivity();
      ThemeApplier themeApplier = getButtonStyler();
      Typeface regularFont = TypefaceCache.getTypeface(parentActivity, "fonts/Lato-Regular.ttf");

      // Without the organization argument the method returns before any view is wired, so the
      // buttons and the VIN field get no listeners.
      ParcelableHolder parcelableOrg = (OrganizationParcel) getArguments().getParcelable("keyOrg");
      if(parcelableOrg == null)
      {
         return;
      }

      organization = (BWOrganization) parcelableOrg.value;

      LinearLayout labelLayout = (LinearLayout) fragmentView.findViewById (R.id.label_layout) ;
      // The label row is hidden, yet its text views still get the font, and the label field is
      // cleared after a registration.
      labelLayout.setVisibility (View.GONE);

      TextView labelTextView = (TextView) fragmentView.findViewById (R.id.label_text_view) ;
      labelTextView.setTypeface(regularFont);

      final TextView labelTextEdit = (TextView) fragmentView.findViewById (R.id.label_edit_text) ;
      labelTextEdit.setTypeface(regularFont);

      ImageView scanButton = (ImageView) fragmentView.findViewById (R.id.scan_button) ;
      scanButton.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            Activity activity = getActivity () ;
            Intent scannerIntent = new Intent(activity, VINScannerActivity.class);
            // This request code must match the case in onActivityResult that reads the scan
            // result.
            startActivityForResult(scannerIntent, 25638);
            activity.overridePendingTransition (R.anim.right_slide_in, R.anim.left_slide_out);
         }
      });

      addButton = (Button) fragmentView.findViewById(R.id.add_button);
      addButton.setTypeface(regularFont);
      // Starts disabled because the VIN field is empty; the text watcher below turns it on.
      addButton.setEnabled(false);
      themeApplier.styleButton(addButton);
      // The click handler reads vinEditText only when clicked, so it can be registered before that
      // field is assigned further down.
      addButton.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            if (organization != null && listener != null)
            {
               ((BaseTTActivity) getActivity()).hideKeyboard();

               vinEditText.clearFocus();
               labelTextEdit.clearFocus();

               // The VIN is sent as typed, without trimming, and is passed twice to
               // RegisterVehicleIdentity along with the organization id.
               String newVIN = vinEditText.getText().toString();
               int orgId = organization.getId();

               showProgressDialog();

               VehiclePreferences.VehicleSelectionListener callback = new VehiclePreferences.VehicleSelectionListener()
               {
                  @Override
                  public void onVehicleSelected(final BWVehicleIdentity vehicleIdentity)
                  {
                     // Results go through runOnUi so that the dialog and views are changed on the
                     // UI thread.
                     runOnUi(new Runnable()
                     {
                        @Override
                        public void run()
                        {
                           dismissProgressDialog();
                           vinEditText.setText("");
                           labelTextEdit.setText("");
                           listener.onVehicleRegistered(organization, vehicleIdentity);
                        }
                     });
                  }

                  @Override
                  public void onError(String errorMessage)
                  {
                     runOnUi(new Runnable()
                     {
                        @Override
                        public void run()
                        {
                           dismissProgressDialog();

                           Toast toast = Toast.makeText(getActivity(),
                                 getText(R.string.error_register_vehicle),
                                 Toast.LENGTH_LONG);
                           toast.setGravity(Gravity.CENTER, 0, 100);
                           toast.show();
                        }
                     });
                  }
               };

               VehiclePreferences vehicles = getDriverService();
               FleetManager.RegisterVehicleIdentity(newVIN, orgId, newVIN, "",
                     new VehicleIdentityHandler(vehicles, newVIN, orgId, callback));
            }
         }
      });

      vinEditText = (EditText) fragmentView.findViewById(R.id.vin_edit_text);
      vinEditText.setTypeface(regularFont);

      // addButton is already assigned at this point, which the watcher relies on. The check uses
      // the trimmed text, so a VIN made only of spaces keeps the button disabled.
      vinEditText.addTextChangedListener (new TextWatcher ()
      {
         @Override
         public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
         {
         }

         @Override
         public void onTextChanged(CharSequence charSequence, int start, int before, int count)
         {
         }

         @Override
         public void afterTextChanged(Editable editable)
         {
            String vin = vinEditText.getText(). toString (). trim ();
            addButton.setEnabled(!vin.isEmpty ());
         }
      }) ;
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data)
   {
      switch(requestCode)
      {
         case 25638:
            String scanData = null;
            // A cancelled scan or a missing intent leaves scanData null and the field unchanged.
            if (resultCode == Activity.RESULT_OK && data != null)
            {
               scanData = data.getStringExtra ("SCAN_RESULT");
            }

            if (scanData != null)
            {
               // The raw scan string is passed through VINScannerActivity.extractVin before it
               // fills the field. setText also fires the text watcher, so a non-empty result
               // enables the add button.
               scanData = VINScannerActivity.extractVin (scanData);

               vinEditText.setText (scanData) ;
               vinEditText.clearFocus ();
            }
            break;

         default:
            super.onActivityResult(requestCode, resultCode, data);
      }
   }

   @Override
   public void onAttach(Context context)
   {
      super.onAttach(context);

      try
      {
         // The cast throws ClassCastException when the host activity does not implement
         // VehicleListener, and listener is then left null.
         listener = (VehicleListener) context;
      }
      catch (ClassCastException e)
      {
         listener = null;
      }
   }

}
