/*
 * Shows a collapsible strip of schedules in a ViewPager, one ScheduleFragment per schedule. The
 * schedules arrive through arguments as ParcelableBox items. setSchedules either fills the pager
 * or hides the strip, and animates the strip's height to match. Whenever a page is selected or the
 * strip settles, the hosting activity (if it implements StatusListener2) gets the schedule's name
 * and organisation id, or an empty name and 0 when hidden. The selected page is kept in a static
 * index, so it outlives a single fragment instance.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.common.StatusListener2;
import app.model.ParcelableBox;
import app.service.ServiceFactory;

import com.talvolia.datamodel.BWSchedule;

import gov.ca.dmv.testbuddy.R;

import java.util.ArrayList;
import java.util.List;

public class ScheduleSwipeFragment extends BaseFragment
{
    /**
     * Package-visible so that HeightAnimation and HeightAnimationRunnable can resize it.
     */
    RelativeLayout mainLayout;
    private ViewPager viewPager;
    
    /**
     * The list the pager and the listener callbacks index into; it is replaced only when a
     * non-empty list is shown.
     */
    private List<BWSchedule> schedules = new ArrayList<>();

    private StatusListener2 listener;
    private int listenerId;

    /**
     * Static, so it is shared by every instance and keeps the page across fragment recreation.
     */
    public static int currentIndex = 0;

    @Override
    public int getLayoutResId()
    {
        return R.layout.fragment_schedules;
    }

    public static ScheduleSwipeFragment newInstance(List<BWSchedule> schedules, int listenerId)
    {
        ScheduleSwipeFragment myFragment = new ScheduleSwipeFragment();

        Bundle args = new Bundle();
        args.putInt("listenerId", listenerId);

        ArrayList<ParcelableBox> parcelableArrayList = new ArrayList<ParcelableBox>();
        for (BWSchedule schedule : schedules)
        {
            parcelableArrayList.add(new ParcelableBox(schedule));
        }
        args.putParcelableArrayList("schedules", parcelableArrayList);

        myFragment.setArguments(args);
        return myFragment;
    }

    @Override
    public void setupView(ServiceFactory serviceFactory, View v)
    {
        // The listener id is passed back with every result so the host can tell callers apart.
        listenerId = getArguments().getInt("listenerId", 0);
        mainLayout = (RelativeLayout) v.findViewById(R.id.layout_main);
        viewPager = (ViewPager) v.findViewById(R.id.pager);
        List<BWSchedule> scheds = new ArrayList<BWSchedule>();

        ArrayList<ParcelableBox> parcelableArrayList = getArguments().getParcelableArrayList("schedules");

        // Without a schedules argument the pager gets no adapter and the strip keeps its layout
        // height.
        if (parcelableArrayList == null)
            return;

        for (int i = 0; i < parcelableArrayList.size(); i++)
        {
            ParcelableBox box = parcelableArrayList.get(i);
            BWSchedule schedule = box.schedule;

            // Boxes with a null schedule are skipped.
            if (schedule != null)
                scheds.add(schedule);
        }

        ViewGroup.LayoutParams params = mainLayout.getLayoutParams();
        // The height is set directly here, so setSchedules below finds it already at its target
        // and notifies the listener at once instead of animating.
        params.height = scheds.isEmpty() || !getIdentityService().shouldShowSchedules() ? 0 : (int) getResources().getDimension(R.dimen.view_size_75_dip);
        mainLayout.setLayoutParams(params);

        setSchedules(scheds, currentIndex);
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        try
        {
            // The listener is optional; a host that does not implement StatusListener2 receives no
            // results.
            listener = (StatusListener2) context;
        }
        catch (ClassCastException e)
        {
            listener = null;
        }
    }

    public void setSchedules(List<BWSchedule> scheds, int index)
    {
        // Calls before setupView has found the pager do nothing.
        if (viewPager == null)
            return;

        // An empty list or a profile that hides schedules collapses the strip and stops page
        // events, leaving the old list in place.
        if (scheds.isEmpty() || !getIdentityService().shouldShowSchedules())
        {
            viewPager.removeOnPageChangeListener(pageChangeListener);
            animateHeight(true);
            return;
        }

        schedules = new ArrayList<BWSchedule>(scheds);
        // An out-of-range index falls back to the first page. For example, index 5 with 3
        // schedules gives 0.
        currentIndex = (index >= 0 && index < schedules.size()) ? index : 0;
        viewPager.setAdapter(new SchedulePagerAdapter(schedules, listenerId, getChildFragmentManager()));

        viewPager.setCurrentItem(currentIndex);
        viewPager.addOnPageChangeListener(pageChangeListener);

        animateHeight(false);
    }

    /**
     * Shows the schedules the fleet service holds now, staying on the current page when it still
     * exists.
     */
    public void refresh()
    {
        if (viewPager == null || getActivity() == null)
            return;
        setSchedules(getProfileService().getSchedules(), currentIndex);
    }

    /**
     * Rebuilds the pages, so each shows its schedule's current duty state.
     */
    public void update()
    {
        refresh();
    }

    public void showNext()
    {
        // Bounds come from the pager's own current item, so the last page does not advance.
        if (viewPager != null && viewPager.getCurrentItem() + 1 < schedules.size())
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
    }

    public void showPrevious()
    {
        if (viewPager != null && viewPager.getCurrentItem() > 0)
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
    }

    private void animateHeight(boolean hide)
    {
        // The shown height comes from the same dimension used in setupView.
        int to = hide ? 0 : (int) getResources().getDimension(R.dimen.view_size_75_dip);

        ViewGroup.LayoutParams params = mainLayout.getLayoutParams();
        int where = params.height;

        // When the strip is already at its target, the listener is told right away with no
        // animation.
        if (to == where)
        {
            notifyListener(hide);
        }
        else
        {
            HeightAnimationRunnable heightAnimationRunnable = new HeightAnimationRunnable(this, params, where, to, hide);
            // The animation starts after a 500 ms delay on a handler for the calling thread's
            // looper.
            new Handler().postDelayed(heightAnimationRunnable, 500);
        }

    }

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener()
    {
        @Override
        public void onPageSelected(int i)
        {
            // Page changes update the shared index before the host is told.
            currentIndex = i;
            if (listener != null)
            {
                BWSchedule schedule = schedules.get(i);
                listener.onResult(listenerId, schedule.getName(), schedule.getOrgId());
            }
        }

        @Override
        public void onPageScrolled(int i, float v, int i2) {}

        @Override
        public void onPageScrollStateChanged(int i) {}
    };

    void notifyListener(boolean hide)
    {
        if (listener != null)
        {
            if (hide)
            {
                // Hidden is reported as an empty name with organisation 0.
                listener.onResult(listenerId, "", 0);
            }
            else
            {
                // Uses the shared index, so it must point into the current schedules list.
                BWSchedule schedule = schedules.get(currentIndex);
                listener.onResult(listenerId, schedule.getName(), schedule.getOrgId());
            }
        }
    }

    public class SchedulePagerAdapter extends FragmentStatePagerAdapter
    {
        List<BWSchedule> schedules;
        int listenerId;

        public SchedulePagerAdapter(List<BWSchedule> schedules, int listenerId, FragmentManager fm)
        {
            // Only the visible schedule page is moved to the resumed state.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.schedules = schedules;
            this.listenerId = listenerId;
        }

        @Override
        public int getCount()
        {
            return schedules.size();
        }

        // Returns the fragment to display for that page
        @Override
        public Fragment getItem(int position)
        {
            BWSchedule schedule = this.schedules.get(position);
            // Arrows show where a neighbour exists. For example, with 3 pages, page 0 has only a
            // right arrow and page 2 has only a left one.
            boolean hasLeft = position != 0;
            boolean hasRight = position != schedules.size() - 1;
            Fragment fragment = new ScheduleFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("schedule", new ParcelableBox(schedule));
            bundle.putInt("listenerId", listenerId);
            bundle.putBoolean("hasLeftArrow", hasLeft);
            bundle.putBoolean("hasRightArrow", hasRight);
            fragment.setArguments(bundle);
            return fragment;
        }

        // swallows a NullPointerException from the base implementation
        @Override
        public void finishUpdate(ViewGroup container)
        {
            try
            {
                super.finishUpdate(container);
            }
            catch (NullPointerException ignored){}
        }
    }
    
    public void nextPage() 
    {
        // Unlike showNext, this steps from the stored index and checks it against the list.
        int that = currentIndex + 1;

        if (that < 0 || that >= schedules.size())
        {
            return;
        }

        if (viewPager != null)
            viewPager.setCurrentItem(that);
    }

    public void previousPage() 
    {
        int that = currentIndex - 1;

        if (that < 0 || that >= schedules.size())
        {
            return;
        }

        if (viewPager != null)
            viewPager.setCurrentItem(that);
    }
}
