/*
 * Shows the address labels of one trip in a recycled row of TripCardAdapter, through the holder it
 * was created with. Each update checks that the holder still shows this trip twice: before posting
 * to the UI thread, and again inside the posted Runnable, because the row may be rebound in
 * between. A null or empty label falls back to defaultText.
 */
package app.ui;

import app.service.AddressResolver;
import com.talvolia.datamodel.BWTrip;

public class AddressBinder implements AddressResolver.AddressTarget {
  public final TripCardAdapter host;
  public final BWTrip trip;
  public final TripCardAdapter.ViewHolder viewHolder;
  public final String defaultText;

  public AddressBinder(TripCardAdapter host, BWTrip trip, TripCardAdapter.ViewHolder viewHolder, String defaultText) {
    this.host = host;
    this.trip = trip;
    this.viewHolder = viewHolder;
    this.defaultText = defaultText;
  }


  /**
   * The first label is written to endAddressText and the second label to startAddressText.
   */
  public void updateFirstLabel(final String label) {
    if(this.trip != this.viewHolder.trip)
      return;
    host.activity.runOnUi(new Runnable() {
      @Override
      public void run() {
        if(trip != viewHolder.trip)
          return;
        String text = (label != null) && !label.isEmpty() ? label : defaultText;
        viewHolder.endAddressText.setText(text);
      }
    });
  }

  public void updateSecondLabel(final String label) {
    if(this.trip != this.viewHolder.trip)
      return;
    host.activity.runOnUi(new Runnable() {
      @Override
      public void run() {
        if(trip != viewHolder.trip)
          return;
        String text = (label != null) && !label.isEmpty() ? label : defaultText;
        viewHolder.startAddressText.setText(text);
      }
    });
  }
}
