/*
 * Stand-in for the store's billing service (not rebuilt): every item is unpaid. Only a test may
 * mark purchases as paid, through setPaidForTest.
 */
package com.lordavia.billing;

public class Billing {
    private static boolean paid;

    /** Asks the store to sell the item; true when it was paid. */
    public static boolean purchase(String functionKey) {
        return paid;
    }

    public static void setPaidForTest(boolean paidForTest) {
        paid = paidForTest;
    }
}
