/*
 * Shows the signed-in user's books in a grid, either the whole bookshelf or only favourites, as
 * chosen by the type argument. fetchData is the single loader: it asks the API for the chosen
 * list, fills BookGridAdapter and ends each response path through updateBookGrid, which stops the
 * refresh spinner and clears isRefresh. It runs after the view is created, on resume, on
 * pull-to-refresh, when the pager page becomes visible and after a deletion. A long press stores
 * the cell in gridPosition and opens a context menu whose delete item asks for confirmation,
 * removes the book locally and on the server, then reloads. Without a login the empty view becomes
 * a prompt that opens LoginActivity when tapped.
 */
package com.norsalix.android.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.norsalix.android.R;
import com.norsalix.android.activity.BookDetailActivity;
import com.norsalix.android.activity.LoginActivity;
import com.norsalix.android.adapter.BookGridAdapter;
import com.norsalix.android.application.MyApplication;
import com.norsalix.android.model.bean.DataWithMetaResponse;
import com.norsalix.android.model.bean.SimpleBook;
import com.norsalix.android.utils.CustomUtils;
import com.norsalix.android.utils.SwpipeListViewOnScrollListener;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 书柜
 * A simple {@link Fragment} subclass.
 */
public class BookshelfFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Any type other than TYPE_FAVORITE, including the TYPE_ALL default, loads the whole
     * bookshelf.
     */
    public static final int TYPE_ALL = 1;
    public static final int TYPE_FAVORITE = 2;
    private static final String ARG_TYPE = "type";

    private int type = TYPE_ALL;
    private GridView gridView;
    private BookGridAdapter bookGridAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView tvText;
    private ImageView ivIcon;
    /**
     * Position of the last long-pressed cell; -1 means no cell has been pressed yet, which the
     * delete menu checks.
     */
    private int gridPosition = -1;
    /**
     * True while a pull-to-refresh request is in flight, so repeated pulls start no second fetch;
     * updateBookGrid and the logged-out branch of fetchData reset it.
     */
    private boolean isRefresh = false;

    public BookshelfFragment() {
        // Required empty public constructor
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser){
        // isVisible() is false until the fragment's view is attached, so visibility hints sent
        // before onViewCreated, when gridView and the adapter do not exist yet, trigger no fetch;
        // later swipes onto this page reload it.
        if (isVisible() && isVisibleToUser) {
            fetchData();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    public static BookshelfFragment newInstance(int type) {
        BookshelfFragment fragment = new BookshelfFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getInt(ARG_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_bookshelf, container, false);

        // 下拉刷新
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!isRefresh) {
                    isRefresh = true;
                    fetchData();
                }
            }
        });
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);

        gridView = (GridView) view.findViewById(R.id.gridView);
        // Nested scrolling is only available from Lollipop on, so older versions skip this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            gridView.setNestedScrollingEnabled(true);
        }
        gridView.setOnScrollListener(new SwpipeListViewOnScrollListener(swipeRefreshLayout));
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(new GridView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                gridPosition = position;
                Log.i("HB", "onItemLongClick:gridPosition: " + gridPosition);
                return false;
            }
        });
        registerForContextMenu(gridView);

        // The empty view carries both the no-books message and the login prompt; the grid shows it
        // whenever the adapter is empty.
        View emptyView = view.findViewById(R.id.empty);
        ivIcon = (ImageView) emptyView.findViewById(R.id.iv_icon);
        tvText = (TextView) emptyView.findViewById(R.id.tv_text);
        gridView.setEmptyView(emptyView);
        updateEmptyView();
        return view;
    }

    public void updateEmptyView() {
        // Listeners are cleared first so the login-prompt taps set by fetchData or onResume stop
        // opening LoginActivity once the user is signed in. Favourites get a 40dp heart icon,
        // every other type a 48dp bookmark.
        tvText.setOnClickListener(null);
        ivIcon.setOnClickListener(null);
        if (type == TYPE_FAVORITE) {
            ivIcon.setImageDrawable(
                    new IconicsDrawable(getContext()).icon(GoogleMaterial.Icon.gmd_favorite).colorRes(R.color.grid_empty_icon).sizeDp(40));
            tvText.setText("暂无收藏");
        } else {
            ivIcon.setImageDrawable(
                    new IconicsDrawable(getContext()).icon(GoogleMaterial.Icon.gmd_bookmark).colorRes(R.color.grid_empty_icon).sizeDp(48));
            tvText.setText("暂无图书");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // 加载 gridView 数据
        bookGridAdapter = new BookGridAdapter(getContext());
        fetchData();
        gridView.setAdapter(bookGridAdapter);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The detail screen is opened by book id, with the adapter's long item id narrowed to int;
        // title, author, cover image and rating are passed along as extras too.
        Intent intent = new Intent(getContext(), BookDetailActivity.class);
        intent.putExtra("type", BookDetailActivity.BOOK_ID);
        intent.putExtra("value", (int)bookGridAdapter.getItemId(position));

        SimpleBook item = (SimpleBook)bookGridAdapter.getItem(position);

        intent.putExtra("image", item.getImage());
        intent.putExtra("name", item.getTitle());
        intent.putExtra("author", item.getAuthor());
        intent.putExtra("rate", item.getRate());

        startActivity(intent);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Group 1, item id 1, order 1; onContextItemSelected recognises delete by item id 1.
        menu.add(1, 1, 1, "删除");
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Log.i("HB", "onContextItemSelected:adapter.getCount(): " + bookGridAdapter.getCount());
        Log.i("HB", "onContextItemSelected:gridPosition: " + gridPosition);
        // gridPosition stays -1 until a long press, so the menu does nothing before a cell has
        // been pressed. Every page of the pager is offered the item: only the one on screen takes it.
        if (getUserVisibleHint() && item.getItemId() == 1 && gridPosition != -1) {
            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(getContext(), SweetAlertDialog.WARNING_TYPE)
                .setTitleText("确定删除这本图书吗")
                .setContentText("删除后将无法恢复。")
                .setConfirmText("是的")
                .setCancelText("取消")
                .showCancelButton(true)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        // The removal runs 800 ms after the dialog starts its dismiss animation,
                        // and gridPosition is read at that moment, not when the menu item was
                        // chosen.
                        sDialog.dismissWithAnimation();
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The book is read before deleteItem so its id survives the
                                // removal, which shifts later cells down by one position.
                                SimpleBook book = (SimpleBook) bookGridAdapter.getItem(gridPosition);
                                // Removing locally first updates the grid at once; both server
                                // outcomes end in fetchData, so the grid is then reloaded from the
                                // server's list.
                                bookGridAdapter.deleteItem(gridPosition);
                                bookGridAdapter.notifyDataSetChanged();
                                // 发送网络请求删除服务器中的图书数据
                                MyApplication.getApiService().removeBookFromBookShelf(book.getId())
                                        .enqueue(new Callback<ResponseBody>() {
                                            @Override
                                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                                if (response.isSuccessful()) {
                                                    Log.d("_API", "图书删除成功");
                                                    CustomUtils.showShortToast("图书删除成功");
                                                } else {
                                                    Log.d("_API", "图书删除失败，请稍后重试");
                                                    CustomUtils.showShortToast("图书删除失败，请稍后重试");
                                                }
                                                // 重新读取数据
                                                fetchData();
                                            }
                                            @Override
                                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                                CustomUtils.showNetWorkOrSystemError();
                                                // 重新读取数据
                                                fetchData();
                                            }
                                        });
                            }
                        }, 800);
                    }
                });
            sweetAlertDialog.show();
            return true;
        } else {
            // Other items, or this item on a page that is not on screen, go to the default handler
            // and are not consumed here.
            return super.onContextItemSelected(item);
        }
    }

    /**
     * Called at the end of every fetchData response path, success or failure, so the spinner stops
     * and isRefresh is cleared for the next pull.
     */
    public void updateBookGrid() {
        bookGridAdapter.notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(false);
        isRefresh = false;
    }

    public void fetchData() {
        // Signed out: the empty view turns into a tappable login prompt handled by onClick, and
        // the grid is emptied so that view shows; no request is sent.
        if (!CustomUtils.isLogin()) {
            tvText.setText("请登录后使用书柜");
            tvText.setOnClickListener(this);
            ivIcon.setOnClickListener(this);

            swipeRefreshLayout.setRefreshing(false);
            isRefresh = false;
            bookGridAdapter.clear();
            bookGridAdapter.notifyDataSetChanged();
        } else {
            // Restores the normal empty-view text and drops the login-prompt listeners before
            // loading.
            updateEmptyView();
            Log.i("HB", type + "GridFragment.fetchData start");
            if (type == TYPE_FAVORITE) {
                Log.i("_API", "[myFavouriteBooks] start myFavouriteBooks");
                // 读取收藏图书
                MyApplication.getApiService()
                        .myFavouriteBooks(1, 21)
                        .enqueue(new Callback<DataWithMetaResponse<SimpleBook>>() {
                            @Override
                            public void onResponse(Call<DataWithMetaResponse<SimpleBook>> call, Response<DataWithMetaResponse<SimpleBook>> response) {
                                if (response.isSuccessful() && response.body() != null) {
                                    bookGridAdapter.setData(response.body().getData());
                                } else {
                                    // 如果 accessToken 没有正常获取，则删除本地用户信息
                                    if (!MyApplication.accessTokenIsRefreshing && MyApplication.getAccessToken() == null) {
                                        Log.d("_APP", "[myFavouriteBooks] Token 失效, 清除本地数据");
                                        CustomUtils.clearUserInfo(MyApplication.getContext());
                                        CustomUtils.showShortToast("请先登录");
                                        bookGridAdapter.clear();
                                    }
                                }
                                updateBookGrid();
                            }
                            @Override
                            public void onFailure(Call<DataWithMetaResponse<SimpleBook>> call, Throwable t) {
                                Log.i("_API", "[myFavouriteBooks] internet error / timeout");
                                CustomUtils.showNetWorkOrSystemError();
                                updateBookGrid();
                            }
                        });
            } else {
                // 读取书柜
                Log.i("_API", "[myBookShelf] start");
                MyApplication.getApiService()
                        .myBookShelf(1, 50)
                        .enqueue(new Callback<DataWithMetaResponse<SimpleBook>>() {
                            @Override
                            public void onResponse(Call<DataWithMetaResponse<SimpleBook>> call, Response<DataWithMetaResponse<SimpleBook>> response) {
                                Log.i("_API", "[myBookShelf] receive response");
                                if (response.isSuccessful() && response.body() != null) {
                                    Log.i("_API", "[myBookShelf] response.isSuccessful");
                                    bookGridAdapter.setData(response.body().getData());
                                } else {
                                    try {
                                        // The error body is logged only for the bookshelf list,
                                        // not for favourites.
                                        Log.i("_API", "[myBookShelf] response.failed " + response + "," + (response.errorBody() == null ? "" : response.errorBody().string()));
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    // 如果 accessToken 没有正常获取，则删除本地用户信息
                                    if (!MyApplication.accessTokenIsRefreshing && MyApplication.getAccessToken() == null) {
                                        Log.d("_APP", "[myBookShelf] 本地 Token 失效, 清除本地数据");
                                        CustomUtils.clearUserInfo(MyApplication.getContext());
                                        CustomUtils.showShortToast("请先登录");
                                        bookGridAdapter.clear();
                                    }
                                }
                                updateBookGrid();
                            }
                            @Override
                            public void onFailure(Call<DataWithMetaResponse<SimpleBook>> call, Throwable t) {
                                Log.i("_API", "[myBookShelf] internet error / timeout");
                                CustomUtils.showNetWorkOrSystemError();
                                updateBookGrid();
                            }
                        });
            }
            Log.i("HB", type + "GridFragment.fetchData end");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("HB", type + "GridFragment.onResume");

        // A signed-out user sees the login prompt without a request, while a signed-in user gets a
        // fresh load each time the fragment resumes.
        if (!CustomUtils.isLogin()) {
            tvText.setText("请登录后使用书柜");
            tvText.setOnClickListener(this);
            ivIcon.setOnClickListener(this);
        } else {
            updateEmptyView();
            fetchData();
        }
    }

    @Override
    public void onClick(View view) {
        // Click listeners pointing here are set only on the login prompt in the empty view, so
        // every click opens LoginActivity.
        Intent intent = new Intent(MyApplication.getContext(), LoginActivity.class);
        startActivity(intent);
    }

}
