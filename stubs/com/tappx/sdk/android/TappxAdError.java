/*
 * Stand-in for the Tappx ad SDK's error type, which the banner listener receives when a load
 * fails. The stand-in banner never loads, so no error is ever made.
 */
package com.tappx.sdk.android;

public class TappxAdError {
}
