// Stand-in for the Google Mobile Ads SDK, an ad service that no registry here serves: only the
// members that com.renredex.ads.Ads calls. The adapter class keys the request's network extras.
package com.google.ads.mediation.admob

class AdMobAdapter
