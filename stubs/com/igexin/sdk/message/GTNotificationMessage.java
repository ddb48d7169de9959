/*
 * Stand-in for the Getui push SDK's notification message, which is not served.
 */
package com.igexin.sdk.message;

public class GTNotificationMessage {
}
