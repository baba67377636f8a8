/*
 * Runnable that turns the scanner fragment's barcode view torch on or off, according to the flag
 * fixed at construction, and does nothing while that view is still null.
 */
package app.ui;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;

public class BarcodeTorchRunnable implements Runnable {
  public final VinScannerFragment scanner;
  public final boolean turnOn;

  public BarcodeTorchRunnable(VinScannerFragment vinScannerFragment, boolean turnOn) {
    this.scanner = vinScannerFragment;
    this.turnOn = turnOn;
  }

  @Override
  public void run() {
    DecoratedBarcodeView barcodeView = this.scanner.barcodeView;
    if (barcodeView != null) {
      if (this.turnOn) {
        barcodeView.setTorchOn();
      } else {
        barcodeView.setTorchOff();
      }
    }
  }
}
