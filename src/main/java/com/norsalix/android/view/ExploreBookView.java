/*
 * Wraps a SimpleBook and a Context and builds the book's tile on request. Each getView call
 * inflates a fresh view and starts a new cover load, so calling it twice gives two independent
 * views. The book is read only inside getView, so its title and image are taken at that moment.
 */
package com.norsalix.android.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norsalix.android.R;
import com.norsalix.android.model.bean.SimpleBook;

/**
 * One book of a horizontal row (explore, profile): cover above title. The caller adds the view
 * to its row and sets width and margin.
 */
public class ExploreBookView {

    Context context;
    SimpleBook book;

    public ExploreBookView(Context context, SimpleBook book) {
        this.context = context;
        this.book = book;
    }

    public View getView() {
        // Inflating with no parent leaves the layout's root size and margin params unapplied,
        // which is why the caller sets width and margin after adding the view.
        View view = LayoutInflater.from(context).inflate(R.layout.view_explore_book, null);
        ImageView ivCover = (ImageView) view.findViewById(R.id.iv_book_cover);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_book_title);
        // Glide loads the cover asynchronously and tied to the context, cropping it to fill the
        // ImageView. DiskCacheStrategy.ALL keeps both the source and the cropped result on disk,
        // and the image fades in when it arrives.
        Glide.with(context).load(book.getImage()).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).crossFade().into(ivCover);
        tvTitle.setText(book.getTitle());
        return view;
    }
}
