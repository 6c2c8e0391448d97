/*
 * Converts weight between pounds and kilograms and length between centimetres and inches. It
 * rewrites a stored measurement into the user's preferred units.
 */
package com.obdeto.compareapp.util;

import droid.prefs.PreferenceStore;

import com.obdeto.compareapp.entry.ItemRecord;
import com.obdeto.compareapp.entry.measure.BodyMeasurement;

public class UnitConverter {


    public static float lbToKg(float pounds) {
        return pounds / 2.20462f;
    }

    public static float kgToLb(float kg) {
        return kg * 2.20462f;
    }

    public static float cmToInches(float cm) {
        return cm / 2.54f;
    }

    /**
     * The result is rounded to whole centimetres. For example, 30 inches gives 76.2, which becomes
     * 76.
     */
    public static int inchesToCm(float inches) {
        return (int) Math.round(inches * 2.54);
    }


    /**
     * Changes the item's measurement in place and returns the same item. Unit 0 is the kilogram
     * target for weight and the inch target for waist. For example, a stored 154 lb with weight
     * unit 0 preferred becomes about 69.85 and its weight unit becomes 0.
     */
    public static ItemRecord applyUnitPreferences(ItemRecord item) {

        int weightUnit = PreferenceStore.getInt("default_weight_unit", 0);
        BodyMeasurement measurement = (BodyMeasurement) item.item;
        if (weightUnit != measurement.getWeightUnit()) {
            float weight = measurement.getWeight();
            measurement.setWeight(weightUnit == 0 ? UnitConverter.lbToKg(weight) : UnitConverter.kgToLb(weight));
            measurement.setWeightUnit(weightUnit);
        }

        int waistHipUnit = PreferenceStore.getInt("default_waist_unit", 0);
        if (waistHipUnit != measurement.getWaistUnit()) {
            float waist = measurement.getWaist();
            measurement.setWaist(waistHipUnit == 0 ? UnitConverter.cmToInches(waist) : UnitConverter.inchesToCm(waist));
            measurement.setWaistUnit(waistHipUnit);
        }
        item.item = measurement;
        return item;
    }
}
