// Stand-in for cameraview 1.x (com.otaliastudios.cameraview): picks picture sizes from the ones the
// camera offers.
package com.otaliastudios.cameraview;

import java.util.List;

public interface SizeSelector {

    /** Sizes as {width, height} pairs; returns the acceptable ones, best first. */
    List<int[]> select(List<int[]> source);
}
