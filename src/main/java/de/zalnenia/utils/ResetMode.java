/*
 * Three kinds of reset the app distinguishes: soft, hard and shipping mode.
 */
package de.zalnenia.utils;

public enum ResetMode {
    SOFT_RESET,
    HARD_RESET,
    SHIPPING_MODE
}
