/*
 * Book search screen: it reads the source, type, keyword and click mode from the launching Intent,
 * lists results in a RecyclerView and searches again on the keyboard's search action, a button tap
 * or pull-to-refresh. Every search goes search() → fetchData(), which picks the backend by
 * searchSource and searchType. ISBN lookups go through the Retrofit ApiService and replace the
 * list with one book. Tag and name searches go through DataManager's Volley requests and append
 * pages at an offset equal to the current item count. The isRefresh flag, the SwipeRefreshLayout
 * spinner and the static total gate further requests, and each response ends by redrawing the list
 * and hiding the spinner.
 */
package com.norsalix.android.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.norsalix.android.R;
import com.norsalix.android.adapter.BookRecyclerAdapter;
import com.norsalix.android.application.MyApplication;
import com.norsalix.android.model.bean.Book;
import com.norsalix.android.model.bean.DataResponse;
import com.norsalix.android.model.data.ApiService;
import com.norsalix.android.old.DataManager;
import com.norsalix.android.utils.CustomUtils;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class SearchActivity extends AppCompatActivity {

    /**
     * Keys of the Intent extras read in onCreate; BOOK_ADD and BOOK_DETAIL are the values expected
     * under SHOW_TYPE.
     */
    public static final String SHOW_TYPE = "show_type";
    public static final String BOOK_ADD = "book_add";
    public static final String BOOK_DETAIL = "book_detail";
    public static final String SEARCH_KEYWORD = "search_keyword";
    public static final String SEARCH_SOURCE = "search_source";
    public static final String SEARCH_TYPE = "search_type";

    /**
     * ALL is the only SEARCH_SOURCE value fetchData handles, and NAME, TAG and ISBN are the
     * SEARCH_TYPE values it dispatches on; the type string also goes into the hint as "搜索" plus
     * the type, so it doubles as display text.
     */
    public static final String USER_FAVOURITE_BOOKS = "user_favourite_books";
    public static final String ALL = "all";
    public static final String NAME = "图书名称";
    public static final String TAG = "标签";
    public static final String ISBN = "ISBN";

    /**
     * Copied from the Intent once in onCreate; searchKeyword is then overwritten by each accepted
     * search and is the query fetchData sends.
     */
    private String showType;
    private String searchSource;
    private String searchType;
    private String searchKeyword;

    Toolbar mToolbar;
    private EditText etSearch;

    private BookRecyclerAdapter adapter;
    private LinearLayoutManager manager;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Only the pull-to-refresh path sets it; load-more checks the layout's isRefreshing() instead.
     */
    private boolean isRefresh = false;
    /**
     * Result count from the last tag or name response; being static, it is shared by every
     * SearchActivity instance and kept between screens. It starts at 20 and ISBN lookups never
     * change it. Load-more compares it with the adapter count: total 45 with 20 rows shown allows
     * another page, while 45 rows stops paging.
     */
    static int total = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        showType = getIntent().getStringExtra(SHOW_TYPE);
        searchSource = getIntent().getStringExtra(SEARCH_SOURCE);
        searchType = getIntent().getStringExtra(SEARCH_TYPE);
        searchKeyword = getIntent().getStringExtra(SEARCH_KEYWORD);
        // A missing keyword becomes empty so updateSearchUI can call isEmpty() on it and skip the
        // automatic search.
        if (searchKeyword == null) {
            searchKeyword = "";
        }
        Log.d("SearchActivity", "showType:" + showType + ",searchSource:" + searchSource + ",searchType:" + searchType + ",searchKeyword:" + searchKeyword);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        initToolBar();
        etSearch = (EditText) findViewById(R.id.et_search);
        CustomUtils.setCursorDrawableColor(etSearch, getResources().getColor(R.color.white));
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles both the IME search action and a hardware Enter key (the event is null
                // when the editor action did not come from a key); returning true consumes the
                // action so the editor does no default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    search();
                    return true;
                }
                return false;
            }
        });

        ImageButton ibSearch = (ImageButton) findViewById(R.id.ib_search);
        ibSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search();
            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.search_book_recycler);
        manager = new LinearLayoutManager(SearchActivity.this);
        adapter = new BookRecyclerAdapter(SearchActivity.this);
        // Any showType other than BOOK_ADD, including BOOK_DETAIL, makes row taps open details
        // rather than add the book.
        if (showType.equals(BOOK_ADD)) {
            adapter.setClickType(BookRecyclerAdapter.CLICK_ADD);
        } else {
            adapter.setClickType(BookRecyclerAdapter.CLICK_DETAIL);
        }
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).colorResId(R.color.line).sizeResId(R.dimen.divider).build());
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.search_book_swipe);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // This stops a second pull from starting another search while one is pending. The
                // flag is cleared once results, a failure or an empty-keyword toast end the refresh.
                if (!isRefresh) {
                    isRefresh = true;
                    search();
                }
            }
        });
        // Load-more: when scrolling stops with the last row fully visible, the last scroll step
        // had dx ≤ 0, no spinner is showing and fewer rows are listed than total, it shows the
        // spinner and fetches the next page without clearing the list.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            boolean isSlidingToLast = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int lastVisibleItem = SearchActivity.this.manager.findLastCompletelyVisibleItemPosition();
                    int totalItemCount = SearchActivity.this.manager.getItemCount();
                    if (lastVisibleItem == (totalItemCount - 1) && isSlidingToLast) {
                        // The spinner check skips load-more while a pull-to-refresh or an earlier
                        // load-more request is still waiting.
                        if (!swipeRefreshLayout.isRefreshing()) {
                            if (adapter.getItemCount() < total) {
                                swipeRefreshLayout.setRefreshing(true);
                                // fetchData uses adapter.getItemCount() as the offset, so this
                                // page starts right after the rows already listed.
                                SearchActivity.this.fetchData();
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Records the latest scroll step: dx > 0 clears the flag, any other dx, including
                // 0, sets it.
                if (dx > 0) {
                    isSlidingToLast = false;
                } else {
                    isSlidingToLast = true;
                }
            }
        });
        // Runs after the adapter and refresh layout exist, because it may start a search that uses
        // both.
        updateSearchUI();
    }

    /**
     * Reads the keyword from the edit box rather than the field, so a launch keyword must first be
     * placed there by updateSearchUI.
     */
    private void search() {
        closeKeyboard();
        if (!etSearch.getText().toString().trim().isEmpty()) {
            // The trimmed text is sent as it is; DataManager URL-encodes it.
            searchKeyword = etSearch.getText().toString().trim();
        } else {
            Toast.makeText(SearchActivity.this, "请输入要搜索的内容", Toast.LENGTH_SHORT).show();
            // An empty box ends a pull-to-refresh here, since no response will arrive to end it.
            swipeRefreshLayout.setRefreshing(false);
            isRefresh = false;
            return;
        }
        // Clearing first resets the offset fetchData takes from the item count to 0, so a new
        // search starts at the first page instead of appending to the old results.
        adapter.clear();
        adapter.notifyDataSetChanged();
        Log.d("SearchActivity", "start fetchData()");
        fetchData();
    }

    /**
     * Common ending for responses and failures: redraws the list, hides the spinner and lets a new
     * pull-to-refresh start.
     */
    public void updateBookListUI() {
        adapter.notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(false);
        isRefresh = false;

    }

    private void fetchData() {
        ApiService apiService = MyApplication.getApiService();
        // Dispatch needs searchSource ALL and an exact match of searchType against ISBN, TAG or
        // NAME; any other combination only shows a toast.
        if (searchSource.equals(ALL) && searchType.equals(ISBN)) {
            Log.d("SearchActivity", "start fetchData(ALL.ISBN)");
            retrofit2.Callback<DataResponse<Book>> cb = new retrofit2.Callback<DataResponse<Book>>() {
                @Override
                public void onResponse(Call<DataResponse<Book>> call, Response<DataResponse<Book>> response) {
                    // An ISBN lookup yields at most one book, so the body's data is wrapped in a
                    // one-item list and setData replaces the adapter contents; a non-2xx status or
                    // empty body shows the not-found toast and still ends the refresh.
                    if (response.isSuccessful() && response.body() != null) {
                        List<Book> books = new ArrayList<>();
                        books.add(response.body().getData());
                        adapter.setData(books);
                        updateBookListUI();
                    } else {
                        CustomUtils.showShortToast("找不到图书");
                        Log.d("_API", "getBookByISBN 接口返回错误信息");
                        updateBookListUI();
                    }
                }

                @Override
                public void onFailure(Call<DataResponse<Book>> call, Throwable t) {
                    CustomUtils.showNetWorkOrSystemError();
                    updateBookListUI();
                }
            };
            // Retrofit on Android runs the request in the background and delivers the callback on
            // the main thread, so the adapter is updated directly.
            Call<DataResponse<Book>> call = apiService.getBookByISBN(searchKeyword);
            call.enqueue(cb);
        } else if (searchSource.equals(ALL) && searchType.equals(TAG)) {
            Log.d("SearchActivity", "start fetchData(ALL.TAG)");
            Log.d("SearchActivity", "start fetchData(ALL.NAME)");
            // Sets total before reading books, then appends each parsed book so pages accumulate;
            // a JSONException stops the loop, the books added before it stay, and the refresh
            // still ends below.
            com.android.volley.Response.Listener<JSONObject> listener = new com.android.volley.Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // 如果是搜索图书，就是总共的图书数量
                        total = response.getInt("total");
                        JSONArray books = response.getJSONArray("books");
                        Log.i("API", "total: " + total + ", books.size: " + books.length());
                        // A zero total only shows a toast; the loop still runs over whatever the
                        // books array holds.
                        if (total <= 0) {
                            CustomUtils.showShortToast("找不到图书");
                        }

                        // 将加载的图书信息加入到列表中
                        for (int i = 0; i < books.length(); i++) {
                            JSONObject jsonBook = books.getJSONObject(i);

                            // Each JSON entry is parsed into DataManager's book form and then
                            // converted to the app's Book before it is added.
                            Book book = DataManager.doubanBook2Book(DataManager.jsonObject2DoubanBook(jsonBook));
                            adapter.add(book);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    adapter.notifyDataSetChanged();
                    swipeRefreshLayout.setRefreshing(false);
                    isRefresh = false;
                }
            };

            com.android.volley.Response.ErrorListener errListener = new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    CustomUtils.showNetWorkOrSystemError();
                    updateBookListUI();
                }
            };
            // The current item count is the paging offset: 0 right after search() clears the list,
            // the number of listed rows on load-more.
            DataManager.getBookSearchByTag(searchKeyword, adapter.getItemCount(), listener, errListener);
        } else if (searchSource.equals(ALL) && searchType.equals(NAME)) {
            Log.d("SearchActivity", "start fetchData(ALL.NAME)");
            // Same handling as the tag branch: total first, books appended, and a parse error
            // keeps the rows read so far.
            com.android.volley.Response.Listener<JSONObject> listener = new com.android.volley.Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // 如果是搜索图书，就是总共的图书数量
                        total = response.getInt("total");
                        JSONArray books = response.getJSONArray("books");
                        Log.i("API", "total: " + total + ", books.size: " + books.length());
                        if (total <= 0) {
                            CustomUtils.showShortToast("找不到图书");
                        }

                        // 将加载的图书信息加入到列表中
                        for (int i = 0; i < books.length(); i++) {
                            JSONObject jsonBook = books.getJSONObject(i);

                            Book book = DataManager.doubanBook2Book(DataManager.jsonObject2DoubanBook(jsonBook));
                            adapter.add(book);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    adapter.notifyDataSetChanged();
                    swipeRefreshLayout.setRefreshing(false);
                    isRefresh = false;
                }
            };

            com.android.volley.Response.ErrorListener errListener = new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    CustomUtils.showNetWorkOrSystemError();
                    updateBookListUI();
                }
            };
            // Name search pages the same way as tag search, with the current item count as the
            // offset.
            DataManager.getBookSearchByName(searchKeyword, adapter.getItemCount(), listener, errListener);
        } else {
            CustomUtils.showShortToast("操作异常");
        }
    }

    /**
     * Shows the type in the hint and copies the launch keyword into the box; a non-empty keyword
     * starts a search at once, which reads the box text set just before.
     */
    public void updateSearchUI() {
        etSearch.setHint("搜索" + searchType);
        etSearch.setText(searchKeyword);
        if (!searchKeyword.isEmpty()) {
            search();
        }
    }

    private void closeKeyboard() {
        // Focus is cleared before asking which view holds it; the keyboard is hidden through that
        // view's window token, and nothing happens when no view has focus.
        etSearch.clearFocus();
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The back arrow finishes the activity; onCreate calls this after setSupportActionBar.
     */
    public void initToolBar() {
        mToolbar.setTitle("搜索");
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
