/*
 * Binds each camera photo to a grid cell, showing a 256x256 centre-cropped Glide thumbnail loaded
 * from the first small-format URL behind a grey placeholder, with the creation date as yyyy-MM-dd.
 * The export icon is registered as a child click so the activity's child-click listener receives
 * it.
 */
package com.telnoren.library.insta360;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import com.melsatra.sdkmedia.work.WorkWrapper;
import com.bumptech.glide.Priority;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telnoren.library.GlideApp;
import com.telnoren.library.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Insta360AlbumAdapter extends BaseQuickAdapter<WorkWrapper, BaseViewHolder> {
    private SimpleDateFormat YMD_SDF = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    public Insta360AlbumAdapter(List<WorkWrapper> data) {
        super(R.layout.item_insta360_camera_file, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, WorkWrapper item) {
        helper.addOnClickListener(R.id.iv_export);

        ImageView ivAlbum = helper.getView(R.id.iv_thumbnail);
        // 获取图片，小格式
        GlideApp.with(mContext).load(item.getUrls(false)[0])
                .thumbnail(0.2f)
                .centerCrop()
                .override(256, 256)
                .placeholder(new ColorDrawable(Color.GRAY))
                .priority(Priority.HIGH)
                .into(ivAlbum);

        String time = stampToDate(String.valueOf(item.getCreationTime()), YMD_SDF);
        helper.setText(R.id.tv_time, time);
    }

    public String stampToDate(String s, SimpleDateFormat format) {
        String res;
        // The timestamp arrives as text and is parsed back to milliseconds; non-numeric text would
        // throw NumberFormatException.
        long lt = Long.valueOf(s);
        Date date = new Date(lt);
        res = format.format(date);
        return res;
    }
}
