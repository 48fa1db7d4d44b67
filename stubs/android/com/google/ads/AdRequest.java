/*
 * Stand-in for the ad SDK's request (ads are a service that is not rebuilt here): it carries
 * nothing, it only marks that an ad was asked for.
 */
package com.google.ads;

public class AdRequest {
}
