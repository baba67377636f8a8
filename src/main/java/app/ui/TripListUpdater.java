package app.ui;

import com.talvolia.datamodel.BWTrip;

/**
 * Adds a trip to the list, or replaces the entry with the same id in its current position.
 */
class TripListUpdater implements Runnable
{
    private final TripsFragment adapter;
    private final BWTrip trip;

    public TripListUpdater(TripsFragment adapter, BWTrip trip)
    {
        this.adapter = adapter;
        this.trip = trip;
    }

    @Override
    public void run()
    {
        if (trip == null)
        {
                return;
        }

        if (adapter.tripAdapter == null)
        {
                return;
        }

        // new or replace existing trip in list
        int found = -1;
        BWTrip old = null;

        // Null entries are skipped. old is used only when a match is found, and it is then the
        // matching entry.
        for (int index = 0; index < adapter.tripAdapter.getCount(); index++)
        {
            old = adapter.tripAdapter.getItem(index);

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

        // A new trip is added and the whole list is re-sorted with COMPARATOR_REVERSED. A replaced
        // trip keeps its position and the list is not re-sorted.
        if (found < 0)
        {

            adapter.tripAdapter.add(trip);
            adapter.tripAdapter.sort(BWTrip.COMPARATOR_REVERSED);
        }
        else
        {
            adapter.tripAdapter.remove(old);
            adapter.tripAdapter.insert(trip, found);

        }

        adapter.tripAdapter.notifyDataSetChanged();
        adapter.runOnUi(new ListUpdater(adapter, null));
    }
}
