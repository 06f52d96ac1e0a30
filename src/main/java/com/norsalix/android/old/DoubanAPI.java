/*
 * URL templates for Douban book lookup by ISBN, tag or keyword.
 */
package com.norsalix.android.old;

/**
 * 豆瓣书籍信息查询 API
 *
 */

public class DoubanAPI {
    public static final String bookISBNApi = "https://api.douban.com/v2/book/isbn/";// isbn为后缀
    /**
     * Fill with String.format: %1$s takes the tag or keyword, %2$s the start value.
     */
    public static final String bookSearchTagApi = "https://api.douban.com/v2/book/search?tag=%1$s&start=%2$s";// tag
    public static final String bookSearchNameApi = "https://api.douban.com/v2/book/search?q=%1$s&start=%2$s";// 关键词
}
