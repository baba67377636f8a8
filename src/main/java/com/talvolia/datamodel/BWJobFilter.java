/*
 * Holds the criteria for filtering jobs: a text query, an update mode, lists of hierarchies,
 * priorities, progresses and templates, and a separate cached template list. reset sets the
 * defaults, and the copy constructor and update take fresh list copies from another filter.
 * getFilterStrings turns each non-empty criterion into display text keyed by FilterField ordinal,
 * and description joins those six entries with " | " separators. isEqual compares two filters
 * field by field, ignoring list order. The getters hand out the live lists, so callers edit the
 * criteria in place.
 */
package com.talvolia.datamodel;

import android.content.Context;
import android.util.SparseArray;

import com.mivaren.context.Job;

import java.util.ArrayList;
import java.util.List;

public class BWJobFilter {
    /**
     * The constants' ordinals are the SparseArray keys written by getFilterStrings and read by
     * description, so both sides change together if the constants are reordered.
     */
    public enum FilterField {
        query,
        update,
        hierarchies,
        priorities,
        progresses,
        templates
    }

    private String query;
    private Job.Update update;
    private List<Job.Hierarchy> hierarchies = new ArrayList<Job.Hierarchy>();
    private List<Job.Priority> priorities = new ArrayList<Job.Priority>();
    private List<Job.Progress> progresses = new ArrayList<Job.Progress>();
    private List<BWJobTemplate> templates = new ArrayList<BWJobTemplate>();
    /**
     * Kept apart from templates: it is copied, cleared and compared, but it is not used by
     * getFilterStrings or templateIds.
     */
    private List<BWJobTemplate> cachedTemplates = new ArrayList<BWJobTemplate>();

    public BWJobFilter() {
        // The fields query and update start out null, so reset must run first; query.equals in
        // isEqual and isEmpty in getFilterStrings rely on query being non-null.
        reset();
    }

    public BWJobFilter(BWJobFilter job_filter) {
        query = job_filter.query;
        update = job_filter.update;
        // Each list is a new ArrayList, so adding to or removing from the copy's lists leaves the
        // source filter unchanged; the BWJobTemplate elements themselves are shared between both
        // filters.
        hierarchies = new ArrayList<Job.Hierarchy>(job_filter.hierarchies);
        progresses = new ArrayList<Job.Progress>(job_filter.progresses);
        priorities = new ArrayList<Job.Priority>(job_filter.priorities);
        templates = new ArrayList<BWJobTemplate>(job_filter.templates);
        cachedTemplates = new ArrayList<BWJobTemplate>(job_filter.cachedTemplates);

    }

    /**
     * Joins the text BWJob gives for each hierarchy with ", ", for example two entries become "A,
     * B"; an empty list gives "", which getFilterStrings then leaves out of its map.
     */
    private String getHierarchyString(Context context, boolean fullString) {
        StringBuilder string = new StringBuilder();
        if(!hierarchies.isEmpty()) {
            string.append(BWJob.getHierarchyString(context, hierarchies.get(0)));
            for(int i = 1; i < hierarchies.size(); ++i)
                string.append(", ").append(BWJob.getHierarchyString(context, hierarchies.get(i)));
        }
        return string.toString();
    }

    /**
     * Same joining scheme as getHierarchyString, using BWJob's text for each priority.
     */
    private String getPriorityString(Context context, boolean fullString) {
        StringBuilder string = new StringBuilder();
        if(!priorities.isEmpty()) {
            string.append(BWJob.getPriorityString(context, priorities.get(0)));
            for(int i = 1; i < priorities.size(); ++i)
                string.append(", ").append(BWJob.getPriorityString(context, priorities.get(i)));
        }
        return string.toString();
    }

    /**
     * Same joining scheme, using BWJob's text for each progress; after reset this lists the three
     * default progresses.
     */
    private String getProgressString(Context context, boolean fullString) {
        StringBuilder string = new StringBuilder();
        if(!progresses.isEmpty()) {
            string.append(BWJob.getProgressString(context, progresses.get(0)));
            for(int i = 1; i < progresses.size(); ++i)
                string.append(", ").append(BWJob.getProgressString(context, progresses.get(i)));
        }
        return string.toString();
    }

    /**
     * Uses template titles directly, so unlike the other helpers it needs no Context.
     */
    private String getTemplateString(boolean fullString) {
        StringBuilder string = new StringBuilder();
        if(!templates.isEmpty()) {
            string.append(templates.get(0).getTitle());
            for(int i = 1; i < templates.size(); ++i)
                string.append(", ").append(templates.get(i).getTitle());
        }
        return string.toString();
    }

