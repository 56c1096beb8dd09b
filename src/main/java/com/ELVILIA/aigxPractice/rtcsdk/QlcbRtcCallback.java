/*
 * Callback through which Rtc.hiddenView passes a text message.
 */
package com.ELVILIA.aigxPractice.rtcsdk;

public interface QlcbRtcCallback {

    void RtcCallback(String message);
}
