/*
 * Shows the current account's notifications in a pull-to-refresh list, with a shared empty-state
 * view that doubles as a login prompt. getData is the single entry point: when logged out it turns
 * the empty view into a clickable prompt that opens LoginActivity through onClick, and when logged
 * in it resets that view and enqueues an asynchronous request whose callbacks both end in
 * updateUI. updateUI picks list or empty view, hands the data to the adapter and stops the refresh
 * spinner. data and adapter are created in onCreate and the views in onCreateView, so getData may
 * only run once the view exists, which is why it is called from onViewCreated and guarded in
 * setUserVisibleHint.
 */
package com.norsalix.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.norsalix.android.R;
import com.norsalix.android.activity.LoginActivity;
import com.norsalix.android.adapter.NotificationAdapter;
import com.norsalix.android.application.MyApplication;
import com.norsalix.android.model.bean.DataWithMetaResponse;
import com.norsalix.android.model.bean.Notification;
import com.norsalix.android.utils.CustomUtils;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationFragment extends Fragment implements View.OnClickListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * True while a pull-to-refresh load is in flight; onRefresh ignores further pulls until
     * updateUI or the logged-out branch of getData sets it back to false.
     */
    private boolean isRefresh = false;
    NotificationAdapter adapter;
    RecyclerView recyclerView;
    /**
     * Replaced wholesale by the list from a successful response, so after a load it may be a
     * different object from the one created in onCreate; a failed load leaves the previous
     * contents in place.
     */
    private List<Notification> data;
    View emptyView;
    private ImageView ivIcon;
    private TextView tvText;

    public static NotificationFragment newInstance() {
        NotificationFragment fragment = new NotificationFragment();
        return fragment;
    }

    private void getData() {

        // Clears the list and the adapter so notifications loaded before logging out are not left
        // on screen, nor shown again to the next account.
        if(!CustomUtils.isLogin()) {
            tvText.setText("请登录后查看消息");
            tvText.setOnClickListener(this);
            ivIcon.setOnClickListener(this);

            // The logged-out branch never reaches updateUI, so the spinner and the guard flag must
            // be reset here or a pull would leave both stuck.
            swipeRefreshLayout.setRefreshing(false);
            isRefresh = false;

            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);

            data.clear();
            adapter.clear();
            adapter.notifyDataSetChanged();
        } else {

            //登录状态
            updateEmptyView();

            // Called with the arguments 1 and 200 on every load, so each refresh replaces the
            // whole list rather than appending to it.
            Call<DataWithMetaResponse<Notification>> call = MyApplication.getApiService().myNotifications(1, 200);
            if (call != null) {
                // Retrofit on Android runs these callbacks on the main thread by default, which
                // lets them touch views through updateUI directly.
                call.enqueue(new Callback<DataWithMetaResponse<Notification>>() {
                    @Override
                    public void onResponse(Call<DataWithMetaResponse<Notification>> call, Response<DataWithMetaResponse<Notification>> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            Log.d("_APP", "我的消息列表获取成功");
                            // Only a successful response with a body changes data; on an error
                            // response the old list stays and updateUI shows it again.
                            data = response.body().getData();
                        } else {
                            try {
                                Log.d("Shugui", "API 接口返回错误" + (response.errorBody() == null ? "" : response.errorBody().string()));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }
                        // Runs on both success and error so the spinner stops and isRefresh is
                        // cleared even when nothing new arrived.
                        updateUI();
                    }

                    @Override
                    public void onFailure(Call<DataWithMetaResponse<Notification>> call, Throwable t) {
                        CustomUtils.showNetWorkOrSystemError();
                        // A network failure also goes through updateUI for the same reason, after
                        // the error notice is shown.
                        updateUI();
                    }
                });
            }
        }
    }

    /**
     * Puts the empty view back into its logged-in form: the login listeners are removed so a tap
     * no longer opens LoginActivity, and the prompt text is swapped for a 40dp notification icon
     * and a no-messages text.
     */
    private void updateEmptyView() {
        tvText.setOnClickListener(null);
        ivIcon.setOnClickListener(null);
        ivIcon.setImageDrawable(new IconicsDrawable(getContext())
                .icon(GoogleMaterial.Icon.gmd_notifications)
                .colorRes(R.color.grid_empty_icon)
                .sizeDp(40));
        tvText.setText("暂无消息");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The hint can arrive while the fragment is not visible or has no view yet, and getData
        // touches views, so a load runs only when the fragment is both visible and being shown to
        // the user.
        if (isVisible() && isVisibleToUser) {
            getData();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than in onCreateView so the list and adapter outlive a destroyed and
        // recreated view and are ready before the RecyclerView is attached.
        data = new ArrayList<>();
        adapter = new NotificationAdapter(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_notification, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.notifications_list);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.notifications_swipe);
        //为SwipeRefreshLayout设置监听器
        swipeRefreshLayout
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Prevents overlapping requests when the user pulls again before the
                        // previous load has finished.
                        if (!isRefresh) {
                            isRefresh = true;
                            getData();
                        }

                    }
                });
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);

        Context context = view.getContext();

        //recyclerView
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getContext()).colorResId(R.color.line_w).sizeResId(R.dimen.divider).build());
        recyclerView.setAdapter(adapter);


        // ivIcon and tvText are looked up inside the empty view, and updateEmptyView below needs
        // both to be bound first.
        emptyView = view.findViewById(R.id.empty);
        ivIcon = (ImageView) emptyView.findViewById(R.id.iv_icon);
        tvText = (TextView) emptyView.findViewById(R.id.tv_text);

        updateEmptyView();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // First load once the view hierarchy exists; getData would fail on unbound views if called
        // earlier.
        getData();
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * 更新UI
     */
    public void updateUI() {
        // An empty list, whether the server returned none or nothing has loaded yet, shows the
        // empty view instead of the list.
        if (data.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }

        adapter.setData(data);
        adapter.notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(false);
        isRefresh = false;

    }

    @Override
    public void onClick(View v) {
        // Reached only from the icon and text of the logged-out prompt, since updateEmptyView
        // removes these listeners again.
        Intent intent = new Intent(MyApplication.getContext(), LoginActivity.class);
        startActivity(intent);
    }
}
