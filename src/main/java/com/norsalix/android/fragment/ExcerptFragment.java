/*
 * Shows the excerpts for one book in a pull-to-refresh list, loaded from the app's API service by
 * numeric book ID or by ISBN. The key comes from the factory arguments that onCreate reads, or
 * from setBookID and setBookISBN, and type chooses which request getData builds. onCreateView sets
 * up the list, divider, empty view and refresh listener, then runs the first fetch. A successful
 * response with data replaces data and goes through updateUI, which shows either the list or the
 * empty view. isRefresh blocks overlapping pull requests, and both callbacks clear it.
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
import com.norsalix.android.adapter.ExcerptRecyclerViewAdapter;
import com.norsalix.android.application.MyApplication;
import com.norsalix.android.model.bean.DataWithMetaResponse;
import com.norsalix.android.model.bean.ExcerptWithUser;
import com.norsalix.android.utils.CustomUtils;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 图书书摘
 * A simple {@link Fragment} subclass.
 */
public class ExcerptFragment extends Fragment {

    /**
     * Bundle keys used by the factories and checked in onCreate. A factory stores no more than one
     * of them, and the ID key is checked first.
     */
    private static final String ARG_BOOK_ID = "book_id";
    private static final String ARG_BOOK_ISBN = "book_isbn";

    /**
     * The only values type ever takes, so the reference comparisons in getData match them.
     */
    private static final String BOOK_ID = "book_id";
    private static final String BOOK_ISBN = "book_isbn";

    /**
     * Stays null when no argument or setter supplied a key, in which case getData sends no
     * request.
     */
    private String type;
    private int bookID;
    private String bookISBN;

    ExcerptRecyclerViewAdapter adapter;

    /**
     * Holds the most recent excerpt list. A successful response with data replaces it, and
     * updateUI hands it to the adapter.
     */
    private List<ExcerptWithUser> data;

    //是否正在刷新数据
    private boolean isRefresh = false;

    private SwipeRefreshLayout swipeRefreshLayout;

    View emptyView;
    private TextView tvText;

    RecyclerView recyclerView;


    /**
     * No arguments are attached, so a setter must choose the book before onCreateView fetches;
     * otherwise type is null and nothing loads.
     */
    public static ExcerptFragment newInstance() {
        ExcerptFragment fragment = new ExcerptFragment();
        return fragment;
    }

    /**
     * onCreate reads the ID from this bundle; for example, newInstance(7) leads getData to request
     * the excerpts of book 7.
     */
    public static ExcerptFragment newInstance(int id) {
        ExcerptFragment fragment = new ExcerptFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_BOOK_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    public static ExcerptFragment newInstance(String isbn) {
        ExcerptFragment fragment = new ExcerptFragment();
        Bundle args = new Bundle();
        args.putString(ARG_BOOK_ISBN, isbn);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Takes effect at the next getData. onCreate replaces type and the key when the arguments
     * carry a book key, so a setter called earlier is overridden.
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
     * Chooses the request from type and enqueues it. The callbacks later update data, isRefresh
     * and the views that this fragment shares.
     */
    private void getData() {

        // Every fetch first restores the empty-view text and removes its click listener.
        updateEmptyView();

        Call<DataWithMetaResponse<ExcerptWithUser>> call = null;

        // A non-positive ID or a null ISBN leaves call null, and no request goes out.
        if (type == BOOK_ID && bookID > 0) {
            call = MyApplication.getInstance().getApiService().getExcerptListByBookID(bookID, 1, 200);
        } else if (type == BOOK_ISBN && bookISBN != null) {
            call = MyApplication.getInstance().getApiService().getExcerptListByBookISBN(bookISBN, 1, 200);
        }

        if (call != null) {
            call.enqueue(new Callback<DataWithMetaResponse<ExcerptWithUser>>() {
                @Override
                public void onResponse(Call<DataWithMetaResponse<ExcerptWithUser>> call,
                                       Response<DataWithMetaResponse<ExcerptWithUser>> response) {

                    //请求处理
                    if (response.isSuccessful() && response.body() != null) {

                        Log.d("_APP", "图书书摘列表获取成功");

                        // Success with null data leaves the list as it was.
                        if (response.body().getData() != null) {
                            //获取服务端返回的书摘列表，并更新到界面上
                            data = response.body().getData();
                            updateUI();
                        }
                    } else {
                        // An HTTP error or a missing body shows a toast and logs the error body,
                        // and the current list is kept.
                        CustomUtils.showShortToast("读取失败，请重试");
                        // IOException from reading the error body is caught so that the refresh
                        // reset below still runs.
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
                public void onFailure(Call<DataWithMetaResponse<ExcerptWithUser>> call, Throwable t) {
                    // The call failed before a response arrived, so the current list is left as it
                    // is.
                    CustomUtils.showNetWorkOrSystemError();
                    swipeRefreshLayout.setRefreshing(false);
                    isRefresh = false;
                }
            });
        }

    }

    /**
     * Used when the view is built and again before each fetch. Removing the listener means a tap
     * on the text does nothing.
     */
    private void updateEmptyView() {
        tvText.setOnClickListener(null);
        tvText.setText("暂无书摘");
    }


    public ExcerptFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // An empty list means updateUI never reads null. The adapter is created once per instance
        // and is reattached whenever onCreateView rebuilds the view.
        data = new ArrayList<>();
        adapter = new ExcerptRecyclerViewAdapter(getContext());

        if (getArguments() != null) {
            // When both keys exist, the ID key is used.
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
        View view = inflater.inflate(R.layout.fragment_excerpt_list, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.excerpt_list);

        //设置刷新
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.excerpt_swipe);
        // A pull while a load is running is ignored. Only the callbacks and updateUI reset
        // isRefresh.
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
        // The divider color and size come from the excerpt resources rather than the ones the
        // comment list uses.
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getContext())
                .colorResId(R.color.emptyBackground)
                .sizeResId(R.dimen.excerpt_divider)
                .build());
        recyclerView.setAdapter(adapter);

        emptyView = view.findViewById(R.id.empty);
        tvText = (TextView) emptyView.findViewById(R.id.tv_text);
        // getData touches tvText through updateEmptyView, so the views are found first and the
        // initial fetch runs last.
        updateEmptyView();

        getData();

        return view;
    }

    /**
     * Reached after a successful response with data.
     */
    public void updateUI() {

        // A book with zero excerpts hides the list and shows the empty view with its no-excerpts
        // text.
        if (data.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }

        // The adapter gets the current list, and all rows are redrawn.
        adapter.setData(data);
        adapter.notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(false);

        isRefresh = false;
    }
}
