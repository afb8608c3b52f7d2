// Stand-in for the AdMob SDK's ad request: the ad service is not reached.
package com.google.ads;

public class AdRequest {
}
