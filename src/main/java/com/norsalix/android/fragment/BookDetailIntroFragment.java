/*
 * Shows a book's summary, author introduction and catalogue as a list of titled sections. The book
 * is chosen either by an integer id or by an ISBN string, from fragment arguments or from a
 * setter. onCreate settles which one it is and immediately asks the API for the book's
 * introduction. When the asynchronous response arrives, updateUI turns the non-empty text fields
 * into TagItem rows and hands them to the adapter, which the RecyclerView built in onCreateView
 * shows.
 */
package com.norsalix.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norsalix.android.R;
import com.norsalix.android.adapter.BookIntroAdapter;
import com.norsalix.android.application.MyApplication;
import com.norsalix.android.model.bean.Book;
import com.norsalix.android.model.bean.DataResponse;
import com.norsalix.android.model.bean.TagItem;
import com.norsalix.android.utils.CustomUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass.
 * 图书详情 - 简介模块
 */
public class BookDetailIntroFragment extends Fragment {

    private static final String ARG_BOOK_ID = "book_id";
    /**
     * BOOK_ID and BOOK_ISBN are the values held in type to say which identifier getData sends;
     * type stays null when neither was given, and then no request is made.
     */
    private static final String BOOK_ID = "book_id";
    private static final String ARG_BOOK_ISBN = "book_isbn";
    private static final String BOOK_ISBN = "book_isbn";

    private int bookID;
    private String bookISBN;
    private String type;
    private Book book;
    private List<TagItem> data;

    BookIntroAdapter adapter;

    public BookDetailIntroFragment() {
        // Required empty public constructor
    }

    /**
     * With no arguments, type stays null unless setBookID or setBookISBN is called before
     * onCreate; otherwise getData sends nothing and the list stays empty.
     */
    public static BookDetailIntroFragment newInstance() {
        BookDetailIntroFragment fragment = new BookDetailIntroFragment();
        return fragment;
    }

    public static BookDetailIntroFragment newInstance(int bookID) {
        BookDetailIntroFragment fragment = new BookDetailIntroFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_BOOK_ID, bookID);
        fragment.setArguments(args);
        return fragment;
    }

    public static BookDetailIntroFragment newInstance(String bookISBN) {
        BookDetailIntroFragment fragment = new BookDetailIntroFragment();
        Bundle args = new Bundle();
        args.putString(ARG_BOOK_ISBN, bookISBN);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Takes effect only if called before onCreate, since getData runs only there; arguments
     * holding an id or ISBN overwrite these values in onCreate.
     */
    public void setBookID(int bookID) {
        this.type = BOOK_ID;
        this.bookID = bookID;
    }

    public void setBookISBN(String bookISBN) {
        this.type = BOOK_ISBN;
        this.bookISBN = bookISBN;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        data = new ArrayList<>();
        // The adapter is created before getData, so the response callback always has an adapter to
        // fill, even if the response lands before onCreateView has run.
        adapter = new BookIntroAdapter(getContext());
        // 如果有实际参数则填入
        if (getArguments() != null) {
            // An id argument wins when both keys are present; a bundle with neither key leaves
            // type as a setter left it.
            if (getArguments().containsKey(ARG_BOOK_ID)) {
                type = BOOK_ID;
                bookID = getArguments().getInt(ARG_BOOK_ID);
                Log.d("_APP", "[BookDetailIntroFragment] ARG_BOOK_ID: " + getArguments().getInt(ARG_BOOK_ID));
            } else if (getArguments().containsKey(ARG_BOOK_ISBN)) {
                type = BOOK_ISBN;
                bookISBN = getArguments().getString(ARG_BOOK_ISBN);
                Log.d("_APP", "[BookDetailIntroFragment] ARG_BOOK_ISBN: " + getArguments().getString(ARG_BOOK_ISBN));
            }
        }

        getData();
    }

    private void getData() {
        // An id of 0 or less, or a null ISBN, leaves call null, so nothing is sent and no rows
        // ever appear.
        Call<DataResponse<Book>> call = null;
        // Reference comparison: this holds only because type is only ever assigned these constants.
        if (this.type == BOOK_ID && bookID > 0) {
            call = MyApplication.getApiService().getBookIntroByID(bookID);
        } else if (this.type == BOOK_ISBN && bookISBN != null) {
            call = MyApplication.getApiService().getBookIntroByISBN(bookISBN);
        }

        if (call != null) {
            call.enqueue(new Callback<DataResponse<Book>>() {
                @Override
                public void onResponse(Call<DataResponse<Book>> call, Response<DataResponse<Book>> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        Log.d("_APP", "图书简介获取成功");
                        // getData() of the body may itself be null; updateUI then adds no rows but
                        // still hands the list to the adapter.
                        book = response.body().getData();
                        updateUI();
                    } else {
                        CustomUtils.showShortToast("读取失败，请重试");
                        try {
                            Log.d("Shugui", "API 接口返回错误" + (response.errorBody() == null ? "" : response.errorBody().string()));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<DataResponse<Book>> call, Throwable t) {
                    CustomUtils.showNetWorkOrSystemError();
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_book_detail_intro, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.book_intro_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    /**
     * Appends to data rather than replacing it, in the order summary, author introduction,
     * catalogue, skipping each one that is null or empty. For example, a book with summary text,
     * an empty author introduction and a catalogue yields two rows: 内容简介 then 图书目录.
     */
    public void updateUI() {
        if (book != null) {
            Log.d("_APP", "[updateUI] book 非空");
            if (book.getSummary() != null && !book.getSummary().isEmpty()) {
                data.add(new TagItem("内容简介", book.getSummary()));
            }
            if (book.getAuthorIntro() != null && !book.getAuthorIntro().isEmpty()) {
                data.add(new TagItem("作者简介", book.getAuthorIntro()));
            }
            if (book.getCatalog() != null && !book.getCatalog().isEmpty()) {
                data.add(new TagItem("图书目录", book.getCatalog()));
            }
        }
        adapter.setData(data);
        adapter.notifyDataSetChanged();
    }


}
