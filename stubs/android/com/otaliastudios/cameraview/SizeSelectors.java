// Stand-in for cameraview 1.x (com.otaliastudios.cameraview): factory of size selectors.
package com.otaliastudios.cameraview;

import java.util.ArrayList;
import java.util.List;

public class SizeSelectors {

    public static SizeSelector maxWidth(final int width) {
        return source -> {
            List<int[]> result = new ArrayList<>();
            for (int[] size : source) {
                if (size[0] <= width) result.add(size);
            }
            return result;
        };
    }
}
