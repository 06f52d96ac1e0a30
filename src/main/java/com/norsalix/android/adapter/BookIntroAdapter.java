/*
 * Binds the list of introduction sections to rows. onCreateViewHolder inflates a row and the
 * ViewHolder looks up its two text views once, so onBindViewHolder only sets the heading and text
 * for the position. The list is filled through setData, and the caller must notify the
 * RecyclerView afterwards for rows to change.
 */
package com.norsalix.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norsalix.android.R;
import com.norsalix.android.model.bean.TagItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Sections of a book's introduction: a heading and its text. The adapter owns its list and never
 * notifies the view itself.
 */
public class BookIntroAdapter extends RecyclerView.Adapter<BookIntroAdapter.ViewHolder> {

    Context context;
    List<TagItem> list;
    LayoutInflater inflater;

    public BookIntroAdapter(Context context) {
        this.context = context;
        list = new ArrayList<TagItem>();
        inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the contents with the given sections; null leaves them unchanged.
     */
    public void setData(List<TagItem> data) {
        // A non-null empty list leaves the adapter with no rows.
        if (data != null) {
            list.clear();
            list.addAll(data);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_book_intro, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TagItem item = list.get(position);
        holder.title.setText(item.getTitle());
        holder.content.setText(item.getContent());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Keeps the two text views found once per row, so binding needs no lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView content;

        public ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_intro_title);
            content = (TextView) itemView.findViewById(R.id.tv_intro_content);
        }
    }
}
