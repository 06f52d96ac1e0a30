/*
 * Shows a list of notifications in a RecyclerView and handles taps on each row. Each bind picks an
 * icon by the notification type, shows a relative time and the message (prefixed with the sender's
 * name for "favourite" and "like"), and loads the sender's avatar. Tapping a row opens either a
 * book detail screen or a web page. Tapping the avatar opens the sender's profile. The delete
 * button asks for confirmation, calls the API after a short delay, and on success removes the item
 * from the shared list.
 */
package com.norsalix.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.norsalix.android.R;
import com.norsalix.android.activity.BookDetailActivity;
import com.norsalix.android.activity.ProfileActivity;
import com.norsalix.android.application.MyApplication;
import com.norsalix.android.model.bean.Notification;
import com.norsalix.android.model.bean.User;
import com.norsalix.android.utils.CustomUtils;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationViewHolder> {

    /**
     * Used both for building icons and for starting activities from the click listeners.
     */
    Context context;

    /**
     * Backing list shared by binding, getItemCount and the delete callback, which removes items
     * from it.
     */
    List<Notification> list;
    LayoutInflater inflater;

    public NotificationAdapter(Context context) {
        this.context = context;
        list = new ArrayList<Notification>();
        inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the contents in place, so the delete callbacks created by earlier binds still work
     * on the same list object; a null argument leaves the current rows untouched.
     */
    public void setData(List<Notification> data) {
        if (data != null) {
            list.clear();
            list.addAll(data);
        }
    }

    public void clear() {
        list.clear();
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With attachToRoot false the parent only supplies layout params, and RecyclerView
        // attaches the row itself.
        return new NotificationViewHolder(inflater.inflate(R.layout.fragment_notification_item, parent, false));
    }

    @Override
    public void onBindViewHolder(NotificationViewHolder holder, int position) {

        final Notification data = list.get(position);

        // Default icon, a blue info circle at 22dp, kept for any type the switch below does not
        // match.
        Drawable icon = new IconicsDrawable(context)
                .icon(FontAwesome.Icon.faw_info_circle)
                .color(Color.parseColor("#03A9F4"))
                .sizeDp(22);

        final String type = data.getType();
        // Only "favourite" and "like" replace the default icon, with a red heart and an orange
        // thumbs-up.
        switch (type) {
            case "favourite":
                icon = new IconicsDrawable(context)
                        .icon(FontAwesome.Icon.faw_heart)
                        .color(Color.parseColor("#ff4848"))
                        .sizeDp(22);
                break;
            case "like":
                icon = new IconicsDrawable(context)
                        .icon(FontAwesome.Icon.faw_thumbs_up)
                        .color(Color.parseColor("#ff9900"))
                        .sizeDp(22);
                break;
        }
        holder.icon.setImageDrawable(icon);
        holder.datetime.setText(CustomUtils.friendly_time(data.getCreatedAt()));
        final String url = data.getUrl();
        // For example, sender "amy" with message "liked your book" shows "amy liked your book";
        // other types show the message alone.
        if (type.equals("favourite") || type.equals("like")) {
            holder.content.setText(data.getSender().getData().getUsername() + " " +data.getMsg());
        } else {
            holder.content.setText(data.getMsg());
        }

        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (type.equals("favourite") || type.equals("like")) {
                    //book
                    Intent intent = new Intent(context, BookDetailActivity.class);
                    intent.putExtra("type", BookDetailActivity.BOOK_ID);
                    intent.putExtra("value", Integer.parseInt(url.replace("book://", "")));
                    context.startActivity(intent);

                } else {
                    //web
                    CustomUtils.goUrl(url, "阅读消息");

                }
            }
        });


        // Rows are recycled, so the image is reloaded on every bind. The placeholder shows until
        // the load finishes. Corners are rounded with radius 15 and margin 0. A notice without a
        // sender keeps the placeholder.
        Glide.with(holder.avatar.getContext())
                .load(data.getSender() == null ? null : data.getSender().getData().getAvatar())
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.avatar_grey_roundcorner)
                .bitmapTransform(new RoundedCornersTransformation(holder.avatar.getContext(), 15, 0))
                .crossFade()
                .into(holder.avatar);

        //头像点击打开
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A notification without a sender has no profile to open, so the tap is ignored.
                if (data.getSender() == null) {
                    return;
                }
                // Passes the sender's id, avatar and username as extras for ProfileActivity.
                Intent intent = new Intent(MyApplication.getContext(), ProfileActivity.class);
                intent.putExtra("extra_user_id", data.getSender().getData().getId());
                intent.putExtra("extra_user_avatar", data.getSender().getData().getAvatar());
                intent.putExtra("extra_user_username", data.getSender().getData().getUsername());
                context.startActivity(intent);

            }
        });

        //删除消息
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Only the confirm button leads to deletion; cancel just closes the dialog.
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("确定删除这条消息吗")
                        .setContentText("删除后将无法恢复。")
                        .setConfirmText("是的")
                        .setCancelText("取消")
                        .showCancelButton(true)
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {

                                // The dialog starts closing first, and the request is posted 800
                                // ms later on a Handler bound to the UI thread this click runs on.
                                sDialog.dismissWithAnimation();
                                //delay
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {

                                        // A new ApiService is built from the cached access token
                                        // at the moment of the call.
                                        MyApplication.getApiService().deleteNotification(data.getId()).enqueue(new Callback<ResponseBody>() {
                                            @Override
                                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                                if (response.isSuccessful()) {
                                                    CustomUtils.showShortToast("(*‘ v`*) 删除成功");
                                                    // the bound position may be stale after earlier removals
                                                    int index = list.indexOf(data);
                                                    if (index >= 0) {
                                                        list.remove(index);
                                                        // Only the removed row is animated out, and the rows
                                                        // after it shift up by one position.
                                                        notifyItemRemoved(index);
                                                    }
                                                } else {
                                                    CustomUtils.showShortToast("删除失败 (●´ω｀●)ゞ 重试一下吧");
                                                }
                                            }
                                            @Override
                                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                                // Called when no HTTP response arrives, as opposed
                                                // to the non-success branch above.
                                                CustomUtils.showNetWorkOrSystemError();
                                            }
                                        });

                                    }
                                }, 800);

                            }
                        })
                        .show();


            }
        });

    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so a row's id changes when earlier rows are removed.
        return position;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

}
