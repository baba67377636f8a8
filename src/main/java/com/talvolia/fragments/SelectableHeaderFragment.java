/*
 * Reuses a text row layout with its support text and side images hidden, and makes the whole row
 * the tap target. The state lives in expanded, and the arrow shows it by turning 90 degrees. Every
 * change, including the first one from setup, is reported to the listener. Arguments are applied
 * only when the activity implements the listener; otherwise the header keeps pos 0 and shows no
 * title until someone calls setup.
 */
package com.talvolia.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import gov.ca.dmv.testbuddy.R;

/**
 * A section title of the job screen that opens and closes its section: a tap flips the state and
 * the listener shows or hides the section's views.
 */
public class SelectableHeaderFragment extends Fragment {

    public interface SectionToggleListener {
        public void onSectionToggled(int pos, boolean expand);
    }

    public boolean expanded;
    /**
     * Null until setup is called, so taps before then only turn the arrow.
     */
    public SectionToggleListener listener;
    /** Reported with each toggle; headers inflated from a layout keep 0. */
    public int pos;

    /** A header built in code: shows title, starts expanded or not, and reports toggles with pos to its activity. */
    public static SelectableHeaderFragment newInstance(String title, boolean expanded, int pos) {
        SelectableHeaderFragment fragment = new SelectableHeaderFragment();
        Bundle args = new Bundle();
        args.putString("keyTitle", title);
        args.putBoolean("keyExpanded", expanded);
        args.putInt("keyPos", pos);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // pos is set before setup so that the first report from setup already carries it.
        if (args != null && getActivity() instanceof SectionToggleListener) {
            pos = args.getInt("keyPos");
            setup(args.getString("keyTitle"), args.getBoolean("keyExpanded"), (SectionToggleListener) getActivity());
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_text_row, container, false);
        view.findViewById(R.id.text_row_text_support).setVisibility(View.GONE);
        view.findViewById(R.id.text_row_image).setVisibility(View.GONE);
        view.findViewById(R.id.text_row_image_right).setVisibility(View.GONE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the state and reports it. While the listener is still null, this only
                // turns the arrow.
                setExpanded(!expanded);
            }
        });
        return view;
    }

    /** Shows the title and applies the first state through the listener. */
    public void setup(String title, boolean expanded, SectionToggleListener listener) {
        this.listener = listener;
        View view = getView();
        // The title is shown only if the view exists. A setup call made before onCreateView loses
        // the title, but the state is still kept.
        if (view != null) {
            ((TextView) view.findViewById(R.id.text_row_text_main)).setText(title);
        }
        // Reports the starting state, so the listener can show or hide the section without waiting
        // for a tap.
        setExpanded(expanded);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        View view = getView();
        if (view != null) {
            // 90 degrees means open and 0 means closed.
            view.findViewById(R.id.text_row_arrow).setRotation(expanded ? 90f : 0f);
        }
        // Reported on every call, even when the state is unchanged, so calling setExpanded(true)
        // twice reports twice.
        if (listener != null) {
            listener.onSectionToggled(pos, expanded);
        }
    }
}
