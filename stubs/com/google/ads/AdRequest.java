// Stand-in for the old ad service's request: an empty request that AdView.loadAd takes.
package com.google.ads;

public class AdRequest {
}
