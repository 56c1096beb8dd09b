/*
 * Captures mono 16-bit microphone audio on a background thread, one hop at a time. Each block can
 * be appended to a WAV file and fed to an MP3 encoder, and native pitch, onset and volume
 * detection can run on it, with results sent as JSON through callbacks on the engine object given
 * to StartMicroPhone. The same detection can also run offline over a WAV file, or an MP3 first
 * converted to WAV, and write one JSON document to a result file. WAV and MP3 recording each use a
 * state value: 0 idle, 1 recording, -1 paused, 2 closing. Public methods change the state, and the
 * synchronized writers act on it at the next buffer. StartMicroPhone must run first, since it sets
 * the rates and sizes, initialises the native detector and encoder, and stores the callback
 * target.
 */
package com.example.aigxsoundengine;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.ELVILIA.aigxPractice.rtcsdk.JsonMapHelper;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A single shared instance, reached through getInstance; the private constructor keeps other code
 * from creating more.
 */
public class SoundEngine {
    private static final String TAG = "SoundEngine";

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static SoundEngine mSingleton = null;
    /**
     * Loop condition of the capture thread; it is volatile so the clear in CloseMicroPhone is seen
     * by findNote.
     */
    private volatile boolean isRecording = false;
    private AudioRecord audioRecord = null;
    private int sampleRate;
    private int nChannel;
    private int buffersize;
    /**
     * Samples per analysis block; with 16-bit PCM each block is hopsize*2 bytes, in both live
     * capture and file analysis.
     */
    private int hopsize;
    /**
     * Recording state for the MP3 file: 0 idle, 1 recording, -1 paused, 2 waiting for writeToMp3
     * to close the writer.
     */
    private volatile int mp3RecordSate;
    private volatile int wavRecordSate;
    private String WavFile;
    private String Mp3File;
    private BufferedRandomAccessFile mp3Writer;
    private BufferedRandomAccessFile wavWriter;
    private int byteRate;
    /**
     * Count of PCM bytes written after the 44-byte WAV header; it sets the write offset, the
     * header size fields, getAudioFileLength and the trim length in ClipAudioFile.
     */
    private long wavFileDatalen;
    /**
     * Callback target, set only by StartMicroPhone; every result and error report goes through it.
     */
    private aigxSounEngine myEngine;
    /**
     * If any of the three detector flags is true, findNote runs detection on each block.
     */
    private volatile boolean isPitchDetectorActive;
    private volatile boolean isVolumeDetectorActive;
    private volatile boolean isonsetsDetectorActive;

    public long ptr = 0L;
    public long onset0 = 10L;
    public long onset1 = 11L;
    public long onset2 = 12L;
    public long onset3 = 13L;
    public long onset4 = 14L;
    public long onset5 = 15L;
    public long onset6 = 16L;
    public long input = 99L;
    public long pitch0 = 20L;
    public long pitch1 = 21L;
    public long pitch2 = 22L;
    public long pitch3 = 23L;
    public long pitch4 = 24L;
    public long pitch5 = 25L;
    public long pitch6 = 26L;


    static {
        System.loadLibrary("aubio");
        System.loadLibrary("native-lib");
    }

    /**
     * Double-checked creation: the lock is taken only while the instance is still null, and the
     * second check inside it stops two threads from both creating one.
     */
    public static SoundEngine getInstance() {
        if(mSingleton==null){
            synchronized (SoundEngine.class) {
                if (mSingleton == null) {
                    mSingleton = new SoundEngine();
                }
            }
        }
        return mSingleton;
    }

    private SoundEngine(){

    }

