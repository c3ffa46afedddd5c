/*
 * Lists the units in which a duration can be expressed.
 */
package com.branolio.ui.thirdparty.timesheet;

enum DurationUnit {
    HOURS, MINUTES, SECONDS;
}
