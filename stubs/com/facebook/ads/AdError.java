/*
 * Stand-in for the Facebook Audience Network's AdError, not the SDK itself. The stand-ins never
 * fail, so none is ever made.
 */
package com.facebook.ads;

public class AdError {
}
