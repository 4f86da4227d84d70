/*
 * Stand-in for the Google Mobile Ads AdMob adapter class: only its class is used, as the key of a
 * request's network extras.
 */
package com.google.ads.mediation.admob

class AdMobAdapter
