/*
 * A generic wrapper read per element type T, whose getter keeps callers free of null checks.
 */
package com.talvolia.datamodel;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a list the backend returns, as JSON {"results": [...]}.
 */
public class PageResult<T> {
    private List<T> results = new ArrayList<>();

    /**
     * Never null: a page without results gives an empty list.
     */
    public List<T> getResults() {
        // The fallback is a new list on each call, so items added to it are not kept.
        return results == null ? new ArrayList<T>() : results;
    }
}
