/*
 * Runnable that writes its text into the holder's start address field, and does nothing when the
 * holder now shows another trip.
 */
package app.ui;

public class TripLabelUpdate implements Runnable {
  public final AddressBinder parent;
  public final String text;

  public TripLabelUpdate(AddressBinder parent, String text) {
    this.parent = parent;
    this.text = text;
  }


  @Override
  public void run() {
    if(this.parent.trip != this.parent.viewHolder.trip)
      return;
    this.parent.viewHolder.startAddressText.setText(this.text);
  }
}
