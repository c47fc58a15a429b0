/*
 * Lists two channel kinds, NONE and TH, whose ordinals are 0 and 1.
 */
package meltavex.utils.sdk;

public enum ChannelType {
    NONE,
    TH
}
