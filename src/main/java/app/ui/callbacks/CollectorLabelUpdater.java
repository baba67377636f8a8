/*
 * Builds a three-part label from the collector screen's fields and passes it to
 * ActivityManager.SetActivityLabel: movement code, position code and count, joined by dots. Each
 * displayed name is mapped to its code by finding its index in a comma-separated names string
 * resource and reading the same index in the matching values resource.
 */
package app.ui.callbacks;

import com.talvolia.activities.CollectorActivity;
import com.mivaren.context.ActivityManager;

import gov.ca.dmv.testbuddy.R;

public class CollectorLabelUpdater implements Runnable {

    private final CollectorActivity collectorActivity;

    public CollectorLabelUpdater(CollectorActivity collectorActivity) {
        this.collectorActivity = collectorActivity;
    }

    @Override
    public void run() {
        StringBuilder buffer = new StringBuilder();

        String movementRaw = collectorActivity.movementField.getTextContent();
        String[] movementNamesList = collectorActivity.getString(R.string.MovementTypeNames).split(",");
        String[] movementValuesList = collectorActivity.getString(R.string.MovementTypeValues).split(",");

        // A shown name not found in the list falls back to the first code; the values list must be
        // at least as long as the names list, or a matched index runs past its end.
        String movementCode = movementValuesList[0];
        for (int movementIndex = 0; movementIndex < movementNamesList.length; movementIndex++) {
            if (movementNamesList[movementIndex].equals(movementRaw)) {
                movementCode = movementValuesList[movementIndex];
                break;
            }
        }
        StringBuilder afterMovement = buffer.append(movementCode).append(".");

        String positionRaw = collectorActivity.positionField.getTextContent();
        String[] positionNamesList = collectorActivity.getString(R.string.DevicePositionNames).split(",");
        String[] positionValuesList = collectorActivity.getString(R.string.DevicePositionValues).split(",");

        String positionCode = positionValuesList[0];
        for (int positionIndex = 0; positionIndex < positionNamesList.length; positionIndex++) {
            if (positionNamesList[positionIndex].equals(positionRaw)) {
                positionCode = positionValuesList[positionIndex];
                break;
            }
        }

        String countValue = collectorActivity.countField.getTextContent();
        // For example, movement code 2, position code 1 and count 5 give the label 2.1.5.
        String labelValue = afterMovement.append(positionCode).append(".").append(countValue).toString();
        ActivityManager.SetActivityLabel(labelValue);
    }
}
