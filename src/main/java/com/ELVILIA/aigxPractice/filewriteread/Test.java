/*
 * Appends text to one open file and reads whole files back as JSON text. openFile sets the shared
 * fields f and fos, creating the file if needed and opening it for appending. writeText then
 * writes through fos and closeFile closes it, so openFile must come first. readAsText works on its
 * own path, and show only logs its options.
 */
package com.ELVILIA.aigxPractice.filewriteread;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

public class Test{
    private static final String TAG = "rtc";
    public File f;
    public FileOutputStream fos;
    public void show(JSONObject options){
        Log.d(TAG, "showshowshow: options"+options);
    }
    // Appends the text to the file opened by openFile; the path argument is not used.
    public boolean writeText(String path, String text){
        // No stream when openFile was not called or could not open the file.
        if (text == null || fos == null) {
            Log.d("MVP_D", "log");
            return false;
        }

        // getBytes uses the platform default charset.
        byte[] data = text.getBytes();
        try {
            if (!f.exists()) {
                f.createNewFile();
            }
            fos.write(data);
            fos.flush();
            return true;
        } catch (IOException e) {
            // I/O failures surface as an unchecked exception, not as a false return.
            throw new RuntimeException(e);
        }
    }
    public String readAsText(String path){
        File file = new File(path);
        if (!file.exists()) {
            // A missing file returns this fixed failure string, with no strText entry.
            return "{'success':'false'}";
        }
        FileReader fileReader = null;
        String strText = null;
        JSONObject json = new JSONObject();
        try {
            Log.d("文本数据", "执行到了");
            fileReader = new FileReader(path);
            BufferedReader bufferedReader = new BufferedReader(fileReader);

            StringBuffer stringBuffer = new StringBuffer();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // readLine drops line endings, so lines are joined with no separator: a file
                // holding a, newline, b yields ab.
                stringBuffer.append(line);
            }
            strText = stringBuffer.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fileReader != null) {
                    fileReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // An I/O error leaves strText null and reports failure.
        json.put("success", strText != null);
        json.put("strText", strText);
        return json.toJSONString();
    }
    public void openFile(String path){
        f = new File(path);
        try {
            if (!f.exists()) {
                f.createNewFile();
            }
            // The true flag opens in append mode, so earlier contents stay and each write goes at
            // the end.
            fos = new FileOutputStream(f, true);
        } catch (IOException e) {
            e.printStackTrace();
            // Cleared so writeText reports false instead of writing.
            fos = null;
        }
    }
    public void closeFile(){
        try {
            fos.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
