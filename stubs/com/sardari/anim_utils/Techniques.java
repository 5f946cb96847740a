// Stand-in for the anim_utils library (not served): the slide animations the app plays.
package com.sardari.anim_utils;

public enum Techniques {
    SlideInDown(-1f, 0f), SlideOutDown(0f, 1f), SlideInUp(1f, 0f), SlideOutUp(0f, -1f);

    /** Start and end offsets, in view heights along Y. */
    final float from, to;

    Techniques(float from, float to) {
        this.from = from;
        this.to = to;
    }
}
