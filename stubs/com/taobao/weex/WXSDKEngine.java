// Stand-in for the Weex engine of the uni-app host: only the module base class the plug-in extends;
// the host sets mWXSDKInstance to the page the module serves.
package com.taobao.weex;

public class WXSDKEngine {
    public abstract static class DestroyableModule {
        public WXSDKInstance mWXSDKInstance;
    }
}
