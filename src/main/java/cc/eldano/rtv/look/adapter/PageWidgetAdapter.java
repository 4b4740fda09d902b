/*
 * Maps a page position to a file under dir and decodes it on each request, without caching. The
 * context argument is not kept.
 */
package cc.eldano.rtv.look.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.util.List;

/**
 * 电子绘本的页面数据：names 为图片目录 dir 下按页排好的文件名
 */
public class PageWidgetAdapter {
    private List<String> names;
    private String dir;

    public PageWidgetAdapter(Context context, List<String> names, String dir) {
        this.names = names;
        this.dir = dir;
    }

    public int getCount() {
        return names.size();
    }

    /** 解码第 position 页，文件无法解码时返回null */
    public Bitmap getBitmap(int position) {
        // A position outside names throws from List.get. Each call returns a new Bitmap, which
        // PageWidget recycles.
        return BitmapFactory.decodeFile(dir + File.separator + names.get(position));
    }
}
