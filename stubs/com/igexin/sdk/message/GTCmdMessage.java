/*
 * Stand-in for the Getui push SDK's command result message, which is not served.
 */
package com.igexin.sdk.message;

public class GTCmdMessage {
}
