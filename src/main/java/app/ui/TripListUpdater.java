/*
 * Puts a trip into the trips list on the UI side. A trip whose id is already listed replaces that
 * entry at the same position. A new trip is added and the list is resorted with
 * BWTrip.COMPARATOR_REVERSED. The adapter is then notified and a ListUpdater is posted.
 */
package app.ui;

import com.talvolia.datamodel.BWTrip;

class TripListUpdater implements Runnable
{
    private final TripsFragment fragment;
    private final BWTrip trip;

    public TripListUpdater(TripsFragment fragment, BWTrip trip)
    {
        this.fragment = fragment;
        this.trip = trip;
    }

    @Override
    public void run()
    {
        // A null trip or a missing adapter leaves the list unchanged.
        if (trip == null)
        {
                return;
        }

        if (fragment.tripAdapter == null)
        {
                return;
        }

        // new or replace existing trip in list
        int found = -1;
        BWTrip old = null;

        for (int index = 0; index < fragment.tripAdapter.getCount(); index++)
        {
            old = fragment.tripAdapter.getItem(index);

            // Null entries are passed over; only entries with the same id count as a match.
            if (old == null)
            {
                ;
            }
            else if (old.getId().equals(trip.getId()))
            {
                found = index;
                break;
            }


        }

        if (found < 0)
        {

            // Only a newly added trip triggers a resort; a replacement keeps its old position.
            fragment.tripAdapter.add(trip);
            fragment.tripAdapter.sort(BWTrip.COMPARATOR_REVERSED);
        }
        else
        {
            // After the break, old is the matching entry, so it is the one removed.
            fragment.tripAdapter.remove(old);
            fragment.tripAdapter.insert(trip, found);

        }

        fragment.tripAdapter.notifyDataSetChanged();
        fragment.runOnUi(new ListUpdater(fragment, null));
    }
}
