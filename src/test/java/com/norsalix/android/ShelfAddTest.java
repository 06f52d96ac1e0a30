/*
 * Drives adding a book through the drawer's add screen as the logged-in user lindu. bookAdd logs
 * in, opens the add screen and presses one of its two buttons, then returns the screen that press
 * starts. tapToAdd waits for a single result and taps it. scan hands the scanner a zxing Result
 * made from a generated EAN-13 image, so no camera is involved. Each test ends by reading the
 * newest shelf entry.
 */
package com.norsalix.android;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.google.zxing.*;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.EAN13Writer;
import com.norsalix.android.activity.*;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

/** Add a book to the shelf by name search or by scan (which opens the ISBN search). */
public class ShelfAddTest extends AppScreens {

    /** Drawer → 添加图书, then the button of that screen; returns the screen the button opens. */
    private static Activity bookAdd(int button, Class<?> opens) throws Exception {
        // Login, including the profile load, completes before main() builds the launcher.
        StandIns.login("lindu", "YOUR_PASSWORD");
        Activity main = main();
        nav(main, R.id.nav_book_add);
        Activity add = open(main, BookAddActivity.class);
        add.findViewById(button).performClick();
        return open(add, opens);
    }

    /** The result list shows this one book; tapping it adds it to the shelf. */
    private static void tapToAdd(Activity search, String title) throws Exception {
        final RecyclerView list = search.findViewById(R.id.search_book_recycler);
        // Polls until exactly one title is bound, so the equality check below never runs against a
        // list that is still filling.
        until(() -> texts(list, R.id.tv_book_title).size() == 1);
        assertEquals(asList(title), texts(list, R.id.tv_book_title));
        list.getChildAt(0).performClick();
        untilToast("添加成功");
    }

    /** What the camera would read: zxing core decodes an EAN-13 image of the code. */
    private static Result barcode(String code) throws Exception {
        // EAN13Writer rejects a 13-digit string whose check digit is wrong. For 9780000000002 the
        // first twelve digits weighted 1,3,1,3… sum to 38, so the check digit is 2.
        BitMatrix m = new EAN13Writer().encode(code, BarcodeFormat.EAN_13, 300, 100);
        int[] pixels = new int[m.getWidth() * m.getHeight()];
        for (int y = 0; y < m.getHeight(); y++) {
            // Row-major ARGB: set modules become opaque black and the rest opaque white, with
            // pixel (x, y) at index y * width + x.
            for (int x = 0; x < m.getWidth(); x++) pixels[y * m.getWidth() + x] = m.get(x, y) ? 0xff000000 : 0xffffffff;
        }
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(m.getWidth(), m.getHeight(), pixels))));
    }

    private static Activity scan(String isbn) throws Exception {
        ScannerActivity scanner = (ScannerActivity) bookAdd(R.id.ib_scan, ScannerActivity.class);
        scanner.handleResult(barcode(isbn));
        // handleResult must close the scanner, and the screen it started must be the ISBN search.
        assertTrue(scanner.isFinishing());
        return open(scanner, SearchActivity.class);
    }

    @Test
    public void searchByNameAddsToShelf() throws Exception {
        Activity search = bookAdd(R.id.ib_search, SearchActivity.class);
        search(search, "纸上茶馆");
        tapToAdd(search, "纸上茶馆");
        assertEquals("纸上茶馆", shelf(1).get(0)); // the shelf lists the last added first
    }

    @Test
    public void scanSearchesTheIsbnAndAddsToShelf() throws Exception {
        tapToAdd(scan("9787532140855"), "河流的记忆");
        assertEquals("河流的记忆", shelf(1).get(0));

        Activity unknown = scan("9780000000002");
        untilToast("找不到图书");
        assertEquals(0, ((RecyclerView) unknown.findViewById(R.id.search_book_recycler)).getAdapter().getItemCount());
        SwipeRefreshLayout swipe = unknown.findViewById(R.id.search_book_swipe);
        // Clearing toasts means the second wait can only pass on a toast raised by the pull's new
        // request.
        ShadowToast.reset();
        pull(swipe); // asks again, and the spinner stops
        untilToast("找不到图书");
        assertFalse(swipe.isRefreshing());
    }
}
