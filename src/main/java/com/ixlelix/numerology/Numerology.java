package com.ixlelix.numerology;

public abstract class Numerology {

    /**
     * Thrown when the name or the birthday can't give a number.
     */
    public static class NumerologyException extends Exception {

        public NumerologyException(String message) {
            super(message);
        }
    }
}