    /**
     * JSON strings of live detection results, oldest first, capped by addDetector and read by
     * GetHistoryDetector under the same instance lock.
     */
    ArrayList historyArry =new ArrayList();
    /**
     * Runs detection on a stored WAV file block by block, using the pitch and onset settings and
     * the hopsize and sampleRate in effect now. It then appends the collected results to
     * jsonFileNmae and reports success or failure through the file-analysis callback.
     */
    public void test(String sndFileName ,String jsonFileNmae){
        File f = new File(sndFileName);
        if (f.isFile()) {
            try {
                FileInputStream fis = new FileInputStream(f);
                ArrayList testArry =new ArrayList();
                byte[] buf=new byte[hopsize*2];
                // Skips a plain 44-byte WAV header, so samples must start right after it.
                fis.skip(44);
                int i=0;
                while (fis.read(buf) != -1) {
                    HashMap hashMap= TestBuffer(buf);
                    // Time in seconds of the block start; i is cast to float first so the division
                    // is not integer. For example, block 3 with hop 512 at 16000 Hz gives
                    // 3*512/16000 = 0.096 s.
                    hashMap.put("timeStr",(float)i*hopsize/sampleRate);
                    testArry.add(hashMap);
                    i++;
                }
                fis.close();
                // The result holds the per-block list, its size, and the channel count and sample
                // rate from StartMicroPhone.
                HashMap m =new HashMap();
                m.put("log",testArry);
                m.put("pointCount",testArry.size());
                m.put("channelCount",nChannel);
                m.put("sampleRate",sampleRate);
                String jsonString = JSONObject.toJSONString(m);
                // Appends rather than overwrites, so running twice with the same result path
                // leaves two JSON lines in the file.
                writeTxtToFile(jsonString,jsonFileNmae);



                // On success the callback value is the result file path, with a time in
                // milliseconds.
                HashMap mData=new HashMap();
                mData.put("timeStr",System.currentTimeMillis());
                mData.put("value",jsonFileNmae);
                mData.put("result","success");
                // Each run fills its own testArry, so results from one file stay out of any other;
                // it is cleared once written.
                testArry.clear();
                myEngine.AigxDataFileAnalysisCallback(JSONObject.toJSONString(mData));
            }catch (IOException e){
                e.printStackTrace();

                // Failure reports use HashMap.toString, so they arrive as {key=value, ...} text
                // rather than JSON, unlike the success report.
                HashMap m =new HashMap();
                m.put("result","fail");
                m.put("timeStr",System.currentTimeMillis());
                m.put("value","文件读取错误");
                myEngine.AigxDataFileAnalysisCallback(m.toString());
            }

        } else {
            System.out.println("文件不存在！");

            HashMap m =new HashMap();
            m.put("result","fail");
            m.put("timeStr",System.currentTimeMillis());
            m.put("value","文件不存在");
            myEngine.AigxDataFileAnalysisCallback(m.toString());
        }
    }


    /**
     * Appends the text plus CRLF to the file at path, creating parent folders and the file if
     * needed. Any exception is logged and gives false.
     */
    private static boolean writeTxtToFile(String strcontent, String path) {
        // 每次写入时，都换行写
        String strContent = strcontent + "\r\n";
        try {
            File file = new File(path);
            if (!file.exists()) {
                File dir = file.getParentFile();
                dir.mkdirs();
                file.createNewFile();
            }
            // Mode "rwd" makes each write to the file content go synchronously to storage.
            RandomAccessFile raf = new RandomAccessFile(file, "rwd");
            // Seeking to the current length makes the write an append.
            raf.seek(file.length());
            raf.write(strContent.getBytes());
            raf.close();
            return true;
        } catch (Exception e) {
            Log.e("TestFile", "Error on write File:" + e);
            return false;
        }
    }
    /**
     * Keeps the history bounded: when an add makes 1001 entries, the three oldest are removed,
     * leaving 998.
     */
    private synchronized void addDetector(HashMap hashmap){
        historyArry.add(JSONObject.toJSONString(hashmap));
        if (historyArry.size()>1000){
            historyArry.remove(0);
            historyArry.remove(0);
            historyArry.remove(0);
        }
    }