    private String getUpdateString(Context context, boolean fullString) {
        return BWJob.getUpdateString(context, update);
    }

    /**
     * Order does not matter: lists must have the same size, and each element of the first must be
     * found in the second. Enum values are compared by identity, and templates are compared by id.
     */
    public static boolean isEqual(BWJobFilter job_filter1, BWJobFilter job_filter2) {
        // Throws if the first filter's query is null; reset, removeFilterField and the
        // constructors keep it as a string.
        if(!job_filter1.query.equals(job_filter2.query)) return false;
        if(job_filter1.update != job_filter2.update) return false;
        if(job_filter1.hierarchies.size() != job_filter2.hierarchies.size()) return false;
        for(Job.Hierarchy hierarchy1 : job_filter1.hierarchies) {
            boolean square = false;
            for(Job.Hierarchy hierarchy2 : job_filter2.hierarchies) {
                if(hierarchy1 == hierarchy2) {
                    square = true;
                    break;
                }
            }
            if(!square) return false;
        }
        if(job_filter1.priorities.size() != job_filter2.priorities.size()) return false;
        for(Job.Priority priority1 : job_filter1.priorities) {
            boolean square = false;
            for(Job.Priority priority2 : job_filter2.priorities) {
                if(priority1 == priority2) {
                    square = true;
                    break;
                }
            }
            if(!square) return false;
        }
        if(job_filter1.progresses.size() != job_filter2.progresses.size()) return false;
        for(Job.Progress progress1 : job_filter1.progresses) {
            boolean square = false;
            for(Job.Progress progress2 : job_filter2.progresses) {
                if(progress1 == progress2) {
                    square = true;
                    break;
                }
            }
            if(!square) return false;
        }
        if(job_filter1.templates.size() != job_filter2.templates.size()) return false;
        for(BWJobTemplate template1 : job_filter1.templates) {
            boolean square = false;
            for(BWJobTemplate template2 : job_filter2.templates) {
                // getId returns a primitive long, so this compares id values: two separate
                // BWJobTemplate objects with the same id count as a match.
                if(template1.getId() == template2.getId()) {
                    square = true;
                    break;
                }
            }
            if(!square) return false;
        }
        if(job_filter1.cachedTemplates.size() != job_filter2.cachedTemplates.size()) return false;
        for(BWJobTemplate template1 : job_filter1.cachedTemplates) {
            boolean square = false;
            for(BWJobTemplate template2 : job_filter2.cachedTemplates) {
                if(template1.getId() == template2.getId()) {
                    square = true;
                    break;
                }
            }
            if(!square) return false;
        }
        return true;
    }

    /**
     * True only when the update mode is system; after reset it is user, so this gives false.
     */
    public Boolean autoUpdate() {
        return getUpdate() == Job.Update.system;
    }

    /**
     * Always writes all six slots in FilterField order. An inactive field is absent from the map,
     * SparseArray.get returns null for it, and StringBuilder appends that as the text null. A null
     * context makes the map empty, so every slot is affected.
     */
    public String description(Context context) {
        StringBuilder description = new StringBuilder();
        SparseArray<String> string_map;

        description.append("| ");
        // Asks for the full form of each string.
        string_map = getFilterStrings(context, true);

        description.append(string_map.get(FilterField.query.ordinal()));
        description.append(" | ");
        description.append(string_map.get(FilterField.update.ordinal()));
        description.append(" | ");
        description.append(string_map.get(FilterField.hierarchies.ordinal()));
        description.append(" | ");
        description.append(string_map.get(FilterField.priorities.ordinal()));
        description.append(" | ");
        description.append(string_map.get(FilterField.progresses.ordinal()));
        description.append(" | ");
        description.append(string_map.get(FilterField.templates.ordinal()));
        description.append(" | ");

        return description.toString();
    }

    public List<BWJobTemplate> getCachedTemplates() {
        return cachedTemplates;
    }

