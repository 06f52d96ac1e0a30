/*
 * Shows the comments for one book in a pull-to-refresh list, fetched from the app's API service
 * either by numeric book ID or by ISBN. The book key comes from the factory arguments read in
 * onCreate or from the two setters, and the type field records which key getData uses.
 * onCreateView wires the list, divider, empty view and refresh listener, then starts the first
 * fetch. On success the response list replaces data and updateUI swaps between the list and the
 * empty view. The isRefresh flag stops a pull from starting a second request while one is out, and
 * both callbacks clear it.
 */
package com.norsalix.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norsalix.android.R;
import com.norsalix.android.adapter.CommentRecyclerViewAdapter;
import com.norsalix.android.application.MyApplication;
import com.norsalix.android.model.bean.CommentWithUser;
import com.norsalix.android.model.bean.DataWithMetaResponse;
import com.norsalix.android.utils.CustomUtils;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 图书评论
 */
public class CommentFragment extends Fragment {

    /**
     * Argument keys written by the factories and read back in onCreate; each factory puts at most
     * one of them, and onCreate tests the ID key first.
     */
    private static final String ARG_BOOK_ID = "book_id";
    private static final String ARG_BOOK_ISBN = "book_isbn";

    /**
     * Values stored in type. type is only ever assigned these two constants, so the == checks in
     * getData compare against the same references.
     */
    private static final String BOOK_ID = "book_id";
    private static final String BOOK_ISBN = "book_isbn";

    /**
     * Null until a factory argument or a setter picks a key; while it is null getData builds no
     * request.
     */
    private String type;
    private int bookID;
    private String bookISBN;

    CommentRecyclerViewAdapter adapter;

    /**
     * Latest list from the server. Each successful response with data replaces it, and updateUI
     * passes it to the adapter.
     */
    private List<CommentWithUser> data;

    //是否正在刷新数据
    private boolean isRefresh = false;

    private SwipeRefreshLayout swipeRefreshLayout;

    View emptyView;
    private TextView tvText;

    RecyclerView recyclerView;

    /**
     * Carries no arguments, so setBookID or setBookISBN must be called before onCreateView runs
     * the first fetch; otherwise type stays null and nothing is requested.
     */
    public static CommentFragment newInstance() {
        CommentFragment fragment = new CommentFragment();
        return fragment;
    }

