/*
 * Supplies the three pages of a book's detail screen: introduction, comments and excerpts. Callers
 * set the ISBN or the id, and each page is built for whichever is present, with the ISBN
 * preferred. getItemPosition always returns POSITION_NONE, so after the book is set,
 * notifyDataSetChanged rebuilds all pages with the new identifier.
 */
package com.norsalix.android.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.norsalix.android.fragment.BookDetailIntroFragment;
import com.norsalix.android.fragment.CommentFragment;
import com.norsalix.android.fragment.ExcerptFragment;

/**
 * The three tabs of BookDetailActivity. Pages are made for the ISBN when one is set, else for the
 * id.
 */
public class BookDetailFragmentPagerAdapter extends FragmentStatePagerAdapter {

    private String[] titles = {"简介", "评论", "书摘"};
    private int bookID;
    private String bookISBN;

    /**
     * The context argument is not stored.
     */
    public BookDetailFragmentPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
    }

    public void setBookID(int bookID) {
        this.bookID = bookID;
    }

    public void setBookISBN(String bookISBN) {
        this.bookISBN = bookISBN;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                // A non-null ISBN wins even when an id is also set; with neither, pages are built
                // for id 0.
                return bookISBN != null ? BookDetailIntroFragment.newInstance(bookISBN) : BookDetailIntroFragment.newInstance(bookID);
            case 1:
                return bookISBN != null ? CommentFragment.newInstance(bookISBN) : CommentFragment.newInstance(bookID);
            default:
                return bookISBN != null ? ExcerptFragment.newInstance(bookISBN) : ExcerptFragment.newInstance(bookID);
        }
    }

    /**
     * Pages made before the book was set are dropped and made again on notifyDataSetChanged.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        // Fixed at three, the length of titles.
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
