/*
 * Holds the id and display label of a region, copied from the SDK object at construction and never
 * changed afterwards.
 */
package com.talvolia.datamodel;

import com.mivaren.context.Region;

/**
 * A region (country) the SDK knows, with a two-letter id.
 */
public class BWRegion {
    private String id;
    private String label;

    public BWRegion(Region region) {
        id = region.Id();
        label = region.Label();
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }
}
