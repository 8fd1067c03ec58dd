package com.evledex.common;

import static org.junit.Assert.*;

import java.util.Calendar;

import org.junit.Test;

public class CrontabUtilTest {

    @Test
    public void dueOnceInItsHourAndNotInAnother() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        CrontabUtil crontab = new CrontabUtil();
        assertTrue(crontab.isInvalid(9001, "* " + hour + " * * *"));
        assertFalse(crontab.isInvalid(9001, "* " + hour + " * * *"));
        assertFalse(crontab.isInvalid(9002, "* " + (hour % 23 + 1) + " * * *"));
        assertEquals(hour == 0, crontab.isInvalid(9003, "* 0 * * *"));
    }
}
