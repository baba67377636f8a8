/*
 * Holds a map from group id to soft references of groups, whose entries the garbage collector may
 * clear.
 */
package app.db;

import com.talvolia.datamodel.BWGroup;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Keeps the groups read from or written to groupTable, by group id.
 */
public class TripCache {

    public final HashMap<Integer, SoftReference<BWGroup>> entries = new HashMap<>();
}
