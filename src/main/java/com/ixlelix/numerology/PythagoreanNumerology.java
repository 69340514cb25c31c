package com.ixlelix.numerology;

import java.util.Calendar;

/**
 * Letters count A..I = 1..9, J..R = 1..9, S..Z = 1..8; every sum is reduced to one digit.
 */
public class PythagoreanNumerology extends Numerology {

    /**
     * The digit sum of the name's letters, the birthday's day and month and today's day, month
     * and year, repeated down to one digit, from 1 to 9.
     */
    public int calculateDayNumber(String name, Calendar birthDay, Calendar today) throws NumerologyException {
        if (birthDay == null) {
            throw new NumerologyException("No birthday");
        }
        int sum = 0;
        for (char letter : name.toCharArray()) {
            letter = Character.toUpperCase(letter);
            if (letter >= 'A' && letter <= 'Z') {
                sum += (letter - 'A') % 9 + 1;
            }
        }
        if (sum == 0) {
            throw new NumerologyException("No letter in the name");
        }
        sum += birthDay.get(Calendar.DAY_OF_MONTH) + birthDay.get(Calendar.MONTH) + 1
                + today.get(Calendar.DAY_OF_MONTH) + today.get(Calendar.MONTH) + 1 + today.get(Calendar.YEAR);
        return reduce(sum);
    }

    /**
     * The first count numbers, from number up in steps of 9, that reduce to the same digit.
     */
    public int[] calculateAlternativeNumbers(int number, int count) {
        int[] numbers = new int[count];
        for (int i = 0; i < count; i++) {
            numbers[i] = number + 9 * i;
        }
        return numbers;
    }

    private int reduce(int number) {
        while (number > 9) {
            int digits = 0;
            for (; number > 0; number /= 10) {
                digits += number % 10;
            }
            number = digits;
        }
        return number;
    }
}
