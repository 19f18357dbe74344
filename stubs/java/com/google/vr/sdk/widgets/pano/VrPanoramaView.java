// Stand-in for the Google VR SDK VrPanoramaView (the real one renders the 360 photo with OpenGL): a plain view showing the
// panorama bitmap, straight ahead (yaw and pitch 0), in an ImageView.
package com.google.vr.sdk.widgets.pano;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class VrPanoramaView extends FrameLayout {
    private final ImageView imageView;
    private VrPanoramaEventListener eventListener;

    public VrPanoramaView(Context context) {
        this(context, null);
    }

    public VrPanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(v -> {
            if (eventListener != null) eventListener.onClick();
        });
    }

    public void loadImageFromBitmap(Bitmap bitmap, Options options) {
        imageView.setImageBitmap(bitmap);
    }

    public void setEventListener(VrPanoramaEventListener eventListener) {
        this.eventListener = eventListener;
    }

    // No renderer here to pause or resume; shutdown frees the shown bitmap.
    public void pauseRendering() {
    }

    public void resumeRendering() {
    }

    public void shutdown() {
        imageView.setImageDrawable(null);
    }

    public void getHeadRotation(float[] yawPitch) {
        yawPitch[0] = 0;
        yawPitch[1] = 0;
    }

    public static class Options {
        public static final int TYPE_MONO = 1;
        public int inputType = TYPE_MONO;
    }
}
