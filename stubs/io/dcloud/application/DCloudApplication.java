// Stand-in for the uni-app (DCloud) host's Application class: a plain Application here.
package io.dcloud.application;

import android.app.Application;

public class DCloudApplication extends Application {
}
