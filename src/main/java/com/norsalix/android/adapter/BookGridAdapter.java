/*
 * Grid cells are recycled when the view passes one in; only the cover and title are rebound.
 */
package com.norsalix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norsalix.android.R;
import com.norsalix.android.model.bean.SimpleBook;

import java.util.ArrayList;
import java.util.List;

/**
 * Bookshelf grid: each cell is a cover and a title. Like NotificationAdapter, it owns its list and
 * never notifies the view itself.
 */
public class BookGridAdapter extends BaseAdapter {

    Context context;
    List<SimpleBook> list;
    /**
     * Built once from the context and reused for every cell.
     */
    LayoutInflater inflater;

    public BookGridAdapter(Context context) {
        this.context = context;
        list = new ArrayList<SimpleBook>();
        inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the contents with the given books; null leaves them unchanged.
     */
    public void setData(List<SimpleBook> data) {
        // A non-null empty list empties the grid.
        if (data != null) {
            list.clear();
            list.addAll(data);
        }
    }

    public void clear() {
        list.clear();
    }

    public void deleteItem(int position) {
        // Removes by index, so a position outside the list throws.
        list.remove(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * The book's id, which BookshelfFragment sends to BookDetailActivity.
     */
    @Override
    public long getItemId(int position) {
        // The book's id is returned as the row id.
        return list.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new cell is inflated only when no recycled one is passed in.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_book_grid, parent, false);
        }
        ImageView ivCover = (ImageView) convertView.findViewById(R.id.iv_book_cover);
        TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_book_title);
        SimpleBook book = list.get(position);
        // Glide replaces any earlier load on a recycled cell's image view, so a late cover does
        // not land in the wrong cell.
        Glide.with(context).load(book.getImage()).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).crossFade().into(ivCover);
        tvTitle.setText(book.getTitle());
        return convertView;
    }
}
