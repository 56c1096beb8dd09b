// Stand-in for the Weex bridge callback of the uni-app host: hands a result back to the page.
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);
}
