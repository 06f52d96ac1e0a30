/*
 * Screen that runs two API calls on creation and only logs their outcome. It requests an OAuth
 * access token with the password grant, the app's client id and secret and a fixed user name and
 * password, and separately fetches the explore data through ApiService. Both calls are enqueued
 * asynchronously, so their callbacks may arrive in either order, and nothing from either response
 * is stored or shown.
 */
package com.norsalix.android.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.norsalix.android.R;
import com.norsalix.android.application.MyApplication;
import com.norsalix.android.model.bean.AccessToken;
import com.norsalix.android.model.bean.Explore;
import com.norsalix.android.model.bean.SimpleBook;
import com.norsalix.android.model.data.ApiService;
import com.norsalix.android.model.data.OAuthService;
import com.norsalix.android.utils.ErrorUtils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class TestActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        Call<AccessToken> call = MyApplication.getOAuthService().getAccessToken(
                OAuthService.ACCESS_GRANT_TYPE,
                MyApplication.clientId,
                MyApplication.clientSecret,
                "user@mail.example",
                "YOUR_PASSWORD");
        call.enqueue(new retrofit2.Callback<AccessToken>() {
            @Override
            public void onResponse(Call<AccessToken> call, Response<AccessToken> response) {
                // A non-2xx reply is decoded by ErrorUtils.parseError and its message logged;
                // network or conversion failures land in onFailure instead.
                if (response.isSuccessful()) {
                    Log.d("OAUTH", "success");
                } else {
                    Log.d("OAUTH", "error: " + ErrorUtils.parseError(response).getMessage());
                }
            }

            @Override
            public void onFailure(Call<AccessToken> call, Throwable t) {
                Log.d("OAUTH", "failed" + t.getMessage());
            }
        });
        ApiService apiService = MyApplication.getApiService();
        Call<Explore> explore = apiService.getExplore();
        // Not chained to the token request: it starts at once without waiting for a token.
        explore.enqueue(new retrofit2.Callback<Explore>() {
            @Override
            public void onResponse(Call<Explore> call, Response<Explore> response) {
                // On success, logs the first entry of each of the four explore sections: slider
                // title, latest-book and top-chart titles, and the first hot tag.
                if (response.isSuccessful()) {
                    Log.d("_API", "getExplore success");
                    List<Explore.Slider> sliders = response.body().getSlider().getData();
                    Log.d("_API", "getExplore success Slider: " + sliders.get(0).getTitle());

                    List<SimpleBook> books = response.body().getLatestbook().getData();
                    Log.d("_API", "getExplore success Lastestbook: " + books.get(0).getTitle());

                    List<SimpleBook> books2 = response.body().getTopchart().getData();
                    Log.d("_API", "getExplore success Topchart: " + books2.get(0).getTitle());

                    List<String> tags = response.body().getHottag().getData();
                    Log.d("_API", "getExplore success Hottag: " + tags.get(0));

                } else {
                    Log.d("_API", "getExplore failed: " + ErrorUtils.parseError(response).getMessage());
                }
            }

            @Override
            public void onFailure(Call<Explore> call, Throwable t) {
                Log.d("_API", "getExplore failed" + t.getMessage());
            }
        });

    }

}
