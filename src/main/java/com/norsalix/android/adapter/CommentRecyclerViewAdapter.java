/*
 * Feeds a RecyclerView with comment rows. setData copies the caller's comments into the adapter's
 * own list, and getItemCount and onBindViewHolder both read that list. Each row is inflated from
 * item_comment and wrapped in a ViewHolder that finds its four views once. bindRow then fills the
 * avatar, user name, formatted time and text of the row. After setData the caller must ask the
 * RecyclerView to redraw before new rows appear.
 */
package com.norsalix.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norsalix.android.R;
import com.norsalix.android.model.bean.CommentWithUser;
import com.norsalix.android.model.bean.User;
import com.norsalix.android.utils.CustomUtils;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * A book's comments: the author's avatar and name, the time and the text. The adapter owns its
 * list and never notifies the view itself.
 */
public class CommentRecyclerViewAdapter extends RecyclerView.Adapter<CommentRecyclerViewAdapter.ViewHolder> {

    /**
     * Stored as given; rows take their Glide context from the avatar view instead.
     */
    Context context;
    List<CommentWithUser> list;
    LayoutInflater inflater;

    public CommentRecyclerViewAdapter(Context context) {
        this.context = context;
        // Created once and never replaced, so setData always changes this same list in place.
        list = new ArrayList<CommentWithUser>();
        inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the contents with the given comments; null leaves them unchanged.
     */
    public void setData(List<CommentWithUser> data) {
        if (data != null) {
            // Clearing before adding replaces the rows rather than appending: three comments
            // followed by two leaves two rows.
            list.clear();
            // Copies the elements, so later changes to the caller's list do not reach the adapter
            // until setData runs again.
            list.addAll(data);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent is passed only so
        // the layout params resolve.
        return new ViewHolder(inflater.inflate(R.layout.item_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // position is within 0 to getItemCount() - 1, and both come from this same list.
        CommentWithUser data = list.get(position);
        // The author arrives wrapped in a DataResponse and getData() unwraps it; a comment with no
        // user, or an empty wrapper, makes bindRow throw a NullPointerException.
        bindRow(holder, data.getUser().getData(), data.getCreatedAt(), data.getContent());
    }

    /**
     * The row part shared with ExcerptRecyclerViewAdapter: avatar, name, time and text.
     */
    static void bindRow(ViewHolder holder, User user, String createdAt, String content) {
        // Glide loads the avatar URL with the view's own context and center-crops it. It caches
        // both the source and the result on disk and shows the grey circle placeholder until
        // loading ends. It then crops the image to a circle and cross-fades it into the view.
        // into() on a recycled view replaces any load still pending for that view.
        Glide.with(holder.avatar.getContext())
                .load(user.getAvatar())
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.avatar_circle_grey)
                .bitmapTransform(new CropCircleTransformation(holder.avatar.getContext()))
                .crossFade()
                .into(holder.avatar);
        holder.username.setText(user.getUsername());
        // createdAt is the raw server string; CustomUtils.friendly_time turns it into the
        // displayed time text.
        holder.datetime.setText(CustomUtils.friendly_time(createdAt));
        holder.content.setText(content);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Caches the row's views so a bind does not search the layout again.
     * ExcerptRecyclerViewAdapter's holder extends this class, so bindRow accepts holders from
     * either adapter.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView username;
        TextView datetime;
        TextView content;

        public ViewHolder(View itemView) {
            super(itemView);
            // Each id must exist in any layout used with this holder, item_comment and
            // item_excerpt alike. A missing id leaves its field null, and bindRow then fails.
            avatar = (ImageView) itemView.findViewById(R.id.avatar);
            username = (TextView) itemView.findViewById(R.id.tv_username);
            datetime = (TextView) itemView.findViewById(R.id.tv_datetime);
            content = (TextView) itemView.findViewById(R.id.tv_content);
        }
    }
}
