/* Stand-in for the Google Mobile Ads SDK (an ad service that no registry serves here): only the members the app calls. */
package com.google.ads.mediation.admob;

/** Used only as the key of the AdMob network extras. */
public class AdMobAdapter {
}
