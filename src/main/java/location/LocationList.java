package location;

import com.mivaren.context.Location;

import java.util.ArrayList;

/**
 * The locations the LoMa debug screen lists, newest first.
 */
public class LocationList extends ArrayList<Location> {
}
