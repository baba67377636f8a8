/*
 * Draws a divider whose height comes from a dimension resource id passed to newInstance. setupView
 * resolves that id to pixels and writes the result into the divider layout's params.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.service.ServiceFactory;
import gov.ca.dmv.testbuddy.R;

public class DividerFragment
    extends BaseFragment
{
    /**
     * Stores the dimension resource id under "keyHeightResource". Create the fragment through this
     * method rather than the bare constructor so that setupView finds the argument.
     */
    public static DividerFragment newInstance(int heightResId)
    {
        DividerFragment fragment = new DividerFragment();
        Bundle args = new Bundle();
        args.putInt("keyHeightResource", heightResId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setupView(final ServiceFactory services, final View view)
    {
        if (getArguments() != null)
        {
            // Falls back to the 0.5dip dimension when the key is absent.
            int h = getArguments().getInt("keyHeightResource", R.dimen.view_size_0_point_5_dip);
            LinearLayout v = (LinearLayout)view.findViewById(R.id.fragment_divider);
            ViewGroup.LayoutParams p = v.getLayoutParams();
            // getDimension returns pixels as a float and Math.round turns it into an int; for
            // example, 0.5dip on a screen of density 1.5 is 0.75 px, which rounds to 1.
            p.height = Math.round(getResources().getDimension(h));
            v.setLayoutParams(p);
        }
    }

    @Override
    public int getLayoutResId()
    {
        return R.layout.tt_fragment_divider;
    }
}