    /**
     * Only criteria whose text is non-empty are put in the map, so a caller can test whether a key
     * is present to tell if that criterion is active. A null context returns the empty map before
     * any text is built.
     */
    public SparseArray<String> getFilterStrings(Context context, boolean fullString) {
        SparseArray<String> string_map = new SparseArray<String>();
        String string;

        if(context == null) return string_map;

        string = query;
        // The query is wrapped in double quotes, so "abc" is shown as "\"abc\"".
        if(!string.isEmpty()) string_map.put(FilterField.query.ordinal(),"\"" + string + "\"");

        string = getUpdateString(context, fullString);
        if(!string.isEmpty()) string_map.put(FilterField.update.ordinal(), string);

        string = getHierarchyString(context, fullString);
        if(!string.isEmpty()) string_map.put(FilterField.hierarchies.ordinal(), string);

        string = getPriorityString(context, fullString);
        if(!string.isEmpty()) string_map.put(FilterField.priorities.ordinal(), string);

        string = getProgressString(context, fullString);
        if(!string.isEmpty()) string_map.put(FilterField.progresses.ordinal(), string);

        string = getTemplateString(fullString);
        if(!string.isEmpty()) string_map.put(FilterField.templates.ordinal(), string);

        return string_map;
    }

    /**
     * Returns the filter's own list, not a copy; changes made through it alter this filter, until
     * update replaces the list object.
     */
    public List<Job.Hierarchy> getHierarchies() {
        return hierarchies;
    }

    public List<Job.Priority> getPriorities() {
        return priorities;
    }

    public List<Job.Progress> getProgresses() {
        return progresses;
    }

    public String getQuery() {
        return query;
    }

    public List<BWJobTemplate> getTemplates() {
        return templates;
    }

    public Job.Update getUpdate() {
        return update;
    }

    public Boolean isParent() {
        return null;
    }

    /**
     * Gives three answers: true if only sub is listed, false if only main is listed, and null if
     * both or neither are listed. For example, [sub] gives true, while [main, sub] and [] both
     * give null.
     */
    public Boolean isSub() {
        boolean is_main = false;
        boolean is_sub = false;
        for(Job.Hierarchy hierarchy : hierarchies) {
            if(hierarchy == Job.Hierarchy.sub) is_sub = true;
            if(hierarchy == Job.Hierarchy.main) is_main = true;
        }

        if(is_main == is_sub) return null;
        return is_main ? false : true;
    }

    /**
     * Clears one criterion. The query goes back to "" rather than null, to keep the string checks
     * elsewhere working; cachedTemplates is not touched.
     */
    public void removeFilterField(FilterField filter_field) {
        switch(filter_field) {
            case query:
                query = "";
                break;
            case update:
                break;
            case hierarchies:
                hierarchies.clear();
                break;
            case priorities:
                priorities.clear();
                break;
            case progresses:
                progresses.clear();
                break;
            case templates:
                templates.clear();
                break;
        }
    }

    /**
     * Clearing before adding means repeated resets do not pile up duplicate progresses. The
     * default filter is empty query, user update, and the progresses backlog, ready and
     * progressing.
     */
    public void reset() {
        query = "";
        update = Job.Update.user;
        hierarchies.clear();
        progresses.clear();
        priorities.clear();
        templates.clear();
        cachedTemplates.clear();
        progresses.add(Job.Progress.backlog);
        progresses.add(Job.Progress.ready);
        progresses.add(Job.Progress.progressing);
    }

    /**
     * Copies the given list, so later changes by the caller do not reach this filter; a null
     * argument makes the ArrayList constructor throw.
     */
    public void setCachedTemplates(List<BWJobTemplate> templates) {
        cachedTemplates = new ArrayList<BWJobTemplate>(templates);
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void setUpdate(Job.Update update) {
        this.update = update;
    }

    /**
     * Collects ids from the selected templates only, in list order; with no templates it returns
     * an empty list.
     */
    public List<Long> templateIds() {
        List<Long> template_ids = new ArrayList<Long>();
        for(BWJobTemplate template : templates) template_ids.add(template.getId());
        return template_ids;
    }

    /**
     * Overwrites every field with copies from the other filter, like the copy constructor. Because
     * the list objects are replaced, lists obtained earlier from the getters no longer belong to
     * this filter.
     */
    public void update(BWJobFilter job_filter) {
        query = job_filter.query;
        update = job_filter.update;
        hierarchies = new ArrayList<Job.Hierarchy>(job_filter.hierarchies);
        progresses = new ArrayList<Job.Progress>(job_filter.progresses);
        priorities = new ArrayList<Job.Priority>(job_filter.priorities);
        templates = new ArrayList<BWJobTemplate>(job_filter.templates);
        cachedTemplates = new ArrayList<BWJobTemplate>(job_filter.cachedTemplates);
    }

}
