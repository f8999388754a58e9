/*
 * Stand-in for the Mintegral ads SDK, com.mbridge.msdk (not served): the ids of the ad that a listener call is
 * about. The adapters read none of them.
 */
package com.mbridge.msdk.out;

public class MBridgeIds {
}
