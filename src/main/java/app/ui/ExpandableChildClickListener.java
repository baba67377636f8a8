/*
 * Applies a click on a filter list child to the owner's filter, then mirrors the filter back into
 * the adapter's selected flags. The group's id picks the filter kind: update is single choice,
 * while progress, template, priority and hierarchy toggle membership in their filter collections.
 * Each toggle first removes a matching entry, else adds one, and only when something changed
 * recomputes every flag in that group and notifies the adapter.
 */
package app.ui;

import android.view.View;
import android.widget.ExpandableListView;

import com.talvolia.datamodel.BWJobTemplate;
import com.mivaren.context.Job;

import app.ui.FilterListFragment.FilterItem;
import app.ui.FilterListFragment.FilterType;

public class ExpandableChildClickListener implements ExpandableListView.OnChildClickListener{

    public final FilterListFragment owner;

    public ExpandableChildClickListener(FilterListFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
        FilterItem child = (FilterItem) owner.adapter.getChild(groupPosition, childPosition);
        // Group ids must equal FilterType ordinals; an id outside the enum's range throws here.
        FilterType type = FilterType.values()[(int) owner.adapter.getGroupId(groupPosition)];
        switch (type) {
            case update:
                // child.id is used as a Job.Update ordinal, so update items must be numbered by
                // ordinal.
                owner.filter.setUpdate(Job.Update.values()[child.id]);
                // Single choice: only items whose id equals the new ordinal stay marked, e.g.
                // clicking id 2 selects item 2 and clears the others.
                for (FilterItem filterItem : owner.adapter.findGroup(FilterType.update).items) filterItem.selected = filterItem.id == owner.filter.getUpdate().ordinal();
                owner.adapter.notifyDataSetChanged();
                break;
            case progress: {
                // Toggle the clicked progress in the filter
                boolean changed = false;
                for (Job.Progress progress : owner.filter.getProgresses()) {
                    if (progress.ordinal() == child.id) {
                        // The loop breaks right after removing, so iteration never continues over
                        // the modified collection.
                        owner.filter.getProgresses().remove(progress);
                        changed = true;
                        break;
                    }
                }
                // Not present, so add the Progress with this ordinal; if no constant has it,
                // nothing changes and the list is not refreshed.
                if (!changed) {
                    for (Job.Progress progress : Job.Progress.values()) {
                        if (progress.ordinal() == child.id) {
                            owner.filter.getProgresses().add(progress);
                            changed = true;
                            break;
                        }
                    }
                }
                if (changed) {
                    // Flags are rebuilt for the whole group from the filter rather than flipping
                    // one item, keeping them in step with the filter.
                    for (FilterItem filterItem : owner.adapter.findGroup(FilterType.progress).items) {
                        boolean selected = false;
                        for (Job.Progress progress : owner.filter.getProgresses()) {
                            if (progress.ordinal() == filterItem.id) {
                                selected = true;
                                break;
                            }
                        }
                        filterItem.selected = selected;
                    }
                    owner.adapter.notifyDataSetChanged();
                }
                break;
            }
            case template:
                // For templates child.id is a position in the cached template list, not a template
                // id.
                int itemId = child.id;
                BWJobTemplate template = (BWJobTemplate) owner.filter.getCachedTemplates().get(itemId);
                boolean b = false;
                for (BWJobTemplate cachedTem : owner.filter.getTemplates()) {
                    // Templates are compared by id, so a different instance with the same id is
                    // still removed.
                    if (cachedTem.getId()==template.getId()) {
                        owner.filter.getTemplates().remove(cachedTem);
                        b = true;
                        break;
                    }
                }
                if (!b) {
                    // The instance added is the cached one carrying that id.
                    for (BWJobTemplate cachedTem : owner.filter.getCachedTemplates()) {
                        if (cachedTem.getId()==template.getId()) {
                            owner.filter.getTemplates().add(cachedTem);
                            b = true;
                            break;
                        }
                    }
                }
                if (b) {
                    // Templates are matched to their items by title
                    for (FilterItem filterItem : owner.adapter.findGroup(FilterType.template).items) {
                        boolean selected = false;
                        for (BWJobTemplate selectedTem : owner.filter.getTemplates()) {
                            // An item is marked if any selected template shares its title, so
                            // items whose text matches the same title are all marked together.
                            if (selectedTem.getTitle().equals(filterItem.text)) {
                                selected = true;
                                break;
                            }
                        }
                        filterItem.selected = selected;
                    }
                    owner.adapter.notifyDataSetChanged();
                }
                break;
            // Same remove-else-add toggle as progress, keyed by Job.Priority ordinal.
            case priority: {
                // Toggle the clicked priority in the filter
                boolean changed = false;
                for (Job.Priority priority : owner.filter.getPriorities()) {
                    if (priority.ordinal() == child.id) {
                        owner.filter.getPriorities().remove(priority);
                        changed = true;
                        break;
                    }
                }
                if (!changed) {
                    for (Job.Priority priority : Job.Priority.values()) {
                        if (priority.ordinal() == child.id) {
                            owner.filter.getPriorities().add(priority);
                            changed = true;
                            break;
                        }
                    }
                }
                if (changed) {
                    for (FilterItem filterItem : owner.adapter.findGroup(FilterType.priority).items) {
                        boolean selected = false;
                        for (Job.Priority priority : owner.filter.getPriorities()) {
                            if (priority.ordinal() == filterItem.id) {
                                selected = true;
                                break;
                            }
                        }
                        filterItem.selected = selected;
                    }
                    owner.adapter.notifyDataSetChanged();
                }
                break;
            }
            // Same toggle again, keyed by Job.Hierarchy ordinal.
            case hierarchy: {
                // Toggle the clicked hierarchy in the filter
                boolean changed = false;
                for (Job.Hierarchy hierarchy : owner.filter.getHierarchies()) {
                    if (hierarchy.ordinal() == child.id) {
                        owner.filter.getHierarchies().remove(hierarchy);
                        changed = true;
                        break;
                    }
                }
                if (!changed) {
                    for (Job.Hierarchy hierarchy : Job.Hierarchy.values()) {
                        if (hierarchy.ordinal() == child.id) {
                            owner.filter.getHierarchies().add(hierarchy);
                            changed = true;
                            break;
                        }
                    }
                }
                if (changed) {
                    for (FilterItem filterItem : owner.adapter.findGroup(FilterType.hierarchy).items) {
                        boolean selected = false;
                        for (Job.Hierarchy hierarchy : owner.filter.getHierarchies()) {
                            if (hierarchy.ordinal() == filterItem.id) {
                                selected = true;
                                break;
                            }
                        }
                        filterItem.selected = selected;
                    }
                    owner.adapter.notifyDataSetChanged();
                }
                break;
            }
            // Other group kinds leave the filter untouched, but the click is still consumed below.
            default:
                break;
        }

        // Returning true reports the click as handled to the ExpandableListView.
        return true;
    }
}
