/*
 * Wraps a TripCardAdapter as a TripMapFragment.TouchCallback and declares no methods beyond its
 * constructor.
 */
package app.ui;

public class DelegatingListener implements TripMapFragment.TouchCallback
{

    public final TripCardAdapter target;
    public DelegatingListener(TripCardAdapter adapter) {
        this.target = adapter;
    }
}
