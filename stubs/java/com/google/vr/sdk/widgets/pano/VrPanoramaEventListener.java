// Stand-in for the Google VR SDK VrPanoramaEventListener (the VR renderer is not available here): events of a VrPanoramaView.
package com.google.vr.sdk.widgets.pano;

public abstract class VrPanoramaEventListener {
    public void onClick() {
    }
}
