/*
 * Stores a new drive score on a trip and, if the card still shows that trip, writes the three
 * score values into it and refreshes the card layout.
 */
package app.ui;

import com.mivaren.context.DriveScore;

public class DriveScoreUpdater implements Runnable
{
    private final TripCompletionListener listener;
    private final DriveScore score;

    public DriveScoreUpdater(TripCompletionListener listener, DriveScore score)
    {
        this.listener = listener;
        this.score = score;
    }

    @Override
    public void run()
    {
        // The score is saved even if the card has since been rebound to another trip; only the
        // view update is skipped.
        listener.trip.setScore(score);

        if (listener.trip != listener.callback.trip)
        {
            return;
        }

        listener.callback.scoreMainText.setText(String.valueOf(listener.trip.getScoreMain()));
        listener.callback.scoreSub1Text.setText(String.valueOf(listener.trip.getScoreSub1()));
        listener.callback.scoreSub2Text.setText(String.valueOf(listener.trip.getScoreSub2()));

        listener.owner.updateCardLayout(listener.callback);
        return;
    }
}
