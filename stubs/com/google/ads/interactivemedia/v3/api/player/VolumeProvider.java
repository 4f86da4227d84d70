/*
 * Stand-in for the IMA SDK's volume contract (no IMA here).
 */
package com.google.ads.interactivemedia.v3.api.player;

public interface VolumeProvider {
    int getVolume();
}
