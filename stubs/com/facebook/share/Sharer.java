/*
 * Stand-in for the Facebook SDK's share interface Sharer (a sign-in service): only its Result,
 * the outcome of a share.
 */
package com.facebook.share;

public interface Sharer {
    final class Result {
    }
}
