package com.podcopic.animationlib.library;

/**
 * Stand-in for SmartAnimation's animation kinds (the library is not served): the two the app plays.
 */
public enum AnimationType {
    FadeIn, FadeOut
}
