/*
 * Holds the views of one notification row, found once by id when the holder is created.
 * NotificationAdapter reads and writes these package-private fields directly on each bind instead
 * of searching the row again.
 */
package com.norsalix.android.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsalix.android.R;

class NotificationViewHolder extends RecyclerView.ViewHolder {
    View view;
    ImageView avatar;
    /**
     * Kept as a plain View because the adapter only sets a click listener on it.
     */
    View delete;
    ImageView icon;
    TextView content;
    TextView datetime;

    public NotificationViewHolder(View itemView) {
        super(itemView);

        view = itemView.findViewById(R.id.view);
        avatar = (ImageView) itemView.findViewById(R.id.avatar);
        delete = itemView.findViewById(R.id.delete);

        icon = (ImageView) itemView.findViewById(R.id.msg_icon);
        content = (TextView) itemView.findViewById(R.id.msg_content);
        datetime = (TextView)itemView.findViewById(R.id.msg_datetime);

    }
}
