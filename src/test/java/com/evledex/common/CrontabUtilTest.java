/*
 * Checks CrontabUtil.isDue against the current hour: a matching expression is due once per task
 * id, and only in its own hour.
 */
package com.evledex.common;

import static org.junit.Assert.*;

import java.util.Calendar;

import org.junit.Test;

public class CrontabUtilTest {

    @Test
    public void dueOnceInItsHourAndNotInAnother() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        CrontabUtil crontab = new CrontabUtil();
        assertTrue(crontab.isDue(9001, "* " + hour + " * * *"));
        assertFalse(crontab.isDue(9001, "* " + hour + " * * *"));
        // hour % 23 + 1 always gives a different hour; for example, 22 gives 23 and 23 gives 1.
        assertFalse(crontab.isDue(9002, "* " + (hour % 23 + 1) + " * * *"));
        assertEquals(hour == 0, crontab.isDue(9003, "* 0 * * *"));
    }
}