    /**
     * onCreate reads the ID back from the bundle; for example, newInstance(42) makes getData ask
     * for the comments of book 42.
     */
    public static CommentFragment newInstance(int id) {
        CommentFragment fragment = new CommentFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_BOOK_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    public static CommentFragment newInstance(String isbn) {
        CommentFragment fragment = new CommentFragment();
        Bundle args = new Bundle();
        args.putString(ARG_BOOK_ISBN, isbn);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Switches the fragment to ID lookup from the next getData on. If the arguments hold a book
     * key, onCreate overwrites type and the key, so a setter called before onCreate has no effect.
     */
    public void setBookID(int id) {
        this.type = BOOK_ID;
        this.bookID = id;
    }

    public void setBookISBN(String isbn) {
        this.type = BOOK_ISBN;
        this.bookISBN = isbn;
    }

    /**
     * Builds the request for whichever key type names and enqueues it. The callbacks run later and
     * share data, isRefresh and the views with the rest of the fragment.
     */
    private void getData() {

        // Resets the empty-view text and removes any click listener before every fetch.
        updateEmptyView();

        Call<DataWithMetaResponse<CommentWithUser>> call = null;

        // An ID of 0 or less, or a null ISBN, leaves call null, so nothing is sent.
        if (type == BOOK_ID && bookID > 0) {
            call = MyApplication.getInstance().getApiService().getCommentListByBookID(bookID, 1, 200);
        } else if (type == BOOK_ISBN && bookISBN != null) {
            call = MyApplication.getInstance().getApiService().getCommentListByBookISBN(bookISBN, 1, 200);
        }

        if (call != null) {
            call.enqueue(new Callback<DataWithMetaResponse<CommentWithUser>>() {

                @Override
                public void onResponse(Call<DataWithMetaResponse<CommentWithUser>> call, Response<DataWithMetaResponse<CommentWithUser>> response) {

                    //请求处理
                    if (response.isSuccessful() && response.body() != null) {

                        Log.d("_APP", "图书评论列表获取成功");

                        // A successful body with null data leaves the list as it was.
                        if (response.body().getData() != null) {
                            //获取服务端返回的评论列表，并更新到界面上
                            data = response.body().getData();
                            updateUI();
                        }
                    } else {
                        // An HTTP error status or a null body shows a toast and logs the error
                        // body, and the list already shown stays as it is.
                        CustomUtils.showShortToast("读取失败，请重试");
                        // Reading the error body can throw IOException. It is caught here so that
                        // the refresh state below is still reset.
                        try {
                            Log.d("Shugui", "API 接口返回错误" + (response.errorBody() == null ? "" : response.errorBody().string()));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Every answer ends the refresh, so the next pull asks again.
                    swipeRefreshLayout.setRefreshing(false);
                    isRefresh = false;
                }

                @Override
                public void onFailure(Call<DataWithMetaResponse<CommentWithUser>> call, Throwable t) {
                    // The request did not complete, so data and the list keep their previous
                    // contents.
                    CustomUtils.showNetWorkOrSystemError();
                    swipeRefreshLayout.setRefreshing(false);
                    isRefresh = false;
                }

            });
        }

    }

    /**
     * Runs on view creation and before each fetch. Clearing the listener means a tap on the text
     * triggers nothing.
     */
    private void updateEmptyView() {
        tvText.setOnClickListener(null);
        tvText.setText("暂无评论");
    }

    public CommentFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // data starts empty so updateUI never sees null. The adapter is built once per fragment
        // instance here and is attached to each view that onCreateView creates.
        data = new ArrayList<>();
        adapter = new CommentRecyclerViewAdapter(getContext());

        if (getArguments() != null) {
            // The ID key wins if both keys are present.
            if (getArguments().containsKey(ARG_BOOK_ID)) {
                type = BOOK_ID;
                bookID = getArguments().getInt(ARG_BOOK_ID);
                Log.d("_APP", "[CommentFragment] ARG_BOOK_ID: " + getArguments().getInt(ARG_BOOK_ID));
            } else if (getArguments().containsKey(ARG_BOOK_ISBN)) {
                type = BOOK_ISBN;
                bookISBN = getArguments().getString(ARG_BOOK_ISBN);
                Log.d("_APP", "[CommentFragment] ARG_BOOK_ISBN: " + getArguments().getString(ARG_BOOK_ISBN));
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_comment_list, container, false);
        
        recyclerView = (RecyclerView) view.findViewById(R.id.comment_list);
        
        //设置刷新
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.comment_swipe);        
        // A pull while a request is out is ignored. The flag is reset only by the callbacks and
        // updateUI.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!isRefresh) {
                    isRefresh = true;
                    getData();
                }
            }
        });
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);

        // Set the adapter
        Context context = view.getContext();

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getContext())
                .colorResId(R.color.line_w)
                .sizeResId(R.dimen.divider)
                .build());
        recyclerView.setAdapter(adapter);

        emptyView = view.findViewById(R.id.empty);
        tvText = (TextView) emptyView.findViewById(R.id.tv_text);
        // tvText must be found before getData runs, because getData calls updateEmptyView first,
        // so the first fetch comes last.
        updateEmptyView();

        getData();

        return view;
    }

    /**
     * Runs only after a successful response that carries data.
     */
    public void updateUI() {

        // An empty list, for example a book with zero comments, hides the list and shows the empty
        // view with its no-comments text.
        if (data.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }

        // The adapter gets the current list and redraws every row.
        adapter.setData(data);
        adapter.notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(false);

        isRefresh = false;
    }

}
