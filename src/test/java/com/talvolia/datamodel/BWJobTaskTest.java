/*
 * Checks the BWJobTask wrappers that newInstance builds around the SDK's job task types. It covers
 * when each kind counts as valid, with and without the required flags, and how number and date
 * values become display strings. Each task comes from a small JSON object with a fixed id and
 * title. Its type string picks the kind, and an extra fragment adds the flags, value or options.
 */
package com.talvolia.datamodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.mivaren.context.JobTaskBoolean;
import com.mivaren.context.JobTaskDate;
import com.mivaren.context.JobTaskNumber;
import com.mivaren.context.JobTaskStringEnum;
import com.mivaren.context.JobTaskText;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import gov.ca.dmv.testbuddy.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BWJobTaskTest {

    private static JSONObject task(String type, String extra) throws Exception {
        // extra goes just before the closing brace, so a non-empty fragment must start with a
        // comma.
        return new JSONObject("{\"id\": 1, \"title\": \"t\", \"type\": \"" + type + "\"" + extra + "}");
    }

    @Test
    public void requiredTasksAreValidOnlyWhenFilled() throws Exception {
        String required = ", \"required\": true";
        // optional tasks are always complete
        assertTrue(BWJobTask.newInstance(new JobTaskText(task("_text_", ""))).isValid());
        assertTrue(BWJobTask.newInstance(new JobTaskBoolean(task("_boolean_", ", \"value\": false"))).isValid());

        // A value made only of spaces counts as not filled.
        assertFalse(BWJobTask.newInstance(new JobTaskText(task("_text_", required + ", \"value\": \"  \""))).isValid());
        assertTrue(BWJobTask.newInstance(new JobTaskText(task("_text_", required + ", \"value\": \"ok\""))).isValid());
        // required on done counts as required
        assertFalse(BWJobTask.newInstance(new JobTaskBoolean(task("_boolean_", ", \"requiredOnDone\": true, \"value\": false"))).isValid());
        assertTrue(BWJobTask.newInstance(new JobTaskBoolean(task("_boolean_", required + ", \"value\": true"))).isValid());
        // A required date without a value is invalid, and the same task with a timestamp is valid.
        assertFalse(BWJobTask.newInstance(new JobTaskDate(task("_date_", required))).isValid());
        assertTrue(BWJobTask.newInstance(new JobTaskDate(task("_date_", required + ", \"value\": 1700000000000"))).isValid());

        BWJobTaskNumber number = (BWJobTaskNumber) BWJobTask.newInstance(new JobTaskNumber(task("_number_", required)));
        assertFalse(number.isValid());
        // A number set to zero counts as filled.
        number.setCurrentValue(0);
        assertTrue(number.isValid());

        String options = ", \"options\": [\"red\", \"blue\"]";
        BWJobTaskTextEnum choice = (BWJobTaskTextEnum) BWJobTask.newInstance(
                new JobTaskStringEnum(task("_text_enum_", required + options + ", \"value\": \"green\"")));
        assertFalse(choice.isValid());
        choice.setCurrentValue("blue");
        assertTrue(choice.isValid());
        // Setting null stores UNSET_VALUE, which is invalid again for a required choice.
        choice.setCurrentValue(null);
        assertEquals(BWJobTaskTextEnum.UNSET_VALUE, choice.getCurrentValue());
        assertFalse(choice.isValid());
    }

    @Test
    public void valueStringsReadBackAndShowUnsetDates() {
        Application context = RuntimeEnvironment.getApplication();
        // Whole numbers show without a decimal part, and trailing zeros are dropped, as 2.50 shows
        // as 2.5.
        assertEquals("3", BWJobTaskNumber.getValueString(context, 3.0));
        assertEquals("2.5", BWJobTaskNumber.getValueString(context, 2.50));
        assertEquals("-0.125", BWJobTaskNumber.getValueString(context, -0.125));
        // Only the parsed value is compared for 1e-7, so plain and exponent notation both pass.
        assertEquals(1e-7, Double.parseDouble(BWJobTaskNumber.getValueString(context, 1e-7)), 0);
        assertEquals(context.getString(R.string.NA), BWJobTaskDate.getValueString(context, BWJobTaskDate.UNSET_VALUE));
        // A real timestamp is shown as something other than the NA text that marks an unset date.
        assertFalse(BWJobTaskDate.getValueString(context, 1700000000000L).equals(context.getString(R.string.NA)));
    }
}
