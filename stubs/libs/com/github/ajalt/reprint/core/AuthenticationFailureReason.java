/*
 * Stand-in for the Reprint fingerprint library's failure reasons (com.github.ajalt.reprint): the
 * ones its Reprint stand-in reports.
 */
package com.github.ajalt.reprint.core;

public enum AuthenticationFailureReason {
    NO_HARDWARE,
    NO_FINGERPRINTS_REGISTERED,
    AUTHENTICATION_FAILED,
    UNKNOWN
}
