/*
 * A bottom sheet that offers four fixed playback volumes for an Agora RtcEngine and closes itself
 * after any tap. onCreateDialog builds an AudioFixHeightSheetDialog and keeps it as the
 * HideFragmentCallback. Each tap in onClick sets the engine's playback signal volume, then asks
 * that dialog to slide its sheet to hidden, which cancels it. The owner must assign mRtcEngine
 * after newInstance and before a volume button can be tapped, because onClick calls it without a
 * check.
 */
package com.ELVILIA.aigxPractice.rtcsdk;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import io.agora.rtc.RtcEngine;

public class AudioAdjustFragment extends BottomSheetDialogFragment implements View.OnClickListener {
    private static final String TAG = "AudioAdjustFragment";
    private HideFragmentCallback hideFragmentCallback;
    public RtcEngine mRtcEngine;//音频管理类
    /**
     * The arguments Bundle is empty, so nothing reaches the fragment through it; the engine is
     * handed over through the public field instead.
     */
    public static AudioAdjustFragment newInstance() {
        Bundle args = new Bundle();
        AudioAdjustFragment fragment = new AudioAdjustFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The same object serves as both the Dialog and the hide callback; the cast back works
        // because AudioFixHeightSheetDialog extends BottomSheetDialog.
        hideFragmentCallback = new AudioFixHeightSheetDialog(getActivity());
        return (Dialog) hideFragmentCallback;
    }

    @Override
    public void show(@NonNull FragmentManager manager, String tag) {
        try {
            // Committing a fragment transaction after the state is saved throws
            // IllegalStateException, so show is skipped in that case; any other exception is
            // swallowed and the sheet just doesn't appear.
            if (!manager.isDestroyed() && !manager.isStateSaved()) {
                super.show(manager, tag);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_audio_adjust, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every button, including close, routes to this fragment's onClick; a missing id in the
        // layout would make setOnClickListener throw here.
        View volumeOne = view.findViewById(R.id.volume_one);
        View volumeTwo = view.findViewById(R.id.volume_two);
        View volumeThree = view.findViewById(R.id.volume_three);
        View volumeFour = view.findViewById(R.id.volume_four);
        View  dialogCloseBtn = view.findViewById(R.id.dialog_close_btn);

        volumeOne.setOnClickListener(this);
        volumeTwo.setOnClickListener(this);
        volumeThree.setOnClickListener(this);
        volumeFour.setOnClickListener(this);
        dialogCloseBtn.setOnClickListener(this);
    }


    /**
     * Lets the fragment close the sheet without depending on the dialog class.
     */
    public interface HideFragmentCallback {
        void hideFragment();
    }

    @Override
    public void onClick(View v) {
        // A detached fragment has no activity, so the click is dropped before the audio service is
        // looked up.
        if(getActivity()==null){
            return;
        }
        AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        if(audioManager==null){
            return;
        }
        int id = v.getId();
        Log.d(TAG, "onClick:onClickonClick "+id);
        audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The four buttons map to 100, 200, 300 and 400 in order; the close button matches none of
        // them and only hides the sheet.
        if (id == R.id.volume_one) {
            mRtcEngine.adjustPlaybackSignalVolume(100);  //调整播放设备的音量
        } else if (id == R.id.volume_two) {
            mRtcEngine.adjustPlaybackSignalVolume(200);  //调整播放设备的音量
        } else if (id == R.id.volume_three) {
            mRtcEngine.adjustPlaybackSignalVolume(300);  //调整播放设备的音量
        } else if (id == R.id.volume_four) {
            mRtcEngine.adjustPlaybackSignalVolume(400);  //调整播放设备的音量
        }
        // Runs for every click that got past the checks above, so picking a volume also closes the
        // sheet.
        if (hideFragmentCallback != null) {
            hideFragmentCallback.hideFragment();
        }
    }


}
