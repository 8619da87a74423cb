// Stands in for Caldroid's listener (com.roomorama.caldroid); the served Caldroid is built on the
// old support library and cannot run beside AndroidX.
package com.roomorama.caldroid;

import android.view.View;

import java.util.Date;

/** Receives the events of a CaldroidFragment. */
public abstract class CaldroidListener {

    /** A date cell was tapped. */
    public abstract void onSelectDate(Date date, View view);

    /** A date cell was long-pressed. */
    public void onLongClickDate(Date date, View view) {
    }

    /** The calendar moved to another month; month counts from 1. */
    public void onChangeMonth(int month, int year) {
    }

    /** The calendar's views exist. */
    public void onCaldroidViewCreated() {
    }
}
