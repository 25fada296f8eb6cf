/*
 * Computes the rotation, in degrees, to apply to camera frames by combining the sensor's mounting
 * orientation with the current display rotation.
 */
package com.gallarel.camerapreview.fr;

import android.app.Activity;
import android.content.Context;
import android.view.Surface;

class MxSDKUtils {

    public static int calculateCameraOrientation(Context context, int sensorOrientation, boolean isFront) {

        // Display rotation is read only through an Activity's window manager, so other contexts
        // get the sensor orientation unchanged.
        if (!(context instanceof Activity)) {
            return sensorOrientation;
        }

        int orientation;

        int deviceRotation = ((Activity) context).getWindowManager().getDefaultDisplay().getRotation();
        switch (deviceRotation) {
            case Surface.ROTATION_90:
                orientation = 90;
                break;
            case Surface.ROTATION_180:
                orientation = 180;
                break;
            case Surface.ROTATION_270:
                orientation = 270;
                break;
            default:
                orientation = 0;
                break;
        }

        if (isFront) {
            // Front sensor 270 with display 90 gives (270+90)%360 = 0. Back sensor 90 with display
            // 270 gives (90-270+360)%360 = 180. Adding 360 keeps the result non-negative.
            orientation = (sensorOrientation + orientation) % 360;
        } else {  // back-facing
            orientation = (sensorOrientation - orientation + 360) % 360;
        }

        return orientation;
    }
}
