// Stand-in for cameraview 1.x (com.otaliastudios.cameraview), whose 1.x API the app uses while only
// 2.x is served: the camera lens to use.
package com.otaliastudios.cameraview;

public enum Facing {
    BACK, FRONT
}
