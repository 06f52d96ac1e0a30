/*
 * Feeds a RecyclerView with excerpt rows inflated from item_excerpt. setData copies the caller's
 * excerpts into the adapter's own list. Binding reuses CommentRecyclerViewAdapter.bindRow for the
 * avatar, name, time and text, then shows or hides the note. The caller must ask the RecyclerView
 * to redraw after setData.
 */
package com.norsalix.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norsalix.android.R;
import com.norsalix.android.model.bean.ExcerptWithUser;

import java.util.ArrayList;
import java.util.List;
/**
 * A book's excerpts: the author's avatar and name, the time, the text and the note, if any. The
 * adapter owns its list and never notifies the view itself.
 */
public class ExcerptRecyclerViewAdapter extends RecyclerView.Adapter<ExcerptRecyclerViewAdapter.ViewHolder> {

    Context context;
    List<ExcerptWithUser> list;
    LayoutInflater inflater;

    public ExcerptRecyclerViewAdapter(Context context) {
        this.context = context;
        // Created once and never replaced; setData clears and refills it in place.
        list = new ArrayList<ExcerptWithUser>();
        inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the contents with the given excerpts; null leaves them unchanged.
     */
    public void setData(List<ExcerptWithUser> data) {
        if (data != null) {
            // Clear then add replaces the contents, and the copy keeps later changes to the
            // caller's list out of the rows.
            list.clear();
            list.addAll(data);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row layout must hold the four views the base holder looks up plus tv_note.
        return new ViewHolder(inflater.inflate(R.layout.item_excerpt, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ExcerptWithUser data = list.get(position);
        // Works because this adapter's ViewHolder is a subclass of the comment holder; a missing
        // user throws here, as it does in the comment adapter.
        CommentRecyclerViewAdapter.bindRow(holder, data.getUser().getData(), data.getCreatedAt(), data.getContent());
        String note = data.getNote();
        // Both a null and an empty note hide the view. Visibility is set in both branches because
        // holders are recycled: a row that showed a note and is reused for an excerpt without one
        // would otherwise keep the old note on screen.
        if (note == null || note.isEmpty()) {
            holder.note.setVisibility(View.GONE);
        } else {
            holder.note.setVisibility(View.VISIBLE);
            holder.note.setText(note);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Adds only the note view; the avatar, name, time and text fields come from the comment
     * holder.
     */
    static class ViewHolder extends CommentRecyclerViewAdapter.ViewHolder {
        TextView note;

        public ViewHolder(View itemView) {
            super(itemView);
            // Runs after super, which has already looked up the shared views in the same itemView.
            note = (TextView) itemView.findViewById(R.id.tv_note);
        }
    }
}
