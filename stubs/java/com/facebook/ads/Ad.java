// Stand-in for the Audience Network SDK's Ad (the ad SDK can't be had here): the type listeners
// receive.
package com.facebook.ads;

public interface Ad {
}
