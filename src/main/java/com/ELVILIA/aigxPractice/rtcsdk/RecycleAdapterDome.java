/*
 * RecyclerView adapter that shows one white text row per string in the list. Rows are built in
 * code, not inflated from a layout. The list is held as given and not copied, so it must not
 * change without the adapter being notified.
 */
package com.ELVILIA.aigxPractice.rtcsdk;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Shows the visitors' nicknames, one plain text row each.
 */
public class RecycleAdapterDome extends RecyclerView.Adapter<RecycleAdapterDome.NameHolder> {
    private final Context context;
    private final List<String> names;

    public RecycleAdapterDome(Context context, List<String> names) {
        this.context = context;
        this.names = names;
    }

    @NonNull
    @Override
    public NameHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView row = new TextView(context);
        // RecyclerView.LayoutParams is needed because the row's parent is the RecyclerView: full
        // width, and as tall as the text.
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        row.setTextColor(Color.WHITE);
        // setPadding takes pixels, so this spacing does not scale with screen density, unlike the
        // 12dp text size.
        row.setPadding(16, 8, 16, 8);
        return new NameHolder(row);
    }

    /**
     * The cast to TextView holds because onCreateViewHolder only ever makes TextView rows.
     */
    @Override
    public void onBindViewHolder(@NonNull NameHolder holder, int position) {
        ((TextView) holder.itemView).setText(names.get(position));
    }

    @Override
    public int getItemCount() {
        // The count is read from the list on each call, so it follows the list's current size.
        return names.size();
    }

    static class NameHolder extends RecyclerView.ViewHolder {
        NameHolder(TextView row) {
            super(row);
        }
    }
}
