/*
 * Declares what a time picker model exposes: step, value range, AM mode, hour, minute, reset and
 * selection.
 */
package com.valrimex.library.widgets.pickers.time;

import java.util.Calendar;

 interface TimePickerModel {
    int getStep();

    Calendar getCalendar();

    int getMinValue();

    int getMaxValue();

    boolean isAmMode();

    void reset();

    int getHour();

    int getMinute();

    void setSelectedIndex(int index);
}
