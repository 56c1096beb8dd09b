// Stand-in for FFmpeg-Android's response handler (not served): the callbacks FFmpeg.execute calls.
package nl.bravobit.ffmpeg;

public class ExecuteBinaryResponseHandler {
    /** ffmpeg exited with status 0; message is its output. */
    public void onSuccess(String message) {
    }

    /** ffmpeg failed or could not be run; message is its output or the error. */
    public void onFailure(String message) {
    }
}
