package com.norsalix.android.model.data;

import com.norsalix.android.model.bean.Book;
import com.norsalix.android.model.bean.Comment;
import com.norsalix.android.model.bean.CommentWithUser;
import com.norsalix.android.model.bean.DataResponse;
import com.norsalix.android.model.bean.DataWithMetaResponse;
import com.norsalix.android.model.bean.Excerpt;
import com.norsalix.android.model.bean.ExcerptWithUser;
import com.norsalix.android.model.bean.Explore;
import com.norsalix.android.model.bean.Favourite;
import com.norsalix.android.model.bean.Feedback;
import com.norsalix.android.model.bean.Like;
import com.norsalix.android.model.bean.Notification;
import com.norsalix.android.model.bean.SimpleBook;
import com.norsalix.android.model.bean.User;
import com.norsalix.android.model.bean.UserProfile;
import com.norsalix.android.model.bean.Version;

import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * API 接口服务
 *
 */

public interface ApiService {

    // 获取版本信息
    @GET("update/android/{sn}")
    Call<DataResponse<Version>> getAppUpdateInfo(@Path("sn") int sn);

    // 发送验证码
    @POST("verifycode/{way}/{type}/{receiver}")
    Call<ResponseBody> sendVerifyCode(@Path("way")String way, @Path("type")String type, @Path("receiver")String receiver);

    // 根据 ISBN 获取书籍信息
    @GET("books/isbn/{isbn}")
    Call<DataResponse<Book>> getBookByISBN(@Path("isbn") String isbn);

    // 根据 ID 获取书籍信息
    @GET("books/id/{id}")
    Call<DataResponse<Book>> getBookByID(@Path("id") int id);

    // 根据 ISBN 获取书籍简介
    @GET("books/isbn/{isbn}/intro")
    Call<DataResponse<Book>> getBookIntroByISBN(@Path("isbn") String isbn);

    // 根据 ID 获取书籍简介
    @GET("books/id/{id}/intro")
    Call<DataResponse<Book>> getBookIntroByID(@Path("id") int id);

    // 获取用户列表
    @GET("users")
    Call<DataWithMetaResponse<User>> getUserList(@Query("page") int page,
                                                 @Query("per_page") int per_page);

    // 根据 ID 获取用户信息
    @GET("users/{id}")
    Call<DataResponse<UserProfile>> getUserByID(@Path("id") int id);


    // 获取发现页内容
    @GET("explore")
    Call<Explore> getExplore();

    // 注册
    @FormUrlEncoded
    @POST("users")
    Call<DataResponse<User>> regUser(@Field("username") String username,
                                     @Field("email") String email,
                                     @Field("phone") String phone,
                                     @Field("code") String code,
                                     @Field("password") String password,
                                     @Field("intro") String intro);

    // 获取我的个人信息
    @GET("users/me")
    Call<DataResponse<UserProfile>> myProfile();

    // 更新个人信息
    @FormUrlEncoded
    @POST("users/me")
    Call<DataResponse<User>> updateProfile(@Field("username") String username,
                                           @Field("password") String password,
                                           @Field("intro") String intro);

    // 上传头像
    @Multipart
    @POST("users/me/avatar")
    Call<Response> uploadAvatar(@Part("image") RequestBody avatar);

    // 根据 ISBN 添加书籍到书架
    @POST("users/me/books/isbn/{isbn}")
    Call<ResponseBody> addBookToBookShelfByISBN(@Path("isbn") String isbn);

    // 根据 ID 添加书籍到书架
    @POST("users/me/books/id/{id}")
    Call<ResponseBody> addBookToBookShelfByID(@Path("id") int id);

    // 从书架中删除书籍
    @DELETE("users/me/books/{id}")
    Call<ResponseBody> removeBookFromBookShelf(@Path("id") int id);

    // 获取我的书架
    @GET("users/me/books")
    Call<DataWithMetaResponse<SimpleBook>> myBookShelf(@Query("page") int page,
                                                       @Query("per_page") int per_page);

    // 获取我的通知列表
    @GET("notifications")
    Call<DataWithMetaResponse<Notification>> myNotifications(@Query("page") int page,
                                                                    @Query("per_page") int per_page);

