/*
 * Formats distances, speeds and weights as localized strings with a unit label, choosing imperial
 * or metric once from the default locale's country when the class loads. Distance and speed inputs
 * are metric and are converted for imperial output, while weight input is in pounds and is
 * converted for metric output. The fraction-digit formatter is one shared instance that is
 * reconfigured on every call.
 */
package app.service;

import android.content.Context;

import app.common.UnitSystem;

import gov.ca.dmv.testbuddy.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 *
 * How measures are formatted, depending on the locale
 *
 */


public class Units implements AppService {

    public static DecimalFormat integerFormat = new DecimalFormat("#,###,###");
    public static NumberFormat numberFormat;
    public static UnitSystem unitSystem;
    public enum RoundingUnit { Unit, Decade, Hundred }


    static {
        // Runs once at class load, so a later change of the default locale does not change the
        // chosen system.
        String country = Locale.getDefault().getCountry().toUpperCase();
        switch (country) {
            case "US":
            case "GB":
            case "826":
            case "840":
                unitSystem = UnitSystem.IMPERIAL;
                break;
            case "LR":
            case "104":
            case "MM":
            case "430":
                unitSystem = UnitSystem.IMPERIAL;
                break;
            // Any country not listed falls back to metric.
            default:
                unitSystem = UnitSystem.METRIC;
                break;
        }
    }

    public static NumberFormat numberFormat(int i) {
        if (numberFormat == null) {
            numberFormat = NumberFormat.getInstance();
        }
        // Set on every call because the one instance is shared between all callers and formats.
        numberFormat.setMaximumFractionDigits(i);
        return numberFormat;
    }

    public static String formatDistance(Context context, double metricDistance) {
        if (unitSystem == UnitSystem.IMPERIAL) {
            String units = context.getResources().getString(R.string.mi);
            // Meters to miles: 5000 m gives 5000 / 1000 * 0.621371192 ≈ 3.107, shown with one
            // decimal as 3.1 mi.
            return String.format("%s %s",
                    numberFormat(1).format(metricDistance / 1000.0 * 0.621371192),
                    units);

        } else {
            String units = context.getResources().getString(R.string.km);
            return String.format("%s %s",
                    numberFormat(1).format(metricDistance / 1000.0),
                    units);
        }
    }

    public static String formatDistanceWithDigits(Context context, double metricDistance, int decimals) {
        if (unitSystem == UnitSystem.IMPERIAL) {
            String units = context.getResources().getString(R.string.mi);
            return String.format("%s %s",
                    numberFormat(decimals).format(metricDistance / 1000.0 * 0.621371192),
                    units);

        } else {
            String units = context.getResources().getString(R.string.km);
            return String.format("%s %s",
                    numberFormat(decimals).format(metricDistance / 1000.0),
                    units);
        }
    }

    public static String formatSpeed(Context context, double metricSpeed) {
        if (unitSystem == UnitSystem.IMPERIAL) {
            String units = context.getResources().getString(R.string.mph);
            // Speed is in meters per second and 3.6 converts it to km/h, so 10 m/s gives 36 km/h
            // or about 22 mph with no decimals.
            return String.format("%s %s",
                    numberFormat(0).format(metricSpeed * 3.6 * 0.621371192),
                    units);

        } else {
            String units = context.getResources().getString(R.string.kph);
            return String.format("%s %s",
                    numberFormat(0).format(metricSpeed * 3.6),
                    units);
        }
    }

    // The weight is given in pounds
    public static String formatWeight(Context context, double weightLb, RoundingUnit roundingUnit) {
        // Rounding truncates toward zero to a multiple of the factor rather than rounding to
        // nearest.
        int roundingFactor;
        switch(roundingUnit){
            case Decade:
                roundingFactor = 10;
                break;
            case Hundred:
                roundingFactor = 100;
                break;
            case Unit:
            default:
                roundingFactor = 1;
                break;
        }

        if (unitSystem == UnitSystem.IMPERIAL) {
            String units = context.getResources().getString(R.string.lb);
            // Example with Decade: 1234 lb gives (int)(123.4) = 123, times 10, so 1230 lb before
            // grouping.
            return String.format("%s %s",
                    integerFormat.format(
                            roundingFactor * ((int)(weightLb / roundingFactor))),
                    units);

        } else {
            // Pounds become kilograms before truncating: 1234 lb / 2.20462 ≈ 559.7, which divided
            // by 10 truncates to 55, so Decade shows 550 kg.
            String units = context.getResources().getString(R.string.kg);
            return String.format("%s %s",
                    integerFormat.format(
                            roundingFactor * ((int)(weightLb / 2.20462 / roundingFactor))),
                    units);
        }
    }
}
