/*
 * Shows one 360-degree photo, chosen by media id, in a VrPanoramaView. newInstance puts the id
 * into the arguments. onCreateView looks up the MediaModel, inflates the layout and starts an
 * asynchronous BitmapPreparator, whose callback either loads the bitmap into the view or reports
 * the error, offering a retry when there is no connection. The pause, resume and destroy hooks
 * drive the view's rendering. The sensor callbacks turn the latest accelerometer and magnetometer
 * readings into an orientation and read the view's head rotation.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities;

import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.vr.sdk.widgets.pano.VrPanoramaEventListener;
import com.google.vr.sdk.widgets.pano.VrPanoramaView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.BitmapPreparator;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.NoInternetDialog;

import java.util.Objects;

public class MediaFoto360Fragment extends Fragment implements SensorEventListener {

    private static final String TAG = MediaFoto360Fragment.class.getSimpleName();
    private static final String BUNDLE_MEDIA_ID = "mediaId";

    private VrPanoramaView mVRPanoramaView;
    private int mediaId;
    private MediaModel mediaModel;

    /**
     * The latest readings are kept together with set flags, so an orientation is computed only
     * once each sensor has reported at least once.
     */
    private float[] mLastAccelerometer = new float[3];
    private float[] mLastMagnetometer = new float[3];
    private boolean mLastAccelerometerSet = false;
    private boolean mLastMagnetometerSet = false;

    /**
     * The 9 values form a 3×3 rotation matrix; getOrientation fills azimuth, pitch and roll in
     * radians. mHeadRotation holds the two values that updateReticule reads as horizontal and
     * vertical.
     */
    private float[] mRotationMatrix = new float[9];
    private float[] mOrientation = new float[3];
    private float[] mHeadRotation = new float[2];


    private Sensor mAccelerometer;
    private Sensor mMagnetometer;
    private SensorManager mSensorManager;



    public MediaFoto360Fragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreateView()");

        // The id is expected from newInstance; when it is absent, -1 is looked up.
        mediaId = getArguments().getInt(BUNDLE_MEDIA_ID, -1);
        Log.d(TAG, "Loading object id: " + mediaId);

        mediaModel = MediaModel.byId(mediaId);

        // Returning null creates no view and leaves mVRPanoramaView null, which is why the
        // lifecycle hooks check it before use.
        if (mediaModel == null) {
            Log.e(TAG, "360 media not found, id=" + mediaId);
            Toast.makeText(getContext(), R.string.error_object_not_found, Toast.LENGTH_LONG).show();
            return null;
        }

        View layout = inflater.inflate(R.layout.test_360foto, container, false);
        mVRPanoramaView = layout.findViewById(R.id.vrPanoramaView);

        // The layout is returned before the bitmap is ready; the panorama fills in later from the
        // callback.
        loadPhotoSphere(); // this is done async
        return layout;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mVRPanoramaView != null) {
            mVRPanoramaView.pauseRendering();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mVRPanoramaView != null) {
            mVRPanoramaView.resumeRendering();
        }
    }

    @Override
    public void onDestroyView() {
        // The view is made again in onCreateView when the pager brings the page back.
        if (mVRPanoramaView != null) {
            mVRPanoramaView.shutdown();
        }
        super.onDestroyView();
    }

    private void loadPhotoSphere(){
        Log.d(TAG, "loadPhotoSphere()");

        new BitmapPreparator(mediaModel, new BitmapPreparator.OnBitmapPreparedListener() {
            @Override
            public void onPrepared(Bitmap bitmap) {
                // A null bitmap leaves the panorama empty and shows no message.
                if (bitmap != null) {
                    Log.d(TAG, "onPrepared()");
                    VrPanoramaView.Options options = new VrPanoramaView.Options();
                    // TYPE_MONO makes the view treat the bitmap as a single image rather than a
                    // stereo pair.
                    options.inputType = VrPanoramaView.Options.TYPE_MONO;
                    mVRPanoramaView.loadImageFromBitmap(bitmap, options);


                    mVRPanoramaView.setEventListener(new VrPanoramaEventListener() {

                            @Override
                            public void onClick() {
                                super.onClick();
                                Log.d(TAG, "onClick()");
                            }

                        });
                }
            }

            @Override
            public void onError(int errorCode) {
                Log.e(TAG, "Failed loading media id=" + mediaId + " with errorCode=" + errorCode);
                // error code 1 means there is no internet connection
                if (errorCode == 1) {
                    // One dialog action reruns loadPhotoSphere and the other only shows a toast.
                    // The dialog uses the activity's framework fragment manager, and
                    // requireNonNull throws if the fragment is no longer attached.
                    NoInternetDialog.newInstance(R.string.error_no_internet_connection, () -> loadPhotoSphere(), () -> Toast.makeText(getContext(), R.string.error_no_internet_connection, Toast.LENGTH_LONG).show())
                            .show(Objects.requireNonNull(getActivity()).getFragmentManager(), "NoInternetDialog");
                } else {
                    Toast.makeText(getContext(), R.string.error_error, Toast.LENGTH_LONG).show();
                }
            }
        }).prepare();
    }


    /**
     * Keeping the id in the arguments means the framework restores it when the fragment is
     * recreated.
     */
    public static MediaFoto360Fragment newInstance(int mediaId) {
        Log.d(TAG, "newInstance()");

        Bundle args = new Bundle();
        args.putInt(BUNDLE_MEDIA_ID, mediaId);

        MediaFoto360Fragment fragment = new MediaFoto360Fragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        // The sensor is identified by reference against the stored sensors. Values are copied
        // because the system may reuse an event's array.
        if (event.sensor == mAccelerometer) {
            System.arraycopy(event.values, 0, mLastAccelerometer, 0, event.values.length);
            mLastAccelerometerSet = true;
        } else if (event.sensor == mMagnetometer) {
            System.arraycopy(event.values, 0, mLastMagnetometer, 0, event.values.length);
            mLastMagnetometerSet = true;
        }

        if (mLastAccelerometerSet && mLastMagnetometerSet) {
            // A null inclination matrix is passed because only the rotation is needed.
            SensorManager.getRotationMatrix(mRotationMatrix, null, mLastAccelerometer, mLastMagnetometer);

            SensorManager.getOrientation(mRotationMatrix, mOrientation);
            Log.i(TAG, String.format("Orientation: %f, %f, %f",mOrientation[0], mOrientation[1],mOrientation[2]));
        }

        // The head rotation is read on every sensor event, even before both sensors have reported.
        mVRPanoramaView.getHeadRotation(mHeadRotation);

        updateReticule();
    }

    private void updateReticule() {
        final float x = mHeadRotation[0]; // horisontal
        final float y = mHeadRotation[1]; // vertical

        // TODO: x and y are head rotation angles. Need to calculate width and height of the view and then calculate where the dot should be
    }

    /**
     * Accuracy changes are ignored.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
