package com.belvonex.controlcenter.record;

import com.caldano.pagersnappyrecyclerview.util.BlurHelper;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.CamcorderProfile;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.belvonex.controlcenter.StringIds;
import com.belvonex.controlcenter.settings.MediaScanner;
import com.belvonex.controlcenter.settings.PermissionUtils;
import com.belvonex.controlcenter.settings.RecordingFiles;
import com.belvonex.controlcenter.settings.RecordingPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;

/**
 * Controls all media projections: Screen recording and screenshot taking
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScreenRecorder implements ImageReader.OnImageAvailableListener, MediaScanner.OnMediaScannerFinishedListener {

    private static final int FLAGS = DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR;
    private final static String TAG = "ScreenRecorder";

    /**
     * used to return the Bitmap for screen-shots back to the fragment
     */
    private ScreenshotTakenListener screenshotListener;
    /**
     * used to return the path to the mp4 for video back to the fragment
     */
    private VideoRecordingListener videoListener;
    private final Context context;

    private MediaProjection mediaProjection;
    private final MediaProjection.Callback projectionCallback; // Invoked when the projection is stopped

    private ScreenMetrics screenConfig; // contains screen related configuration

    private String outputPath; // Where are we going to store the output

    // Projectors
    private MediaRecorder mediaRecorder; // video based recorder
    private VirtualDisplay virtualDisplay; // screen based recorder
    private ImageReader imageReader; // image reader for screen based recorder

    int state = STATE_IDLE; // holds current state
    private AsyncSaveScreenshot screenshotTask; // holds a reference to the last taken screenshot task.
    private final Handler handler; // handler for posting delayed tasks (mainly for screenshots)

    public static final int STATE_IDLE = 0;
    public static final int STATE_SCREENSHOT_TAKING = 1;
    public static final int STATE_VIDEO_RECORDING = 2;

    // Posted to the handler; removed once a screenshot image arrives
    private final Runnable timeoutTask = new DelayedStopTask(this);

    // Holds references to all the scanner connections we made to get new files showing up in the proper location in the media store provider
    private android.support.v4.util.ArraySet<MediaScannerConnection> scannerConnections = new android.support.v4.util.ArraySet<>();

    public ScreenRecorder(Context context) {
        this.context = context;
        projectionCallback = new MediaProjCallback();
        handler = new Handler();
    }

    /**
     * Prepares the media recorder for video recording:
     * sets the data source, video encoder, audio encoder, size, bit rate and output file.
     */
    private boolean prepareRecorder() {
        // Quality 0 maps to LOW, 1 maps to 480P, and any other value maps to HIGH.
        int camcorderProfile = 0;
        // Pick the camcorder profile from the quality setting
        switch (RecordingPreferences.videoQuality(context)) {
            case 0:
                camcorderProfile = CamcorderProfile.QUALITY_LOW;
                break;
            case 1:
                camcorderProfile = CamcorderProfile.QUALITY_480P;
                break;
            default:
                camcorderProfile = CamcorderProfile.QUALITY_HIGH;
                break;
        }
        CamcorderProfile profile = CamcorderProfile.get(camcorderProfile);
        final boolean canRecordAudio = RecordingPreferences.canRecordAudio(context);

        try {
            screenConfig = new ScreenMetrics(context); // get new config every time in case it changed

            mediaRecorder = new MediaRecorder();
            if (canRecordAudio) // If audio should be recorded
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);

            // MediaRecorder needs its sources set before setOutputFormat, and the encoders, size
            // and output file set after it. Any other order throws IllegalStateException.
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

            outputPath = RecordingFiles.outputFileName(context.getString(StringIds.app_name));
            // An audio encoder is set only when an audio source was set above.
            if (canRecordAudio) mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);

            mediaRecorder.setVideoSize(screenConfig.getWidthPixels(), screenConfig.getHeightPixels());

            mediaRecorder.setOutputFile(outputPath);
            // When no profile exists, the rates below are derived from the real screen size.
            if (profile != null) { // Apply the camcorder profile if supported by the device
                mediaRecorder.setVideoEncodingBitRate(profile.videoBitRate);
                mediaRecorder.setVideoFrameRate(profile.videoFrameRate);
            } else {
                Crashlytics.log("Device does not have camcorder profile: "
                        + camcorderProfile);
                switch (camcorderProfile) {
                    case CamcorderProfile.QUALITY_HIGH:
                        mediaRecorder.setVideoFrameRate(60);
                        // Bit rate is width * height * 60 / 5. For example, 1080 x 1920 gives
                        // 24,883,200 bps. The multiplication is done in int before the division.
                        mediaRecorder.setVideoEncodingBitRate(screenConfig.getRealWidth() *
                                screenConfig.getRealHeight() * 60 / 5);
                        break;
                    case CamcorderProfile.QUALITY_480P:
                        mediaRecorder.setVideoFrameRate(30);
                        // Works out to width * height * 4, so 1080 x 1920 gives 8,294,400 bps.
                        mediaRecorder.setVideoEncodingBitRate(screenConfig.getRealWidth() *
                                screenConfig.getRealHeight() * 40 / 10);
                        break;
                    case CamcorderProfile.QUALITY_LOW:
                        mediaRecorder.setVideoFrameRate(30);
                        // Works out to width * height, so 1080 x 1920 gives 2,073,600 bps.
                        mediaRecorder.setVideoEncodingBitRate(screenConfig.getRealWidth() *
                                screenConfig.getRealHeight() * 20 / 20);
                        break;
                }
            }
            mediaRecorder.setOrientationHint(screenConfig.getRotationDegrees());
            mediaRecorder.prepare();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            return false; // something went wrong - file couldn't be created
        }
    }

    /**
     * Starts screen recording
     * @returns true only if execution was successful
     */
    public boolean startRecording() {
        // Only one capture at a time. A screenshot in progress also blocks recording.
        if (state != STATE_IDLE) {
            Log.e(TAG, "startRecording: already recording!");
            return false;
        }
        Log.d(TAG, "startRecording: STARTED RECORDING");
        if (!PermissionUtils.hasStoragePermission(context)) {
            Toast.makeText(context, context.getString(StringIds.app_name)
                    + ": Cannot create file, please grant permission and retry.", Toast.LENGTH_LONG)
                .show();
            return false;
        }

        // Without a projection nothing can be captured, so the recorder is never prepared in that
        // case.
        if (mediaProjection == null || !prepareRecorder()) {
            reset();
            return false;
        }

        // The recorder surface exists only after prepare(), so the display is created after
        // prepareRecorder has succeeded.
        virtualDisplay = createVirtualDisplay(mediaRecorder.getSurface());
        if (virtualDisplay == null) {
            reset();
            return false;
        }
        // State is set before start() so that a failing start still goes through the video branch
        // of reset, which releases the recorder, deletes the partial file and reports null to the
        // video listener.
        state = STATE_VIDEO_RECORDING;
        try {
            mediaRecorder.start();
            return true;
        } catch (IllegalStateException e) {
            Crashlytics.logException(e);
            reset();
            return false;
        }
    }

    /**
     * Stops screen recording
     * @returns true only if execution was successful
     */
    public boolean stopRecording() {
        if (state == STATE_IDLE) {
            Log.d(TAG, "stopRecording: NO RECORDING WAS GOING ON");
            return false;
        }
        Log.d(TAG, "stopRecording: RECORDING FINISHED" + outputPath);
        if (state == STATE_VIDEO_RECORDING)
            finishRecordingFile();
        reset();
        return true;
    }

    /**
     * Stops recording the mediaRecorder, returns path to file
     * Returns null in-case the recording has failed for some reason
     */
    private String finishRecordingFile() {
        String path = outputPath;
        if (path == null || state != STATE_VIDEO_RECORDING)
            return null; // Don't do anything if nothing is being recorded
        try {
            mediaRecorder.stop();
            videoListener.onVideoRecorded(path);

            // Let the media store pick up the new file
            scannerConnections.add(MediaScanner.scanFile(context, this, path));

            outputPath = null;
            return path;
        } catch (RuntimeException e) { // Could happen that MediaRecorder isn't running
            Log.e(TAG, "stopRecording: failed to stop the recording - no file created.");
            // Reached when stop() fails. The partial file is removed and the listener receives
            // null.
            new File(outputPath).delete(); // delete file from disk so it won't take space
            outputPath = null;
            videoListener.onVideoRecorded(null);
        }
        // outputPath is always null here.
        return outputPath;
    }

    /**
     * Creates a screen-shot of current screen
     * @param imageReader current image reader object that is able to get screen shots
     */
    @Override
    public void onImageAvailable(ImageReader imageReader) {
        // Frames can still arrive after the capture ended. Reset runs only if some other operation
        // is active.
        if (state != STATE_SCREENSHOT_TAKING) { // don't know where this came from
            Log.e(TAG, "onImageAvailable: Something went wrong, we're not taking screenshots anymore");
            if (state != STATE_IDLE) reset();
            return;
        }
        // The image arrived, so the timeout must not stop the capture.
        handler.removeCallbacks(timeoutTask); // removes the delayed stopping of screenshot

        // The reader can deliver several frames. Only the first frame reaches a task, and later
        // ones are dropped until reset.
        if (screenshotTask != null) { // Only one task should be going on
            Log.e(TAG, "onImageAvailable: screenshot is already being parsed");
            return;
        }

        // Store the reference to this latest screenShot as able to cancel it in case stop is called
        screenshotTask = new AsyncSaveScreenshot();
        screenshotTask.execute(imageReader);
    }

    public boolean hasNoProjection(){
        return mediaProjection == null;
    }

    public boolean isReadyForVideo(){

        if (mediaProjection == null){
            Log.e(TAG, "isReadyForVideo: mediaProjection denied or expired");
        }

        // Both are required, because finishRecordingFile reports to the video listener without a
        // null check.
        return mediaProjection != null && videoListener != null;
    }

    public boolean isRecording() {
        return state != STATE_IDLE;
    }

    /**
     * Stops all recordings
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void release() {
        // reset returns early on the same condition.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;

        reset();

        if (mediaProjection != null)
            mediaProjection.unregisterCallback(projectionCallback);

        MediaScanner.disconnectAll(scannerConnections);
    }

    /**
     * Cancels any running screenshot task or recording and returns to idle.
     * A pending screenshot file is deleted.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void reset() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
        // The task is cancelled first so that it sees isCancelled and stops before the file and
        // reader are torn down.
        if (screenshotTask != null) { // first cancel screenshot task and allow GC
            screenshotTask.cancel(true);
            screenshotTask = null;
        }

        // finishRecordingFile must run while the recorder is still alive, because stop() is not
        // possible after reset() and release().
        if (state == STATE_VIDEO_RECORDING){
            if (mediaRecorder != null) {
                finishRecordingFile();
                mediaRecorder.reset();
                mediaRecorder.release();
                mediaRecorder = null;
            }
        } else
        if (state == STATE_SCREENSHOT_TAKING && outputPath != null)
            new File(outputPath).delete(); // delete file as user canceled the operation

        if (imageReader != null) { // GC images and listener
            // The listener is detached so that frames still queued do not reach onImageAvailable.
            imageReader.setOnImageAvailableListener(null, null);
            imageReader.close();
        }

        if (virtualDisplay != null){
            virtualDisplay.release();
            virtualDisplay = null;
        }

        if (outputPath != null)
            outputPath = null;

        handler.removeCallbacks(timeoutTask); // removes the delayed stopping of screenshot

        state = STATE_IDLE; // Vroom... back to idle
    }

    /**
     * Sets the listener that receives taken screenshots
     * @param listener listener to notifiy there is a screenshot to show
     */
    public ScreenRecorder setScreenshotListener(ScreenshotTakenListener listener) {
        screenshotListener = listener;
        return this;
    }

    public ScreenRecorder setVideoListener(VideoRecordingListener listener) {
        videoListener = listener;
        return this;
    }

    public ScreenRecorder setMediaProjection(MediaProjection projection) {
        // The callback is unregistered before stop() so that stopping the old projection does not
        // run onStop, which would reset and clear the field.
        if (mediaProjection != null) { // Destroy previous projection if allocated
            mediaProjection.unregisterCallback(projectionCallback);
            mediaProjection.stop();
        }
        if (projection != null) {
            mediaProjection = projection;
            // A null handler delivers callbacks on the calling thread's looper.
            mediaProjection.registerCallback(projectionCallback, null);
        }
        return this;
    }

    /**
     *
     * @param surface surface the virtual display renders onto
     */
    private VirtualDisplay createVirtualDisplay(Surface surface) {
        try {
            return mediaProjection.createVirtualDisplay(
                    "ControlCenterScreenshot",
                    screenConfig.getScaledWidth(), screenConfig.getScaledHeight(),
                    screenConfig.getDensityDpi(), FLAGS, surface, null, null);
        } catch (IllegalStateException | SecurityException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            Log.e(TAG, "createVirtualDisplay: failed to create virtual display");
            // Callers treat null as failure and reset.
            return null; // indicate error with returning null as virtual display
        }
    }

    /**
     * Drops the scanner connection once the scan has finished
     */
    @Override
    public void onScanFinished(MediaScannerConnection msc) {
        scannerConnections.remove(msc);
    }

    /*
     * Receives the taken screenshot; null if the task produced none
     */
    public interface ScreenshotTakenListener {
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        void onScreenshotTaken(Bitmap screenshot);
    }

    /*
     * Receives the path of the recorded video
     * The listener gets null in-case there is any problem
     */
    public interface VideoRecordingListener {
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        void onVideoRecorded(String path); // null in-case recording failed
    }

    private class AsyncSaveScreenshot extends AsyncTask<ImageReader, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(ImageReader... readers) {
            // Takes the newest frame and discards older ones.
            Image img = readers[0].acquireLatestImage();
            Image.Plane[] planes = img.getPlanes();
            Buffer buffer = ((Buffer) planes[0].getBuffer()).rewind();
            int pixelStride = planes[0].getPixelStride();
            int rowStride = planes[0].getRowStride();
            // The buffer rows can be wider than the image. For example, width 1080, pixel stride 4
            // and row stride 4352 give a padding of 32 bytes, so the bitmap is made 1080 + 8 =
            // 1088 pixels wide and is cropped back to 1080 below.
            int rowPadding = rowStride - pixelStride * screenConfig.getScaledWidth();
            int measuredWidth = screenConfig.getScaledWidth() + rowPadding / pixelStride;

            Bitmap bitmap =  null;
            FileOutputStream fos = null;
            Bitmap bmp = null;
            try {
                // The bitmap matches the padded buffer layout so that copyPixelsFromBuffer reads
                // each row at the right offset.
                bitmap = Bitmap.createBitmap(measuredWidth, screenConfig.getScaledHeight(), Bitmap.Config.ARGB_8888);
                // Once cancelled, returning null routes the result to onCancelled instead of
                // onPostExecute.
                if (isCancelled()) return null;
                bitmap.copyPixelsFromBuffer(buffer);

                // Opens the file with append set to false, so an existing file is overwritten.
                fos = new FileOutputStream(outputPath, false);

                if (isCancelled()) return null;
                bmp = Bitmap.createBitmap(bitmap, 0, 0, screenConfig.getScaledWidth(), screenConfig.getScaledHeight());
                // The blurred copy is what gets saved and returned to the listener.
                bmp = BlurHelper.blur(bmp, 1, 20, context);
                if (isCancelled()) return null;
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                if (isCancelled()) return null;

            } catch (IOException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
                if (bmp != null) bmp.recycle();
                return null;
            } finally {
                // Runs on every path, including the early returns on cancel, so the image, the
                // padded bitmap and the stream are always released.
                img.close();
                if (bitmap != null) bitmap.recycle();
                if (fos != null) try { fos.close(); } catch (IOException e) { /*ignore*/ }
                System.gc(); // GC everything that could have been used in the process
            }
            return bmp;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) { // display last taken screen-shot
            screenshotListener.onScreenshotTaken(bitmap);
            // The path is cleared before reset so that reset does not delete the screenshot file
            // that was just written, and the task is cleared so reset does not cancel the finished
            // task.
            outputPath = null;
            screenshotTask = null;
            reset();
        }

        @Override
        protected void onCancelled(Bitmap bitmap) {
            Log.e(TAG, "onCancelled: cancelled execution of screenshot asynctask");
            // The bitmap may be null. The listener is still called so it can reset its views.
            screenshotListener.onScreenshotTaken(bitmap); // still update listener to reset views
        }
    }

    /**
     * Invoked when the requested media projection is stopped.
     * Needs to stop everything :)
     */
    private class MediaProjCallback extends MediaProjection.Callback {
        @Override
        public void onStop() {
            Log.d(TAG, "onStop: Media projection has stopped" + mediaProjection);
            // Reset runs first while the projection is still set. Afterwards the projection is
            // unusable, so it is dropped.
            reset(); // Also cancels any active screen recording
            // This will cause projection not be valid
            if (mediaProjection == null) {
                Log.e(TAG, "onStop: media projection is null! - was expecting an object to unregister callback.");
                return;
            }
            mediaProjection.unregisterCallback(this);
            mediaProjection = null;
        }
    }

    public int getState() {
        return state;
    }
}