    // 删除通知
    @DELETE("notifications/{id}")
    Call<ResponseBody> deleteNotification(@Path("id") int id);


    // 添加收藏
    @FormUrlEncoded
    @POST("favourites")
    Call<DataResponse<Favourite>> addFavourite(@Field("favourable_type") String favourable_type,
                                   @Field("favourable_id") int favourable_id);

    // 根据 ID 取消书籍收藏
    @DELETE("favourites/book/{id}")
    Call<ResponseBody> removeFavouriteBook(@Path("id") int id);

    // 根据 ID 取消短评收藏
    @DELETE("favourites/excerpt/{id}")
    Call<ResponseBody> removeFavouriteExcerpt(@Path("id") int id);

    // 获取我收藏的书籍列表
    @GET("favourites/book")
    Call<DataWithMetaResponse<SimpleBook>> myFavouriteBooks(@Query("page") int page,
                                                            @Query("per_page") int per_page);

    // 获取我收藏的短评列表
    @GET("favourites/excerpt")
    Call<DataWithMetaResponse<Excerpt>> myFavouriteExcerpts(@Query("page") int page,
                                                            @Query("per_page") int per_page);

    // 添加点赞
    @FormUrlEncoded
    @POST("likes")
    Call<DataResponse<Like>> addLike(@Field("likeable_type") String likeable_type,
                                           @Field("likeable_id") int likeable_id);

    // 根据 ID 取消评论点赞
    @DELETE("likes/comment/{id}")
    Call<ResponseBody> removeLikeComment(@Path("id") int id);


    // 根据 ID 取消短评点赞
    @DELETE("likes/excerpt/{id}")
    Call<ResponseBody> removeLikeExcerpt(@Path("id") int id);


    // 根据 ISBN 获取评论列表
    @GET("books/isbn/{isbn}/comments?include=user")
    Call<DataWithMetaResponse<CommentWithUser>> getCommentListByBookISBN(@Path("isbn") String isbn,
                                                                         @Query("page") int page,
                                                                         @Query("per_page") int per_page);

    // 根据 ID 获取评论列表
    @GET("books/id/{id}/comments?include=user")
    Call<DataWithMetaResponse<CommentWithUser>> getCommentListByBookID(@Path("id") int id,
                                                                       @Query("page") int page,
                                                                       @Query("per_page") int per_page);

    // 添加评论
    @FormUrlEncoded
    @POST("comments")
    Call<DataResponse<Comment>> createComment(@Field("type") String type,
                                                 @Field("id") String id,
                                                 @Field("content") String content);


    // 根据 ISBN 获取短评列表
    @GET("books/isbn/{isbn}/excerpts?include=user")
    Call<DataWithMetaResponse<ExcerptWithUser>> getExcerptListByBookISBN(@Path("isbn") String isbn,
                                                                         @Query("page") int page,
                                                                         @Query("per_page") int per_page);

    // 根据 ID 获取短评列表
    @GET("books/id/{id}/excerpts?include=user")
    Call<DataWithMetaResponse<ExcerptWithUser>> getExcerptListByBookID(@Path("id") int id,
                                                                       @Query("page") int page,
                                                                       @Query("per_page") int per_page);


    // 根据 ID 获取短评
    @GET("excerpts/{id}?include=user")
    Call<DataResponse<ExcerptWithUser>> getExcerptByID(@Path("id") int id);


    // 添加短评
    @FormUrlEncoded
    @POST("excerpts")
    Call<DataResponse<Excerpt>> createExcerpt(@Field("type") String type,
                                                 @Field("id") String id,
                                                 @Field("content") String content,
                                                 @Field("note") String note,
                                                 @Field("private") int is_private);

    // 根据 ID 删除短评
    @DELETE("excerpts/{id}")
    Call<ResponseBody> deleteExcerpt(@Path("id") int id);


    // 创建一个反馈
    @FormUrlEncoded
    @POST("feedbacks")
    Call<DataResponse<Feedback>> createFeedback(@Field("content") String content);


}
