/*
 * Lists books from a search and acts on a tap according to the click type set by the caller. Each
 * row shows cover, title, author and rating. With CLICK_ADD a tap posts the book's ISBN to the
 * bookshelf and shows a toast with the outcome. With CLICK_DETAIL it opens the detail screen keyed
 * by ISBN and passes the title, author, rate and image, so the screen has them before its own
 * load. The list is replaced by setData, add or clear, and the caller must notify the view.
 */
package com.norsalix.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norsalix.android.R;
import com.norsalix.android.activity.BookDetailActivity;
import com.norsalix.android.application.MyApplication;
import com.norsalix.android.model.bean.Book;
import com.norsalix.android.utils.CustomUtils;
import com.norsalix.android.utils.ErrorUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Search results. A click adds the book to the bookshelf (101) or opens its detail page (102).
 * The adapter owns its list and never notifies the view itself.
 */
public class BookRecyclerAdapter extends RecyclerView.Adapter<BookRecyclerAdapter.ViewHolder> {

    public static final int CLICK_ADD = 101; // 点击添加到书柜
    public static final int CLICK_DETAIL = 102; // 点击查看图书详情

    Context context;
    List<Book> list;
    LayoutInflater inflater;
    /**
     * Starts at 0, which matches neither constant, so taps do nothing until setClickType is
     * called.
     */
    int clickType;

    public BookRecyclerAdapter(Context context) {
        this.context = context;
        list = new ArrayList<Book>();
        inflater = LayoutInflater.from(context);
    }

    public void setClickType(int clickType) {
        this.clickType = clickType;
    }

    /**
     * Replaces the contents with the given books; null leaves them unchanged.
     */
    public void setData(List<Book> data) {
        // A non-null empty list leaves no rows.
        if (data != null) {
            list.clear();
            list.addAll(data);
        }
    }

    public void add(Book book) {
        // Appends at the end; the caller must notify the view of the new row.
        list.add(book);
    }

    public void clear() {
        list.clear();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_book_recycler, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final so the click listener below uses the book bound at this position.
        final Book book = list.get(position);
        // Glide runs with the row's own context, so the load follows the view it feeds.
        Glide.with(holder.cover.getContext())
                .load(book.getImage())
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .crossFade()
                .into(holder.cover);
        holder.title.setText(book.getTitle());
        holder.author.setText(book.getAuthor());
        // The rate is appended to a fixed label, so it reads as "评分 " followed by the value as it
        // is printed.
        holder.rate.setText("评分 " + book.getRate());

        // A new listener is set on every bind, so a recycled row always acts on its current book.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickType == CLICK_ADD) {
                    addToBookshelf(book);
                } else if (clickType == CLICK_DETAIL) {
                    // Search results come from the search service or an ISBN lookup; both carry
                    // the ISBN, so the detail page looks the book up by it.
                    Intent intent = new Intent(context, BookDetailActivity.class);
                    intent.putExtra(BookDetailActivity.PARAM_TYPE, BookDetailActivity.BOOK_ISBN);
                    intent.putExtra(BookDetailActivity.PARAM_VALUE, book.getIsbn());
                    intent.putExtra(BookDetailActivity.PARAM_TITLE, book.getTitle());
                    intent.putExtra(BookDetailActivity.PARAM_AUTHOR, book.getAuthor());
                    intent.putExtra(BookDetailActivity.PARAM_RATE, book.getRate());
                    intent.putExtra(BookDetailActivity.PARAM_IMAGE, book.getImage());
                    context.startActivity(intent);
                }
            }
        });
    }

    private void addToBookshelf(Book book) {
        // The shelf request sends only the ISBN; the other fields of the book are not sent.
        MyApplication.getApiService().addBookToBookShelfByISBN(book.getIsbn()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Any 2xx counts as added; the body is not read.
                if (response.isSuccessful()) {
                    Log.d("_API", "图书添加成功");
                    CustomUtils.showShortToast("添加成功");
                } else {
                    String message = ErrorUtils.parseError(response).getMessage();
                    Log.d("_API", "图书添加失败: " + message);
                    // Falls back to a fixed text when the parsed error has no message.
                    CustomUtils.showShortToast(message != null ? message : "添加失败");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                CustomUtils.showNetWorkOrSystemError();
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the four views found once per row, so binding needs no lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView cover;
        TextView title;
        TextView author;
        TextView rate;

        public ViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.iv_book_cover);
            title = (TextView) itemView.findViewById(R.id.tv_book_title);
            author = (TextView) itemView.findViewById(R.id.tv_book_author);
            rate = (TextView) itemView.findViewById(R.id.tv_book_rate);
        }
    }
}
