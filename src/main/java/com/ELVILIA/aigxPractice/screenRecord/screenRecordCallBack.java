/*
 * Receives the recording file path that screenRecord passes on through recBack.
 */
package com.ELVILIA.aigxPractice.screenRecord;

public interface screenRecordCallBack{
    void RecordScreenCallback(String filePath);
}