    /**
     * In state 1 it writes the block right after the data written so far and updates the header.
     * In state -1 it writes nothing and the length is kept, so resuming continues the same data. A
     * null buffer is only passed when the state is not 1.
     */
    private synchronized void writeToWav(byte[] buffer){
        if(wavRecordSate==1) {
            try {
                Log.d(TAG, "开始写入buffer: "+System.currentTimeMillis());
                // The seek is needed because the header rewrite leaves the file pointer at offset
                // 44, not at the end of the data.
                wavWriter.seek(wavFileDatalen+44);
                wavWriter.write(buffer,0,buffer.length);
                wavFileDatalen += buffer.length;
                // The header is rewritten after every buffer so the file's size fields match the
                // data on disk at any moment. The capture is mono whatever nChannel says.
                WavFileHeader(wavWriter, sampleRate,1, 16);
                Log.d(TAG, "完成写入buffer: "+System.currentTimeMillis());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // State 2 is set by EndSoundEngineToWAV (the capture thread closes the writer at its next
        // buffer) or CloseMicroPhone; this method is synchronized, so closing never overlaps a write.
        if(wavRecordSate==2){
            try {
                wavWriter.close();
                wavRecordSate=0;
                wavFileDatalen = 0;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * In state 1 it converts the block to 16-bit samples and encodes it; only positive byte counts
     * from the encoder are written to the MP3 file.
     */
    private synchronized void writeToMp3(byte[] buffer){
        if(mp3RecordSate==1) {
            short[] bufferRead = new short[hopsize];
            int readCount = 0;
            bufferRead = MyTool.byteArray2ShortArray(buffer);
            readCount = hopsize;
            // Output space for the encoder is twice the sample count in bytes.
            byte[] bufferRead2 = new byte[readCount*2];
            readCount = SimpleLame.encode(bufferRead, bufferRead, hopsize, bufferRead2);
            if (readCount > 0) {
                try {
                    mp3Writer.write(bufferRead2, 0, readCount);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Like the WAV path, the MP3 writer is closed once state 2 is seen.
        if(mp3RecordSate==2){
            try {
                mp3Writer.close();
                mp3RecordSate=0;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Converts the PCM bytes to float samples and calls the native detector with the current pitch
     * and onset selections. It removes any ",}" in the returned text so a trailing comma does not
     * stop the parse into a map.
     */
    private HashMap TestBuffer(byte[] buffer){
        float[] bufferRead = MyTool.byteArrayToFloatArray(buffer);
        String ret = soundDetector(pitchArry,onsetArry,bufferRead);
        ret = ret.replace(",}","}");
        HashMap hashMap = JsonMapHelper.parseJSONString(ret);
        return hashMap;
    }

    public void GetMicphonePermission(){
    }


    /**
     * The options hold sampleRate, nChannel, buffersize and hopsize as number strings; a missing
     * or non-numeric key throws. The callback target is replaced even when capture is already
     * running, but the other settings then stay unchanged.
     */
    public void StartMicroPhone(aigxSounEngine e, String options){
        myEngine = e;
        Log.d(TAG, "StartMicroPhone: "+options);
        if(!isRecording) {
            JSONObject object = JSONObject.parseObject(options);
            sampleRate = Integer.parseInt(object.getString("sampleRate"));
            nChannel = Integer.parseInt(object.getString("nChannel"));
            buffersize = Integer.parseInt(object.getString("buffersize"));
            hopsize = Integer.parseInt(object.getString("hopsize"));
            initDetector(sampleRate,buffersize,hopsize);
            SimpleLame.createLame(sampleRate, nChannel, sampleRate, 32, 7);
            int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, nChannel, AudioFormat.ENCODING_PCM_16BIT);
            Log.d(TAG, "StartMicroPhone555: "+minBufferSize);
            // The recorder always captures mono 16-bit PCM at sampleRate, with the minimum buffer
            // size the platform reports.
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,minBufferSize);
            
            audioRecord.startRecording();
            Log.d(TAG, "startRecording:"+System.currentTimeMillis());
            audioThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    findNote();
                }
            }, "Tuner Thread"); 
            // Set before the thread starts, so the first loop check in findNote sees true.
            isRecording = true;
            audioThread.start();    
        }
    }

    /**
     * Holds the last worker started; the file analysis methods reuse this field for their own
     * threads.
     */
    Thread  audioThread;

    /**
     * Each pass blocks on one hop of audio, so the read paces the loop. The block is handed to the
     * WAV and MP3 writers and, when a detector is on, to detection. The result is timestamped,
     * stored in the history and sent wrapped as {"value": {...}}.
     */
    private  void findNote()
    {
        while (isRecording)
        {
            Log.d(TAG, "findNote: "+System.currentTimeMillis());
            // A new buffer each pass, since the detection result and callbacks never hold on to
            // the previous one.
            final byte[] buffer = new byte[hopsize*2];
            int readCount = audioRecord.read(buffer, 0, buffer.length);
            Log.d(TAG, "findNote: "+readCount);
            Log.d(TAG, "findNoteEnd: "+System.currentTimeMillis());
            // A short read or an error code (at stop, or a failed device) leaves no whole hop.
            if (readCount < buffer.length) continue;
            writeToWav(buffer);
            writeToMp3(buffer);
            // With every detector off, recording still goes on but the native work is skipped.
            if(!isonsetsDetectorActive&&!isVolumeDetectorActive&&!isPitchDetectorActive){
                continue;
            }
            HashMap hashMap= TestBuffer(buffer);
            // Wall-clock milliseconds replace any timeStr from the detector; GetHistoryDetector
            // filters on this value.
            hashMap.put("timeStr",System.currentTimeMillis());
            HashMap hashMap2=new HashMap();
            hashMap2.put("value",hashMap);
            addDetector(hashMap);


            String ret = JSONObject.toJSONString(hashMap2);
            myEngine.AigxRealTimeDateCallback(ret);
        }
    }


    /**
     * The recorder is stopped before the loop flag is cleared. Each file recording that was active
     * or paused ends, and a success callback is sent for it.
     */
    public void CloseMicroPhone(){
        audioRecord.stop();
        isRecording=false;
        if (mp3RecordSate==1||mp3RecordSate==-1){
            mp3RecordSate = 2;
            HashMap hashMap= new HashMap();
            hashMap.put("result","success");
            hashMap.put("timeStr",System.currentTimeMillis());
            myEngine.AigxAudioFileCallback(hashMap.toString());
        }
        if (wavRecordSate==1||wavRecordSate==-1){
            wavRecordSate = 2;
            HashMap hashMap= new HashMap();
            hashMap.put("result","success");
            hashMap.put("timeStr",System.currentTimeMillis());
            myEngine.AigxAudioFileCallback(hashMap.toString());
        }
        // Recordings in state 2 are closed now, as the capture thread may read no further buffer;
        // the buffer is not used in that state.
        writeToWav(null);
        writeToMp3(null);
    }

    /**
     * Only starts from idle. It creates parent folders and the file if absent, opens the writer
     * and sets state 1; on failure the state stays 0 and a failure callback is sent.
     */
    public void StartSoundEngineToMp3(String path){
        //开始音频录制
        if (mp3RecordSate!=0) return;
        Mp3File = path;
        try {
            File file = new File(Mp3File);
            if(!file .exists()  && !file .isDirectory())
            {
                File dir = file.getParentFile();
                dir.mkdirs();
                file.createNewFile();
            }
            mp3Writer = new BufferedRandomAccessFile(Mp3File, "rw");
            mp3RecordSate = 1;
        }catch (Exception e){
            HashMap hashMap= new HashMap();
            hashMap.put("result","fail");
            hashMap.put("timeStr",System.currentTimeMillis());
            hashMap.put("value","文件创建失败");
            myEngine.AigxAudioFileCallback(hashMap.toString());
        }
    }

    /**
     * Only a running recording can pause; in any other state the call does nothing.
     */
    public void PauseSoundEngineToMp3(){
        //暂停音频录制
        if (mp3RecordSate!=1) return;
        mp3RecordSate = -1;
    }

    public void ResumeSoundEngineToMp3(){
        //恢复音频录制
        if (mp3RecordSate!=-1) return;
        mp3RecordSate = 1;
    }

    /**
     * From recording, the state becomes 2 and the capture thread closes the writer at its next
     * buffer. From paused, the writer is closed here and the state returns to 0. Each case sends a
     * success callback, and state 2 cannot fall into the second branch.
     */
    public void EndSoundEngineToMp3(){
        //结束音频录制
        if (mp3RecordSate==1) {//正常录音状态停止录音
            mp3RecordSate = 2;
            HashMap hashMap= new HashMap();
            hashMap.put("result","success");
            hashMap.put("timeStr",System.currentTimeMillis());
            myEngine.AigxAudioFileCallback(hashMap.toString());
        }
        if (mp3RecordSate==-1) {//暂停状态下停止音频录音
            try {
                mp3Writer.close();
                mp3RecordSate = 0;
            } catch (IOException e) {
                e.printStackTrace();
            }
            HashMap hashMap= new HashMap();
            hashMap.put("result","success");
            hashMap.put("timeStr",System.currentTimeMillis());
            myEngine.AigxAudioFileCallback(hashMap.toString());
        }
    }

    /**
     * Like StartSoundEngineToMp3, but the header is only written once the first buffer arrives in
     * writeToWav.
     */
    public void StartSoundEngineToWAV(String path){
        //开始音频录制
        Log.d(TAG, "StartSoundEngineToWAV: "+System.currentTimeMillis());
        if (wavRecordSate==0) {
            WavFile = path;
            try {
                File file = new File(WavFile);
                if (!file.exists() && !file.isDirectory()) {
                    File dir = file.getParentFile();
                    dir.mkdirs();
                    file.createNewFile();
                    Log.d(TAG, "StartSoundEngineToWAV 文件创建成功: "+System.currentTimeMillis());
                }
                wavWriter = new BufferedRandomAccessFile(WavFile, "rw");
                wavRecordSate = 1;
            } catch (Exception e) {
                HashMap hashMap = new HashMap();
                hashMap.put("result", "fail");
                hashMap.put("timeStr", System.currentTimeMillis());
                hashMap.put("value", "文件创建失败");
                myEngine.AigxAudioFileCallback(hashMap.toString());
            }
        }
    }

    public void PauseSoundEngineToWAV(){
        //暂停音频录制
        if (wavRecordSate==1) {
            wavRecordSate = -1;
        }
    }

    public void ResumeSoundEngineToWAV(){
        //恢复音频录制
        if (wavRecordSate==-1) {
            wavRecordSate = 1;
        }
    }

    public void EndSoundEngineToWAV(){
        //结束音频录制
        if (wavRecordSate==1) {//正常录音状态停止录音
            // Closing and the reset of wavFileDatalen are left to writeToWav, so success is
            // reported before the file is closed.
            wavRecordSate = 2;
            HashMap hashMap= new HashMap();
            hashMap.put("result","success");
            hashMap.put("timeStr",System.currentTimeMillis());
            myEngine.AigxAudioFileCallback(hashMap.toString());
        }else if (wavRecordSate==-1) {//暂停状态下停止音频录音
            // Leaving the paused state closes the file, resets to idle and reports success.
            try {
                wavWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            wavRecordSate = 0;
            wavFileDatalen = 0;
            HashMap hashMap= new HashMap();
            hashMap.put("result","success");
            hashMap.put("timeStr",System.currentTimeMillis());
            myEngine.AigxAudioFileCallback(hashMap.toString());
        }
    }



    /**
     * Seven integer selections for pitch methods and seven for onset methods, passed to the native
     * detector on every block; the Stop methods set them all back to 0.
     */
    int [] pitchArry = new int[7];
    int [] onsetArry = new int[7];

    /**
     * Array positions are the detector order passed to the native code.
     */
    public  void StartPictchDetector(String options){
        // A missing key makes Integer.parseInt throw on null, leaving earlier entries changed and
        // the active flag as it was.
        JSONObject object = JSONObject.parseObject(options);
        pitchArry[0]= Integer.parseInt(object.getString("yin"));
        pitchArry[1]= Integer.parseInt(object.getString("yinfast"));
        pitchArry[2]= Integer.parseInt(object.getString("yinfft"));
        pitchArry[3]= Integer.parseInt(object.getString("schmitt"));
        pitchArry[4]= Integer.parseInt(object.getString("fcomb"));
        pitchArry[5]= Integer.parseInt(object.getString("specacf"));
        pitchArry[6]= Integer.parseInt(object.getString("mcomb"));
        isPitchDetectorActive=true;
    }
    public  void StopPictchDetector(){
        pitchArry[0]= 0;
        pitchArry[1]= 0;
        pitchArry[2]= 0;
        pitchArry[3]= 0;
        pitchArry[4]= 0;
        pitchArry[5]= 0;
        pitchArry[6]= 0;
        isPitchDetectorActive=false;
    }
    public  void StartVolumeDetector(){
        isVolumeDetectorActive=true;
    }
    public  void StopVolumeDetector(){
        isVolumeDetectorActive=false;
    }
    public  void StartOnsetDetector(String options){
        // Same parsing rules as StartPictchDetector: each key must hold an integer string.
        JSONObject object = JSONObject.parseObject(options);
        onsetArry[0]= Integer.parseInt(object.getString("default"));
        onsetArry[1]= Integer.parseInt(object.getString("complex"));
        onsetArry[2]= Integer.parseInt(object.getString("phase"));
        onsetArry[3]= Integer.parseInt(object.getString("wphase"));
        onsetArry[4]= Integer.parseInt(object.getString("mkl"));
        onsetArry[5]= Integer.parseInt(object.getString("kl"));
        onsetArry[6]= Integer.parseInt(object.getString("old_default"));
        isonsetsDetectorActive=true;
    }
    public  void StopOnsetDetector(){
        onsetArry[0]= 0;
        onsetArry[1]= 0;
        onsetArry[2]= 0;
        onsetArry[3]= 0;
        onsetArry[4]= 0;
        onsetArry[5]= 0;
        onsetArry[6]= 0;
        isonsetsDetectorActive=false;
    }
    /**
     * Returns the stored entries whose time is at or after timeStr.
     */
    public synchronized String GetHistoryDetector(String timeStr){
        ArrayList arrayList=new ArrayList();
        for(int i=0;i<historyArry.size();i++){
            // Each stored string is parsed again on every call; the filter compares millisecond
            // times as doubles.
            HashMap hashMap= JsonMapHelper.parseJSONString(historyArry.get(i).toString());
            Double time = Double.parseDouble(hashMap.get("timeStr").toString());
            // A non-numeric timeStr throws NumberFormatException here if the history is not empty.
            Double timeParm= Double.parseDouble(timeStr);

            if (time>=timeParm){
                arrayList.add(hashMap);
            }
        }
        HashMap hashMap=new HashMap();
        hashMap.put("timeStr",System.currentTimeMillis());
        hashMap.put("value",arrayList);
        // The reply is HashMap.toString text, not JSON.
        return  hashMap.toString();
    }

    /**
     * The WAV name replaces every "mp3" in the path, folders included; /a/song.mp3 becomes
     * /a/song.wav. Conversion runs on the calling thread and the analysis on a new thread; failed
     * conversion sends a failure callback.
     */
    public  void  DetectorMp3File(String options){
        JSONObject jso= JSONObject.parseObject(options);
        String audioFilename =jso.getString("audioFilename");
        final String logfilename =jso.getString("resultFilename");
        String wavName = audioFilename.replace("mp3","wav");
        if (SimpleLame.nmp3ToWav(audioFilename,wavName)){
            final String sandStr=wavName;
            audioThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    test(sandStr,logfilename);
                }
            }, "TunerThread");
            audioThread.start();
        }else{
            HashMap hashMap=new HashMap();
            hashMap.put("result","fail");
            hashMap.put("timeStr",System.currentTimeMillis());
            hashMap.put("value","mp3转wav错误");
            myEngine.AigxDataFileAnalysisCallback(hashMap.toString());
        }


    }
    /**
     * No checks here; test reports a missing or unreadable file through the callback.
     */
    public  void  DetectorWavFile(String options){
        JSONObject jso= JSONObject.parseObject(options);
        final String sandStr =jso.getString("audioFilename");
        final String logfilename =jso.getString("resultFilename");
        audioThread = new Thread(new Runnable() {
            @Override
            public void run() {
                test(sandStr,logfilename);
            }
        }, "TunerThread");
        audioThread.start();
    }


    /**
     * Builds a 44-byte little-endian PCM WAV header with its size fields taken from wavFileDatalen
     * and writes it at offset 0, leaving the pointer at 44. At 16000 Hz mono 16-bit, the byte rate
     * at bytes 28 to 31 is 16000*16*1/8 = 32000. Returns false on an I/O error.
     */
    public boolean WavFileHeader(BufferedRandomAccessFile file, int sampleRate, int channels, int bitsPerSample) {
        byte[] header = new byte[44];
        //RIFF/WAVE header
        header[0] = 'R';
        header[1] = 'I';
        header[2] = 'F';
        header[3] = 'F';
        // The RIFF size field is the file size less its first 8 bytes: the data length plus 36,
        // taken from wavFileDatalen rather than from a parameter.
        header[4] = (byte) ((wavFileDatalen + 36) & 0xff);
        header[5] = (byte) (((wavFileDatalen + 36) >> 8) & 0xff);
        header[6] = (byte) (((wavFileDatalen + 36) >> 16) & 0xff);
        header[7] = (byte) (((wavFileDatalen + 36) >> 24) & 0xff);
        header[8] = 'W';
        header[9] = 'A';
        header[10] = 'V';
        header[11] = 'E';
        //'fmt' chunk
        header[12] = 'f';
        header[13] = 'm';
        header[14] = 't';
        header[15] = ' ';
        //4 bytes: size of 'fmt' chunk
        header[16] = 16;
        header[17] = 0;
        header[18] = 0;
        header[19] = 0;
        //format = 1
        header[20] = 1;
        header[21] = 0;
        header[22] = (byte) channels;
        header[23] = 0;
        header[24] = (byte) (sampleRate & 0xff);
        header[25] = (byte) ((sampleRate >> 8) & 0xff);
        header[26] = (byte) ((sampleRate >> 16) & 0xff);
        header[27] = (byte) ((sampleRate >> 24) & 0xff);
        header[28] = (byte) ((sampleRate * bitsPerSample * channels / 8) & 0xff);
        header[29] = (byte) (((sampleRate * bitsPerSample * channels / 8) >> 8) & 0xff);
        header[30] = (byte) (((sampleRate * bitsPerSample * channels / 8) >> 16) & 0xff);
        header[31] = (byte) (((sampleRate * bitsPerSample * channels / 8) >> 24) & 0xff);
        // Block align and the bits field at byte 34 assume 16-bit samples whatever bitsPerSample
        // is; every shown call passes 16.
        header[32] = (byte) (channels * 16 / 8);
        header[33] = 0;
        header[34] = 16;
        header[35] = 0;
        //'data' chunk
        header[36] = 'd';
        header[37] = 'a';
        header[38] = 't';
        header[39] = 'a';
        // Data chunk size is the PCM byte count itself.
        header[40] = (byte) (wavFileDatalen & 0xff);
        header[41] = (byte) ((wavFileDatalen >> 8) & 0xff);
        header[42] = (byte) ((wavFileDatalen >> 16) & 0xff);
        header[43] = (byte) ((wavFileDatalen >> 24) & 0xff);
        try {
            file.seek(0);
            file.write(header);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Works out length from the bytes written: frameCount = bytes/hopsize/2 in integer steps,
     * tDuration = bytes/sampleRate/2 seconds. For 64000 bytes, hop 512 and 16000 Hz: 64000/512 =
     * 125, 125/2 = 62 frames, and 64000/16000/2 = 2.0 s.
     */
    public String getAudioFileLength(){
        HashMap hashMap=new HashMap();
        // The zero check avoids dividing by zero before StartMicroPhone has set the sizes.
        if (hopsize>0&sampleRate>0) {
            hashMap.put("frameCount",wavFileDatalen/hopsize/2);
            double tDuration = (float)wavFileDatalen/ sampleRate;
            tDuration =tDuration/2;
            hashMap.put("tDuration",tDuration);
            return JSONObject.toJSONString(hashMap);
        }else {
            hashMap.put("frameCount",0);
            hashMap.put("tDuration",0);
            return JSONObject.toJSONString(hashMap);
        }
    }
    /**
     * Trimming only runs while the WAV recording is paused, so the capture thread is not writing
     * meanwhile. The target length is whole samples, (seconds * sampleRate) * 2 bytes, e.g. 1.5 s at
     * 16000 Hz gives 48000 bytes.
     */
    public boolean ClipAudioFile(String seconds){
        float timeDot= Float.parseFloat(seconds);
        long lenBytes = (long) (timeDot*sampleRate)*2;
        if ( wavRecordSate==-1) {
            if (wavFileDatalen>lenBytes){
                // It only shortens; a target at or past the current length leaves the file as it
                // is.
                wavFileDatalen=lenBytes;
                WavFileHeader(wavWriter, sampleRate,1, 16);
                long indexByte = wavFileDatalen ;
                // Data is copied in whole 2048-byte blocks, bigCount = 48000 / 2048 = 23 for the
                // example above, then the rest (896 bytes).
                long bigCount = (indexByte/(1024*2));
                int rest = (int) (indexByte%(1024*2));
                // The temporary copy sits beside the file, e.g. rec.wav gives recnew.wav.
                String newWavFile =WavFile.replace(".wav","new.wav");

                try {
                    // Each header write leaves the pointer at 44, so the reads from wavWriter and
                    // the writes to the copy start at the first data byte.
                    BufferedRandomAccessFile newWavWriter=new BufferedRandomAccessFile(newWavFile, "rw");
                    WavFileHeader(newWavWriter,sampleRate,1, 16);
                    byte[] Buffer=new byte[1024*2];
                    for(int i=0;i<bigCount;i++){
                        wavWriter.read(Buffer);
                        newWavWriter.write(Buffer);
                    }
                    wavWriter.read(Buffer,0,rest);
                    newWavWriter.write(Buffer,0,rest);

                    // The original is deleted and recreated, then the kept data is copied back
                    // from the temporary file after a new header.
                    wavWriter.close();
                    File file = new File(WavFile);
                    file.delete();
                    wavWriter=new BufferedRandomAccessFile(WavFile, "rw");
                    WavFileHeader(wavWriter, sampleRate,1, 16);
                    // Rewriting this header moves the pointer of the copy back to 44, so the reads
                    // that follow begin at its data.
                    WavFileHeader(newWavWriter,sampleRate,1, 16);
                    for(int i=0;i<bigCount;i++){
                        newWavWriter.read(Buffer);
                        wavWriter.write(Buffer);
                    }
                    newWavWriter.read(Buffer,0,rest);
                    wavWriter.write(Buffer,0,rest);
                    // wavWriter stays open with state -1, so resuming appends at 44 plus the new
                    // length.
                    newWavWriter.close();
                    File file_2 = new File(newWavFile);
                    file_2.delete();

                }catch (Exception e) {
                }
            }
        }

        // Returns true in every case: when not paused, when no trim is needed, and when copying
        // throws.
        return true;
    }


    /**
     * Called by StartMicroPhone with the sample rate, buffer size and hop size before any
     * detection.
     */
    private native  void initDetector(int sampleRate,int bufSize,int hopSize);
    /**
     * Returns JSON-like text for one block, which TestBuffer cleans and parses.
     */
    private native  String soundDetector(int[] pitchArry,int[] onsetArry,float [] sndData);
    private native  void cleanDetector();


}
