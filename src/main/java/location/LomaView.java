/*
 * Implemented by the activity that hosts LocationItemFragment rows. A row calls onLocationSelected
 * only when its host implements this.
 */
package location;

import com.mivaren.context.Location;

/**
 * The host of the LoMa rows: a tapped row becomes the marked location.
 */
public interface LomaView {
    void onLocationSelected(Location location);
}
