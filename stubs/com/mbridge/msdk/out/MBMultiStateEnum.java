/*
 * Stand-in for the Mintegral ads SDK, com.mbridge.msdk (not served): an on/off state; positive is on.
 */
package com.mbridge.msdk.out;

public enum MBMultiStateEnum {
    positive
}
