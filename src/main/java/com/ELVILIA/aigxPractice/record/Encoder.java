package com.ELVILIA.aigxPractice.record;

import java.io.IOException;

interface Encoder {
    /**
     * 设置编码器回调
     *
     * @param callback 回调
     */
    void setCallback(Callback callback);

    /**
     * 准备
     *
     * @throws IOException I/O异常
     */
    void prepare() throws IOException;

    /**
     * 停止
     */
    void stop();

    /**
     * 释放
     */
    void release();

    /**
     * onError passes the failing encoder, so one callback can serve several encoders.
     */
    interface Callback {
        void onError(Encoder encoder, Exception exception);
    }
}
