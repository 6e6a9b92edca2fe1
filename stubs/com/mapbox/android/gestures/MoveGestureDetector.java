// Stand-in for the Mapbox Maps SDK (its gestures library): the detector handed to move listeners.
package com.mapbox.android.gestures;

import android.content.Context;

public class MoveGestureDetector {
    public MoveGestureDetector(Context context, Object gesturesManager) {
    }
}
