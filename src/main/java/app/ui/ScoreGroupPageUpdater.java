/*
 * Fills the score fragment's team pager once a score report is ready. The report's score groups
 * are filtered by organisation when the fragment has an organisation id. Score pages are shown
 * when there are groups and groupIndex is 0; otherwise the team adapter is used. The pager fades
 * in if it was invisible. A page listener then keeps lastScoreIndex equal to the selected page.
 */
package app.ui;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talvolia.datamodel.BWScoreGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ScoreGroupPageUpdater implements Runnable
{
    private final ScoreFragment.ScoreReportCallback holder;
    private final double groupIndex;

    public ScoreGroupPageUpdater(ScoreFragment.ScoreReportCallback holder, double groupIndex)
    {
        this.holder = holder;
        this.groupIndex = groupIndex;
    }

    public void run()
    {
        // Nothing happens once the fragment has no pager.
        if (holder.fragment.teamViewPager == null)
            return;

        List<BWScoreGroup> scores = new ArrayList<BWScoreGroup>();

        if (holder.fragment.orgId != 0)
        {
            for (BWScoreGroup sg : holder.report.getBwScoreGroup())
            {
                // Groups are matched against the callback's index value, not against the
                // fragment's orgId.
                if (sg.getOrgId() == holder.index)
                    scores.add(sg);
            }
        }
        else
        {
            scores = holder.report.getBwScoreGroup();
        }

        boolean nested = holder.fragment.getProfileService().hasOrganizations();

        FragmentStatePagerAdapter adapter;
        // Score pages need at least one group and a groupIndex of exactly 0; any other case uses
        // the team adapter with the same groupIndex.
        if (scores.size() > 0 && groupIndex == 0)
        {
            holder.fragment.lastScoreIndex = 0;
            // The last page index is size minus one. For example, 4 groups give 3.
            holder.fragment.lastTeamIndex = scores.size() - 1;
            Collections.sort(scores, BWScoreGroup.COMPARATOR);
            // The adapter gets a new list holding the sorted groups.
            adapter = holder.fragment.new ScorePagerAdapter(new ArrayList<BWScoreGroup>(scores), holder.fragment.listenerId, holder.fragment.getChildFragmentManager());
        }
        else
        {
            holder.fragment.lastScoreIndex = 0;
            holder.fragment.lastTeamIndex = 0;
            adapter = holder.fragment.new TeamPagerAdapter(holder.fragment.getChildFragmentManager(), nested, groupIndex);
        }

        holder.fragment.teamViewPager.setAdapter(adapter);

        // The fade runs only when the pager was invisible; a pager that is already visible just
        // swaps its adapter.
        boolean fadeIn = holder.fragment.teamViewPager.getVisibility() == View.INVISIBLE;

        if (fadeIn)
            holder.fragment.teamViewPager.setVisibility(View.VISIBLE);

        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(300);

        if (fadeIn)
            holder.fragment.teamViewPager.startAnimation(anim);

        ViewPager vp = holder.fragment.teamViewPager;
        ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageSelected(int i)
            {
                holder.fragment.lastScoreIndex = i;
            }

            @Override
            public void onPageScrolled(int i, float v, int i2) {}

            @Override
            public void onPageScrollStateChanged(int i) {}
        };

        // A new listener is added on every run, alongside any added before.
        vp.addOnPageChangeListener(listener);
    }
}
