/*
 * Pins the Pythagorean sums using fixed calendars, so the results never depend on the device
 * clock.
 */
package com.ixlelix.numerology;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class PythagoreanNumerologyTest {

    private final PythagoreanNumerology numerology = new PythagoreanNumerology();
    /**
     * Calendar.JULY is month index 6, so the day number adds 6 + 1 for the birth month.
     */
    private final Calendar birthDay = new GregorianCalendar(1977, Calendar.JULY, 7);
    private final Calendar today = new GregorianCalendar(2026, Calendar.DECEMBER, 18);

    @Test
    public void dayNumberSumsLettersBirthdayAndToday() throws Exception {
        // L3 U3 C3 K2 Y7 + S1 E5 V4 E5 N5 = 38; 7 + 7 = 14; 18 + 12 + 2026 = 2056; 2108 -> 11 -> 2
        assertEquals(2, numerology.calculateDayNumber("Lucky seven!", birthDay, today));
    }

    @Test
    public void noLetterOrNoBirthdayThrows() {
        // "7 - 7" has no letter from A to Z, and a null birthday throws before the name is read.
        assertThrows(Numerology.NumerologyException.class, () -> numerology.calculateDayNumber("7 - 7", birthDay, today));
        assertThrows(Numerology.NumerologyException.class, () -> numerology.calculateDayNumber("Ann", null, today));
    }

    @Test
    public void alternativeNumbersReduceToTheSameDigit() {
        // Nine values from 7 in steps of 9; each reduces to 7, for example 34 -> 7.
        assertArrayEquals(new int[] {7, 16, 25, 34, 43, 52, 61, 70, 79}, numerology.calculateAlternativeNumbers(7, 9));
    }
}
