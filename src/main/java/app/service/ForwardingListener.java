/*
 * Passes makes-load results on to a wrapped listener and does nothing when that listener is null;
 * the handler given to the constructor is not stored.
 */
package app.service;

public class ForwardingListener implements VehiclePreferences.MakesLoadListener
{

    public final VehiclePreferences.MakesLoadListener listener;
    public ForwardingListener(VehicleQueryHandler handler, VehiclePreferences.MakesLoadListener l)
    {
        listener = l;
    }

    @Override
    public void onError(String message)
    {
        if (listener != null)
        {
            listener.onError(message);
        }
    }

    @Override
    public void onSuccess()
    {
        if (listener != null)
        {
            listener.onSuccess();
        }
    }
}
