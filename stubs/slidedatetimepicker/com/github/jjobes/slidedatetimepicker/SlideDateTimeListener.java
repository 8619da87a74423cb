// Stands in for SlideDateTimePicker's listener (com.github.jjobes.slidedatetimepicker), a library
// published as source only, with no registry artifact.
package com.github.jjobes.slidedatetimepicker;

import java.util.Date;

/** Receives the date and time picked in a SlideDateTimePicker. */
public abstract class SlideDateTimeListener {

    public abstract void onDateTimeSet(Date date);

    /** Called when the user cancels the picker. */
    public void onDateTimeCancel() {
    }
}
