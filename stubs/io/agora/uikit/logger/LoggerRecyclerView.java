// Stand-in for the log list view of Agora's sample UI (not served): a plain RecyclerView.
package io.agora.uikit.logger;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class LoggerRecyclerView extends RecyclerView {

    public LoggerRecyclerView(Context context) {
        super(context);
    }

    public LoggerRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoggerRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
