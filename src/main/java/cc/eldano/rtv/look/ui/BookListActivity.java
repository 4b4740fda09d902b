/*
 * Shows the server's e-book list a page at a time in a LinearLayout. After each successful request
 * the row is rebuilt and one item is framed as selected. Left and right move the selection within
 * a page and, at an edge, load the neighbouring page. OK, Enter or a click passes the chosen book
 * to BookManager, opens DownloadActivity and closes this list.
 */
package cc.eldano.rtv.look.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.eldano.rtv.R;
import cc.eldano.rtv.common.activity.BaseActivity;
import cc.eldano.rtv.common.activity.DownloadActivity;
import cc.eldano.rtv.device.BookManager;
import cc.eldano.rtv.util.NetUtils;
import cc.eldano.rtv.util.ToastUtil;
import cc.eldano.utils.ActivityUtils;
import cc.eldano.utils.LogUtils;
import cc.eldano.utils.beans.BookData;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 电子绘本列表：分页显示服务器的电子书，左右键选书（到头翻页），OK键打开下载界面，返回键回首页
 */
public class BookListActivity extends BaseActivity {

    /**
     * Sent as the request's page size and used to decide whether a later page exists.
     */
    private static final int PAGE_SIZE = 6;
    private LinearLayout llBooks;
    /**
     * Empty until the first request succeeds, so arrow keys do nothing and OK only retries the
     * request.
     */
    private List<BookData.BaseInfoBean> books = new ArrayList<>();
    /** 当前页（从1开始）、电子书总数、选中项 */
    private int pageNum = 1, count, sel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_list);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        llBooks = findViewById(R.id.book_list_ll);
        // First page, first item selected.
        loadPage(1, 0);
    }

    /**
     * 请求第page页，成功后显示并选中第select项（-1为最后一项）；失败时提示，当前列表不变
     */
    private void loadPage(final int page, final int select) {
        BookManager.getInstance().getBookList(page, PAGE_SIZE, new BookManager.CallBack() {
            @Override
            public void success(String json, int total) {
                // Gson returns null for empty or "null" JSON, which the next lines turn into an
                // empty page.
                List<BookData.BaseInfoBean> list = new Gson().fromJson(json, new TypeToken<List<BookData.BaseInfoBean>>() {}.getType());
                // pageNum and count change only after a successful request, so the arrow-key
                // checks keep using the last page that loaded.
                pageNum = page;
                count = total;
                books = list != null ? list : new ArrayList<BookData.BaseInfoBean>();
                // For example, -1 with 6 books selects index 5; on an empty page it gives -1 and
                // nothing is framed.
                showBooks(select < 0 ? books.size() - 1 : select);
            }

            @Override
            public void fail() {
                LogUtils.e("获取电子书列表失败：page=" + page);
                ToastUtil.showToast(BookListActivity.this, "获取绘本列表失败，请检查网络");
            }
        });
    }

    private void showBooks(int select) {
        // The row is rebuilt for each loaded page.
        llBooks.removeAllViews();
        for (int i = 0; i < books.size(); i++) {
            BookData.BaseInfoBean book = books.get(i);
            View item = LayoutInflater.from(this).inflate(R.layout.item_book_list, llBooks, false);
            ((TextView) item.findViewById(R.id.book_item_name_tv)).setText(book.getBookName());
            loadCover((ImageView) item.findViewById(R.id.book_item_cover_iv), book);
            final int index = i;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pick(index);
                }
            });
            llBooks.addView(item);
        }
        select(select);
    }

    private void select(int index) {
        sel = index;
        for (int i = 0; i < llBooks.getChildCount(); i++) {
            // Background 0 clears the frame; an index out of range frames nothing.
            llBooks.getChildAt(i).findViewById(R.id.book_item_cover_iv).setBackgroundResource(i == sel ? R.drawable.frame_huang : 0);
        }
    }

    /** 封面与下载界面同源：服务器域名+faceImg，缓存在电子书的封面目录，回调在主线程 */
    private void loadCover(final ImageView iv, BookData.BaseInfoBean book) {
        BookManager bm = BookManager.getInstance();
        // Covers are fetched for each item every time the row is rebuilt; the callback sets the
        // bitmap on that item's ImageView.
        NetUtils.downloadStartPage(book.getIsbn(), bm.getServerDomain() + book.getFaceImg(), bm.getFacesPath(book.getIsbn()), new NetUtils.LoadBitmapCallback() {
            @Override
            public void onLoad(Bitmap bitmap) {
                iv.setImageBitmap(bitmap);
            }

            @Override
            public void onFailed(String message) {
                LogUtils.e("封面加载失败：" + message);
            }
        });
    }

    /**
     * 打开选中的电子书：记下isbn和书名，标记为已选书（下载界面直接显示下载），列表为空时重新请求
     */
    private void pick(int index) {
        // An index out of range, including -1 on an empty page, requests the current page again
        // and selects its first item.
        if (index < 0 || index >= books.size()) {
            loadPage(pageNum, 0);
            return;
        }
        BookData.BaseInfoBean book = books.get(index);
        BookManager.getInstance().setEbookIsbn(book.getIsbn());
        BookManager.getInstance().setBookName(book.getBookName());
        BookManager.getInstance().setIsRecogntion(true);
        Intent intent = new Intent(mContext, DownloadActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        ActivityUtils.startActivity(intent);
        // Finished so that this list is not left in the back stack under DownloadActivity.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // For example, with 14 books on page 2 at the last item, 2*6=12<14 loads page 3 at
                // item 0; on page 3, 18≥14, so nothing happens.
                if (sel < books.size() - 1) {
                    select(sel + 1);
                } else if (pageNum * PAGE_SIZE < count) {
                    loadPage(pageNum + 1, 0);
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // At the first item of page 3, this loads page 2 with -1, which selects its last
                // item.
                if (sel > 0) {
                    select(sel - 1);
                } else if (pageNum > 1) {
                    loadPage(pageNum - 1, -1);
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                pick(sel);
                return true;
        }
        // Other keys get the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
