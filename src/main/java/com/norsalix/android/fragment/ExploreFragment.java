/*
 * Builds the discovery screen: an image carousel, a grid of popular tags and two rows of books,
 * all filled from one Explore response fetched through the app's API service. onCreateView finds
 * and configures the views, shows the refresh spinner and calls fetchData. Both fetch callbacks
 * end in updateUI, which rebuilds every section from exploreData. Pull-to-refresh goes through
 * onRefresh, guarded by isRefresh, and updateUI clears that flag and the spinner. Taps on a
 * carousel page, a tag or a book read exploreData and tagData to open a link, a tag search or the
 * book detail screen.
 */
package com.norsalix.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.norsalix.android.R;
import com.norsalix.android.activity.BookDetailActivity;
import com.norsalix.android.activity.SearchActivity;
import com.norsalix.android.application.MyApplication;
import com.norsalix.android.model.bean.Explore;
import com.norsalix.android.model.bean.SimpleBook;
import com.norsalix.android.utils.CustomUtils;
import com.norsalix.android.utils.Utils;
import com.norsalix.android.view.ExploreBookView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 图书发现界面
 * A simple {@link Fragment} subclass.
 * Use the {@link ExploreFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ExploreFragment extends Fragment
        implements BaseSliderView.OnSliderClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Keys for the two string arguments. onCreate copies them into mParam1 and mParam2, which this
     * class uses only in the log call in onCreateView.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final float SLIDER_HEIGHT_RATIO = 0.42f;                     // 轮播图高度与屏幕宽度比
    private static final String TAG = "ExploreFragment";                        // 日志用TAG

    private static final int TAG_MAX_AMOUNT = 12;                               // tag最多显示个数

    private NestedScrollView nsScrollView;                                      // 界面滚动子View
    private SwipeRefreshLayout swipeRefreshLayout;                              // 下拉刷新控件
    private String mParam1;                                                     // fragment启动参数
    private String mParam2;                                                     // fragment启动参数
    private LinearLayout llNewBooks;                                            // 近期出版书籍容器布局
    private LinearLayout llHotBooks;                                            // 昨日热门书籍容器布局
    private SliderLayout sliderShow;                                            // 轮播图所有轮播页
    private View rootView;
    private GridView gridView;                                                  // tag显示控件
    /**
     * Rows for the tag SimpleAdapter; the "text" entry of each map fills tv_explore_tag. The
     * adapter is built on this list, so updateUI clears and refills the same list and then
     * notifies the adapter.
     */
    private List<Map<String, Object>> tagData;                                  // tag会显示的数据
    private SimpleAdapter tagAdapter;                                           // tag所用适配器
    private boolean isRefresh = false;                                          // 是否正在刷新
    /**
     * Starts as an empty Explore in onCreateView. Only a successful response with a non-null body
     * replaces it, so an error or failure redraws the previous data.
     */
    private Explore exploreData;                                                // 服务器返回所有数据

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ExploreFragment.
     */
    public static ExploreFragment newInstance(String param1, String param2) {
        ExploreFragment fragment = new ExploreFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Fresh containers are created for each new view; updateUI and the tag click handler read
        // them.
        exploreData = new Explore();
        tagData = new ArrayList<>();

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_explore, container, false);

        // 获取所有控件
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_explore);
        sliderShow = (SliderLayout) rootView.findViewById(R.id.slider_explore);
        llNewBooks = (LinearLayout) rootView.findViewById(R.id.ll_explore_newbooks);
        llHotBooks = (LinearLayout) rootView.findViewById(R.id.ll_explore_hotbooks);
        nsScrollView = (NestedScrollView) rootView.findViewById(R.id.nested_scroll_view);

        // 对所有控件进行设置
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        sliderShow.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);
        // Carousel height is the screen width times the ratio, truncated to int; for example, a
        // 1080 px wide screen gives 1080 × 0.42 = 453.6, so 453 px.
        sliderShow.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (int) (Utils.getWindowWidthPixels() * SLIDER_HEIGHT_RATIO)
        ));


        // 用于显示tag的gridview
        gridView = (GridView) rootView.findViewById(R.id.grid_explore);
        // Binds the "text" value of each tagData map to the tv_explore_tag view in the
        // fragment_explore_tagitem layout.
        String[] from = new String[]{"text"};
        int[] to = new int[]{R.id.tv_explore_tag};
        tagAdapter = new SimpleAdapter(getContext(), tagData,
                R.layout.fragment_explore_tagitem, from, to);
        gridView.setAdapter(tagAdapter);
        // position indexes tagData, the list the grid's adapter was built on, so it picks the
        // tapped tag. That tag's text becomes the search keyword, sent with the fixed search
        // extras.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getContext(), SearchActivity.class);
                intent.putExtra("show_type", "book_detail");
                intent.putExtra("search_source", "all");
                intent.putExtra("search_type", "标签");
                intent.putExtra("search_keyword", (String) tagData.get(position).get("text"));
                startActivity(intent);
            }
        });

        // 同步服务器数据到界面
        swipeRefreshLayout.setProgressViewOffset(false, 0, Utils.dpToPx(24));
        swipeRefreshLayout.setRefreshing(true);
        fetchData();

        Log.i(mParam1, mParam2);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * 点击轮播图上的页时，日志记录被点击的是哪一页
     *
     * @param slider 被点击的一页
     */
    @Override
    public void onSliderClick(BaseSliderView slider) {
        // The index is the page's position in the slider list, stored in its bundle by updateUI,
        // so it selects the matching Explore.Slider. For example, tapping the third page reads
        // index 2 and opens the URL of sliders.get(2).
        Utils.i(TAG, "click slider at index: " + slider.getBundle().get("index"));
        int index = (int) slider.getBundle().get("index");

        // 如果exploreData中有轮播图，利用工具函数识别被点击的轮播图至跳转页面
        if (exploreData != null && exploreData.getSlider() != null) {
            List<Explore.Slider> sliders = exploreData.getSlider().getData();
            CustomUtils.goUrl(sliders.get(index).getUrl());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStop() {
        // Stops the carousel's automatic paging when the fragment stops.
        sliderShow.stopAutoCycle();
        super.onStop();
    }

    /**
     * Rebuilds every section from exploreData on each call. It clears the old slider pages, tags
     * and book views first, so repeated refreshes do not stack duplicates. Everything after the
     * slider-list null check, including clearing isRefresh and the spinner, runs only when that
     * list is non-null.
     */
    public void updateUI() {
        // 获得服务器返回的轮播图相关信息并设置 轮播图
        List<Explore.Slider> lstSlider = exploreData.getSlider().getData();
        sliderShow.removeAllSliders();
        if (lstSlider != null) {
            for (int i = 0; i < lstSlider.size(); i++) {
                // One page per slider entry, showing that entry's picture. This fragment is its
                // click listener.
                DefaultSliderView defaultSliderView = new DefaultSliderView(getContext());
                defaultSliderView
                        .image(lstSlider.get(i).getPic());
                defaultSliderView.setOnSliderClickListener(this);

                // Stores the page's position under "index", which onSliderClick reads back to find
                // the entry.
                Bundle bundle = new Bundle();
                bundle.putInt("index", i);
                defaultSliderView.bundle(bundle);

                sliderShow.addSlider(defaultSliderView);
            }

            // 获得服务器返回的Tag相关信息并设置hottag
            tagData.clear();
            List<String> lstTags = exploreData.getHottag().getData();
            // At most TAG_MAX_AMOUNT tags are shown; for example, 20 tags from the server yield
            // only the first 12, and 5 tags yield all 5.
            for (int i = 0; i < TAG_MAX_AMOUNT && i < lstTags.size(); i++) {
                Map<String, Object> item = new HashMap<>();
                item.put("text", lstTags.get(i));
                tagData.add(item);
            }
            tagAdapter.notifyDataSetChanged();

            // 获得服务器返回的近期出版图书相关信息并设置书籍封面、书名
            final List<SimpleBook> lstNewBooks = exploreData.getLatestbook().getData();
            llNewBooks.removeAllViews();
            for (int i = 0; i < lstNewBooks.size(); i++) {
                final ExploreBookView bookView = new ExploreBookView(getContext(), lstNewBooks.get(i));
                // Copied to a final local so that each click handler keeps its own position; for
                // example, the third item always reads lstNewBooks.get(2).
                final int index = i;
                LinearLayout bookItem = (LinearLayout) bookView.getView();
                bookItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends the book's ID as value, plus its cover, title, author and rating,
                        // so the detail screen has them at launch.
                        Intent intent = new Intent(getContext(), BookDetailActivity.class);
                        intent.putExtra("type", BookDetailActivity.BOOK_ID);
                        intent.putExtra("value", lstNewBooks.get(index).getId());
                        intent.putExtra("image", lstNewBooks.get(index).getImage());
                        intent.putExtra("name", lstNewBooks.get(index).getTitle());
                        intent.putExtra("author", lstNewBooks.get(index).getAuthor());
                        intent.putExtra("rate", lstNewBooks.get(index).getRate());
                        startActivity(intent);
                    }
                });
                llNewBooks.addView(bookItem);
                // The item's layout params are edited after addView: width fixed at 92 dp, with a
                // 16 dp margin on the left of each item.
                LinearLayout.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)
                        bookItem.getLayoutParams();
                params.width = Utils.dpToPx(92);
                params.setMargins(Utils.dpToPx(16), 0, 0, 0);
            }

            // 获得服务器返回的热门图书相关信息并设置书籍封面、书名
            final List<SimpleBook> lstHotBooks = exploreData.getTopchart().getData();
            llHotBooks.removeAllViews();
            for (int i = 0; i < lstHotBooks.size(); i++) {
                final ExploreBookView bookView = new ExploreBookView(getContext(), lstHotBooks.get(i));
                final int index = i;
                LinearLayout bookItem = (LinearLayout) bookView.getView();
                bookItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), BookDetailActivity.class);
                        intent.putExtra("type", BookDetailActivity.BOOK_ID);
                        intent.putExtra("value", lstHotBooks.get(index).getId());
                        intent.putExtra("image", lstHotBooks.get(index).getImage());
                        intent.putExtra("name", lstHotBooks.get(index).getTitle());
                        intent.putExtra("author", lstHotBooks.get(index).getAuthor());
                        intent.putExtra("rate", lstHotBooks.get(index).getRate());
                        startActivity(intent);
                    }
                });
                llHotBooks.addView(bookItem);
                LinearLayout.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)
                        bookItem.getLayoutParams();
                params.width = Utils.dpToPx(92);
                params.setMargins(Utils.dpToPx(16), 0, 0, 0);
            }

            // 取消刷新至初始状态
            isRefresh = false;
            swipeRefreshLayout.setRefreshing(false);
            nsScrollView.smoothScrollTo(0, 0);
        }
    }

    /**
     * 刷新界面
     */
    @Override
    public void onRefresh() {
        // Ignored while a load is out; updateUI clears the flag when it finishes drawing.
        if (!isRefresh) {
            isRefresh = true;
            fetchData();
        }
    }

    // 发送请求至服务器
    public void fetchData() {
        // 获得服务器中数据
        MyApplication.getInstance().getApiService().getExplore().enqueue(new Callback<Explore>() {
            @Override
            public void onResponse(Call<Explore> call, Response<Explore> response) {
                //请求处理
                if (response.isSuccessful() && response.body() != null) {
                    exploreData = response.body();
                }

                updateUI();
            }

            @Override
            public void onFailure(Call<Explore> call, Throwable t) {
                CustomUtils.showNetWorkOrSystemError();
                updateUI();
            }
        });
    }

    /**
     * Declares one callback method that receives a Uri.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
