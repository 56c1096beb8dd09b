package com.ELVILIA.aigxPractice.record;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

class Utils {

    interface Callback {
        void onResult(MediaCodecInfo[] infos);
    }

    /**
     * Lists the device's encoders for mimeType on a thread of its own and delivers them on the
     * caller's looper (the main looper when the caller has none).
     */
    static void findEncodersByTypeAsync(String mimeType, Callback callback) {
        Looper looper = Looper.myLooper();
        Handler handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        new Thread(() -> {
            MediaCodecInfo[] infos = findEncodersByType(mimeType);
            handler.post(() -> callback.onResult(infos));
        }, "EncoderFinder").start();
    }

    static MediaCodecInfo[] findEncodersByType(String mimeType) {
        List<MediaCodecInfo> infos = new ArrayList<>();
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (!info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase(mimeType)) {
                    infos.add(info);
                    break;
                }
            }
        }
        return infos.toArray(new MediaCodecInfo[0]);
    }

    /**
     * The CodecProfileLevel named by a constant of MediaCodecInfo.CodecProfileLevel, such as
     * "AACObjectMain" (a profile) or "AVCLevel31" (a level); null for any other name.
     */
    static MediaCodecInfo.CodecProfileLevel toProfileLevel(String name) {
        try {
            Field field = MediaCodecInfo.CodecProfileLevel.class.getField(name);
            if (field.getType() != int.class || !Modifier.isStatic(field.getModifiers())) {
                return null;
            }
            MediaCodecInfo.CodecProfileLevel profileLevel = new MediaCodecInfo.CodecProfileLevel();
            if (name.contains("Level")) {
                profileLevel.level = field.getInt(null);
            } else {
                profileLevel.profile = field.getInt(null);
            }
            return profileLevel;
        } catch (NoSuchFieldException | IllegalAccessException e) {
            return null;
        }
    }
}
