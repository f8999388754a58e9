/*
 * Stand-in for the Mintegral ads SDK, com.mbridge.msdk (not served): a frame of native ads; the adapters only name it.
 */
package com.mbridge.msdk.out;

public class Frame {
}
