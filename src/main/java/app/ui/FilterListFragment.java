package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import app.common.TypefaceCache;
import app.service.JobService2;
import app.service.ServiceFactory;

import com.talvolia.datamodel.BWJob;
import com.talvolia.datamodel.BWJobFilter;
import com.talvolia.datamodel.BWJobTemplate;
import com.mivaren.context.Job;

import gov.ca.dmv.testbuddy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen that edits a job filter as an expandable list. There is one group per FilterType, in a
 * fixed order, and each row is one selectable value.
 */
public class FilterListFragment extends BaseFragment {

    public ExpandableListView listView;
    public FilterAdapter adapter;
    public BWJobFilter filter;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_job_filter;
    }

    @Override
    public void setupView(ServiceFactory serviceFactories, View view) {
        JobService2 settings = getSettingsManager();
        BWJobFilter jobFilter = settings.getFilter();
        // Edits go to a new BWJobFilter built from the stored one, not to the instance returned by
        // getFilter().
        filter = new BWJobFilter(jobFilter);

        listView = (ExpandableListView)view.findViewById(R.id.list_view_filter);

        // setup filter items
        Resources res = getResources();
        List<FilterGroup> groups = new ArrayList<>();

        {
            // setup update group
            FilterType type = FilterType.update;
            String title = res.getString(R.string.update_progress);
            List<FilterItem> items = new ArrayList<>();
            for (Job.Update update : Job.Update.values()) {
                // The update group is single-choice, so only the value equal to getUpdate() is
                // marked. The other enum groups use contains() and allow several marked rows.
                boolean selected = (filter.getUpdate() == update);
                // Row ids are enum ordinals, so the row order follows the declaration order of
                // Job.Update. Reordering that enum changes which id means which value.
                int id = update.ordinal();
                String text = BWJob.getUpdateString(getContext(), update);
                FilterItem item = new FilterItem(id, text, selected);
                items.add(item);
            }
            FilterGroup group = new FilterGroup(type, title, items);
            groups.add(group);
        }

        {
            // setup hierarchy group
            FilterType type = FilterType.hierarchy;
            String title = res.getString(R.string.hierarchy);
            List<FilterItem> items = new ArrayList<>();
            for(Job.Hierarchy hierarchy : Job.Hierarchy.values()) {
                // Marked when the filter's hierarchy set holds this value. The row id is again the
                // ordinal.
                boolean selected = filter.getHierarchies().contains(hierarchy);
                int id = hierarchy.ordinal();
                String text = BWJob.getHierarchyString(getContext(), hierarchy);
                FilterItem item = new FilterItem(id, text, selected);
                items.add(item);
            }
            FilterGroup group = new FilterGroup(type, title, items);
            groups.add(group);
        }

        {
            // setup priority group
            FilterType type = FilterType.priority;
            String title = res.getString(R.string.priority);
            List<FilterItem> items = new ArrayList<>();
            for(Job.Priority priority : Job.Priority.values()) {
                // Marked when the filter's priority set holds this value. The row id is the
                // ordinal.
                boolean selected = filter.getPriorities().contains(priority);
                int id = priority.ordinal();
                String text = BWJob.getPriorityString(getContext(), priority);
                FilterItem item = new FilterItem(id, text, selected);
                items.add(item);
            }
            FilterGroup group = new FilterGroup(type, title, items);
            groups.add(group);
        }

        {
            // setup progress group
            FilterType type = FilterType.progress;
            String title = res.getString(R.string.progress);
            List<FilterItem> items = new ArrayList<>();
            for(Job.Progress progress : Job.Progress.values()) {
                // Marked when the filter's progress set holds this value. The row id is the
                // ordinal.
                boolean selected = filter.getProgresses().contains(progress);
                int id = progress.ordinal();
                String text = BWJob.getProgressString(getContext(), progress);
                FilterItem item = new FilterItem(id, text, selected);
                items.add(item);
            }
            FilterGroup group = new FilterGroup(type, title, items);
            groups.add(group);
        }

        // The template group exists only when cached templates exist. Without it there are exactly
        // four groups, at positions 0 to 3.
        boolean templateGroupVisible = (!filter.getCachedTemplates().isEmpty());
        if(templateGroupVisible) {
            // setup template group
            FilterType type = FilterType.template;
            String title = res.getString(R.string.template);
            List<FilterItem> items = new ArrayList<>();
            // Template row ids are positions in getCachedTemplates(), starting at 0, not the
            // templates' own ids. Id 2 is the third cached template.
            int itemId = 0;
            for (BWJobTemplate template : filter.getCachedTemplates()) {
                // check selection
                boolean selected = false;
                // A cached template counts as selected when any entry in getTemplates() has the
                // same getId(). The first match ends the search.
                for (BWJobTemplate selectedTemplate : filter.getTemplates()) {
                    if (template.getId() == selectedTemplate.getId()) {
                        selected = true;
                        break;
                    }
                }
                int id = itemId;
                itemId++;

                String text = template.getTitle();
                FilterItem item = new FilterItem(id, text, selected);
                items.add(item);
            }
            FilterGroup group = new FilterGroup(type, title, items);
            groups.add(group);
        }

        // setup adapter
        adapter = new FilterAdapter(groups);
        listView.setAdapter(adapter);
        // Positions 0 to 3 are the four enum groups, always added above in this order.
        listView.expandGroup(0);
        listView.expandGroup(1);
        listView.expandGroup(2);
        listView.expandGroup(3);
        // Position 4 exists only when the template group was added. Expanding it otherwise would
        // refer to a group that is not there.
        if(templateGroupVisible) {
            listView.expandGroup(4);
        }

        // Clicks on child rows are handled outside this class, through the listener given this
        // fragment.
        listView.setOnChildClickListener(new ExpandableChildClickListener(this));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * The ordinal is used as the group id in getGroupId. The order here matches the order groups
     * are added, so ids equal positions.
     */
    public enum FilterType {
        update,
        hierarchy,
        priority,
        progress,
        template,
    }

    /**
     * One list section. Items are shown in list order.
     */
    public class FilterGroup {
        public FilterType type;
        public String title;
        public List<FilterItem> items;

        public FilterGroup(FilterType type, String title, List<FilterItem> items) {
            this.type = type;
            this.title = title;
            this.items = items;
        }
    }

    /**
     * One row. The id is unique only within its group, and selected drives the check mark.
     */
    public class FilterItem {
        public int id;
        public String text;
        /**
         * Mutable, so the row's check mark can be changed in place.
         */
        public boolean selected;

        public FilterItem(int id, String text, boolean selected) {
            this.id = id;
            this.text = text;
            this.selected = selected;
        }
    }

    /**
     * Adapter over the group list passed in. It reads the list on every call, so changes to items
     * appear after the list is refreshed.
     */
    public class FilterAdapter extends BaseExpandableListAdapter {

        public final LayoutInflater inflater;
        public List<FilterGroup> groups;

        public FilterAdapter(List<FilterGroup> groups) {
            this.groups = groups;
            this.inflater = LayoutInflater.from(getActivity());
        }

        /**
         * Returns null when no group of that type was added, for example template when there were
         * no cached templates.
         */
        public FilterGroup findGroup(FilterType type) {
            for(FilterGroup group : groups) {
                if(group.type == type) {
                    return group;
                }
            }
            return null;
        }

        /**
         * Ids are stable because they come from enum ordinals and fixed positions. Child ids
         * repeat across groups (every group has an id 0); the group id is what tells them apart.
         */
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public Object getChild(int groupPosition,
                               int childPosition) {
            FilterGroup group = groups.get(groupPosition);
            return group.items.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition,
                               int childPosition) {

            // Same value as FilterItem.id, so it is the ordinal for enum groups and the position
            // for templates.
            FilterItem item = (FilterItem)getChild(groupPosition, childPosition);
            return item.id;
        }

        @Override
        public boolean isChildSelectable(int groupPosition,
                                         int childPosition) {
            return true;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            FilterGroup group = groups.get(groupPosition);
            return group.items.size();
        }

        /**
         * Gets the data associated with the given group.
         *
         * @param groupPosition the position of the group for which the parent
         *                      should be returned
         * @return the data child for the specified group
         */
        @Override
        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        /**
         * Gets the ID for the group at the given position. This group ID must be
         * unique across groups. The combined ID (see
         * {@link #getCombinedGroupId(long)}) must be unique across ALL items
         * (groups and all children).
         *
         * @param groupPosition the position of the group for which the ID is wanted
         * @return the ID associated with the group
         */
        @Override
        public long getGroupId(int groupPosition) {
            // Uses the type's ordinal. When the template group is absent, the ids 0 to 3 still
            // match the positions.
            return groups.get(groupPosition).type.ordinal();
        }

        public class HeaderHolder {
            public TextView textView;
            public ImageView imageView;
        }

        public class ItemHolder {
            public TextView textView;
            public ImageView imageView;
        }

        /**
         * Gets the number of groups.
         *
         * @return the number of groups
         */
        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public View getGroupView(final int groupPosition,
                                 final boolean isExpanded,
                                 View convertView,
                                 final ViewGroup parent) {

            HeaderHolder holder;
            // Recycled header views carry their HeaderHolder as the tag, so only new views are
            // inflated and given the font.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.filter_list_header, parent, false);

                holder = new HeaderHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.filter_list_header_text_view);
                holder.imageView = (ImageView) convertView.findViewById(R.id.filter_list_header_image_view);

                // setup font
                Typeface typeface = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Regular.ttf");
                holder.textView.setTypeface(typeface);

                convertView.setTag(holder);
            } else {
                holder = (HeaderHolder)convertView.getTag();
            }

            FilterGroup group = groups.get(groupPosition);
            holder.textView.setText(group.title);

            // set image state
            int state = isExpanded ? android.R.attr.state_expanded : android.R.attr.state_empty;
            holder.imageView.setImageState(new int[]{state}, false);

            return convertView;
        }

        /**
         * Gets a View that displays the data for the given child within the given
         * group.
         *
         * @param groupPosition the position of the group that contains the child
         * @param childPosition the position of the child (for which the View is
         *                      returned) within the group
         * @param isLastChild   Whether the child is the last child within the group
         * @param convertView   the old view to reuse, if possible. You should check
         *                      that this view is non-null and of an appropriate type before
         *                      using. If it is not possible to convert this view to display
         *                      the correct data, this method can create a new view.
         * @param parent        the parent that this view will eventually be attached to
         * @return the View corresponding to the child at the specified position
         */
        @Override
        public View getChildView(final int groupPosition,
                                 final int childPosition,
                                 final boolean isLastChild,
                                 View convertView,
                                 final ViewGroup parent) {

            ItemHolder holder;
            // Same recycling scheme as the header: the ItemHolder is stored as the tag of each new
            // row.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.filter_list_item, parent, false);

                holder = new ItemHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.filter_list_item_text_view);
                // setup font
                Typeface typeface = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Regular.ttf");
                holder.textView.setTypeface(typeface);

                holder.imageView = (ImageView) convertView.findViewById(R.id.selected_filter_item);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder)convertView.getTag();
            }

            FilterItem item = (FilterItem)getChild(groupPosition, childPosition);
            holder.textView.setText(item.text);

            // INVISIBLE rather than GONE keeps the check mark's space, so the text does not shift
            // when selection changes.
            int visibility = (item.selected) ? View.VISIBLE : View.INVISIBLE;
            holder.imageView.setVisibility(visibility);

            return convertView;
        }
    }
}
