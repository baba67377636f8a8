/*
 * Shows one styled button whose label comes from the "keyButtonText" argument and reports its
 * clicks to the hosting context. onAttach takes the host as the listener when it implements
 * FragmentEventListener. setupView then styles the button, sets its text and adds a click handler
 * that passes the fragment itself to that listener.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import app.common.FragmentEventListener;
import app.service.ServiceFactory;
import gov.ca.dmv.testbuddy.R;

public class ButtonRowFragment
    extends BaseFragment
{
    @Override
    public void setupView(ServiceFactory services, View view)
    {
        this.rowButton = (Button)view.findViewById(R.id.row_button);
        // getArguments() is not null-checked here, so the fragment must be created with an
        // arguments bundle; a missing key gives a null label.
        String buttonText = getArguments().getString("keyButtonText");
        getButtonStyler().styleButton(rowButton);
        this.rowButton.setText(buttonText);
        this.rowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read when the click happens, not during setup, so a change made
                // by a later attach is picked up; a null listener makes the click do nothing.
                FragmentEventListener listener = ButtonRowFragment.this.listener;
                if (listener != null)
                {
                    listener.onRowButtonClicked(ButtonRowFragment.this);
                }
            }
        });
    }

    @Override
    public int getLayoutResId()
    {
        return R.layout.tt_fragment_button_row;
    }

    public FragmentEventListener listener;
    public Button rowButton;

    public ButtonRowFragment()
    {
        listener = null;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        try
        {
            // A host that does not implement the interface leaves the listener null, and attach
            // still succeeds.
            listener = (FragmentEventListener)context;
        }
        catch (ClassCastException e)
        {
            listener = null;
        }
    }

}
