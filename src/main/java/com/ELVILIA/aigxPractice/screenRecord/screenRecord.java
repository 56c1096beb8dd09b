/*
 * Connects a calling host to screen recording and a floating camera preview.
 * GetRecordScreenPermission adds or reuses a view-less PermissionResultFragment and hands it this
 * object; StartRecordScreen and EndRecordScreen forward to that fragment, so the permission call
 * must come first. Results arrive through recBack, which stores the path and passes it to the
 * observer given to setEventObserver. ShowVideoWithFrame, on the UI thread, places a cameraView
 * fragment in a container on the activity's content root, and HiddenVideo stops and removes it.
 */
package com.ELVILIA.aigxPractice.screenRecord;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.ELVILIA.aigxPractice.R;
import com.ELVILIA.aigxPractice.cameraView.cameraView;
import com.ELVILIA.aigxPractice.record.PermissionResultFragment;
import com.ELVILIA.aigxPractice.rtcsdk.DCloudApplicationManager;

public class screenRecord {
    private static final String TAG = "screenRecord";
    PermissionResultFragment permissionResultFragment = null;
    cameraView cameraViewF = null;
    /**
     * Both values are read once, when the object is constructed; appActivity may be null, which
     * addPermissionFragment checks for.
     */
    Context applicationContext = DCloudApplicationManager.getInstance().getApplicationContext();
    Activity appActivity = DCloudApplicationManager.getActivity();
    screenRecordCallBack observer;
    public void setEventObserver(screenRecordCallBack observer) {
        this.observer = observer;
    }
    public String aigxDataInterface;
    /**
     * observer must already be set through setEventObserver, because it is called here without a
     * null check.
     */
    public void AigxScreenRecordCallback(String filePath) {
        aigxDataInterface = filePath;
        Log.d(TAG, "AigxAudioFileCallbackAigxAudioFileCallbackAigxAudioFileCallbackAigxAudioFileCallback: "+filePath);
        observer.RecordScreenCallback(filePath);
    }
    public void GetRecordScreenPermission(){
        Log.d(TAG, "GetRecordScreenPermission: ");
        addPermissionFragment();
    }
    public void StartRecordScreen(String widthStr,String resolutionStr){
        // Integer.parseInt throws NumberFormatException for non-numeric text, and
        // permissionResultFragment stays null until addPermissionFragment has run.
        int width = Integer.parseInt(widthStr);
        Log.d(TAG, "StartRecordScreen: ");
        permissionResultFragment.start(width, resolutionStr);
    }
    public void EndRecordScreen(){
        Log.d(TAG, "EndRecordScreen: ");
        permissionResultFragment.end();
    }
    public void ShowVideoWithFrame(final String XStr, final String YStr,final String WidthStr,final String HeightStr){
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DisplayMetrics dm = applicationContext.getResources().getDisplayMetrics();
                int wPixels = dm.widthPixels;
                int hPixels = dm.heightPixels;

                // X, Y, width and height are fractions of the screen size in pixels, and X and Y
                // are also halved after the cast. Example: on a 1080-pixel-wide screen, X "0.5"
                // gives 540/2 = 270, while width "0.5" gives 540.
                int XIntegr = (int) (Float.parseFloat(XStr) * wPixels)/2;
                int YIntegr = (int) (Float.parseFloat(YStr) * hPixels )/2;
                int WidthIntegr = (int) (Float.parseFloat(WidthStr) * wPixels );
                int HeightIntegr = (int) (Float.parseFloat(HeightStr) * hPixels );

                // The first call adds the container to the content root; later calls move that
                // one container to the new frame, and replace puts the camera into it.
                FrameLayout rootFrameLayout = appActivity.findViewById(android.R.id.content) ;
                Log.d(TAG, "ShowVideoWithFrame: 1"+rootFrameLayout);
                FrameLayout childFrameLayout = rootFrameLayout.findViewById(R.id.childId);
                if (childFrameLayout == null) {
                    childFrameLayout = new FrameLayout(appActivity);
                    childFrameLayout.setId(R.id.childId);
                    rootFrameLayout.addView(childFrameLayout,  WidthIntegr, HeightIntegr);
                }
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(WidthIntegr, HeightIntegr);
                layoutParams.leftMargin = XIntegr;
                layoutParams.topMargin = YIntegr;
                childFrameLayout.setLayoutParams(layoutParams);

                // A new cameraView is created on every call, and replace swaps out whichever
                // fragment the container held before.
                cameraViewF = cameraView.newInstance();
                cameraViewF.setFrame(XIntegr, YIntegr,WidthIntegr, HeightIntegr);
                appActivity.getFragmentManager().beginTransaction().replace(R.id.childId, cameraViewF).commit();

            }
        });
    }
    /**
     * Shows a toast with the result and returns whether the device reports the camera feature.
     */
    private boolean checkCameraHardware(Context context) {
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)){
            Toast.makeText(applicationContext, "搜索到摄像头硬件", Toast.LENGTH_SHORT).show();
            // this device has a camera
            return true;
        } else {
            Toast.makeText(applicationContext, "不具备摄像头硬件", Toast.LENGTH_SHORT).show();
            // no camera on this device
            return false;
        }
    }
    public void HiddenVideo(){
        Log.d(TAG, "HiddenVideoHiddenVideo: ");
        // Only the fragment is removed; the container frame added in ShowVideoWithFrame stays in
        // the layout, for the next ShowVideoWithFrame to reuse.
        if (cameraViewF != null){
            cameraViewF.stop();
            appActivity.getFragmentManager().beginTransaction().remove(cameraViewF).commit();
        }

    }
    public void uLog(String message){
        Log.d(TAG, "uniLoguniLog: "+message);
    }
    public void addPermissionFragment() {
        Log.d(TAG, "addPermissionFragment: 111");
        if (appActivity==null) {
            return;
        }
        Log.d(TAG, "addPermissionFragment: 222");
        if (appActivity.getFragmentManager()!=null) {
            Log.d(TAG, "addPermissionFragment: 333");
            // Looking the fragment up by its tag first keeps repeated calls from adding a second
            // copy.
            permissionResultFragment = (PermissionResultFragment) appActivity.getFragmentManager().findFragmentByTag("permissionResultFragment");
            if(permissionResultFragment == null) {
                Log.d(TAG, "addPermissionFragment: 444");
                permissionResultFragment = PermissionResultFragment.newInstance();
                Log.d(TAG, "addPermissionFragment: 666");
                Log.d(TAG, "addPermissionFragment: "+appActivity);
                // Adding with only a tag attaches the fragment without a view; commit is
                // asynchronous, so until the transaction runs the new instance is held by this
                // field rather than found by the lookup.
                appActivity.getFragmentManager().beginTransaction().add(permissionResultFragment, "permissionResultFragment").commit();
                Log.d(TAG, "addPermissionFragment: 555");
            }
            // initF runs on every call, for a new or a reused fragment, so the fragment is always
            // linked to the current screenRecord.
            permissionResultFragment.initF(this);
        }

    }
    /**
     * Forwards the message to AigxScreenRecordCallback, which stores it as the file path and hands
     * it on.
     */
    public void recBack(String message) {
        Log.d(TAG, "recBack: messageStrmessageStrmessageStrmessageStr"+message);
        AigxScreenRecordCallback(message);
    }
}
