/*
 * Feeds a ViewPager an endlessly scrolling row of banner images and sends each tap to a screen
 * picked by the banner. getCount reports a huge page count, and instantiateItem maps each position
 * back onto the banner list, builds an ImageView for it and adds that view to the container. The
 * same view is returned as the page key, which isViewFromObject compares by identity and
 * destroyItem removes.
 */
package com.bravavan.haha.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bravavan.haha.R;
import com.bravavan.haha.discovery.PostDetailsActivity;
import com.bravavan.haha.home.LargeImageActivity;
import com.bravavan.haha.home.ProductDetailsActivity;
import com.bravavan.haha.home.WebViewActivity;
import com.bravavan.haha.mine.QuestionListActivity;
import com.bravavan.haha.response.HomeBannerResponse;
import com.bravavan.haha.tools.Utils;

import java.util.List;

/**
 * 首页轮播ViewPage的适配器
 */
public class MyPagerAdapter extends PagerAdapter {

    private Context context;
    private List<HomeBannerResponse> bannerList;

    public MyPagerAdapter(Context context, List<HomeBannerResponse> bannerList) {
        this.context = context;
        this.bannerList = bannerList;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages; otherwise Integer.MAX_VALUE lets the pager keep scrolling,
        // with positions wrapped in instantiateItem.
        return bannerList == null ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Positions wrap onto the list; with 3 banners, position 7 gives index 7 % 3 = 1.
        final HomeBannerResponse banner = bannerList.get(position % bannerList.size());
        ImageView img = new ImageView(context);
        Utils.showImage(context, banner.IMG, R.drawable.no_pic, img);
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // JUMPTYPE picks the target: "0" opens URL as a web page, "1" and "2" pass URL as
                // the pid extra, "3" passes URL as qid, and "4" passes OBJID as img; any other
                // value does nothing.
                if (banner.JUMPTYPE.equals("0")) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("url", getUrl(banner.URL));
                    context.startActivity(intent);
                } else if (banner.JUMPTYPE.equals("1")) {
                    context.startActivity(new Intent(context, ProductDetailsActivity.class).putExtra("pid", banner.URL));
                } else if (banner.JUMPTYPE.equals("2")) {
                    context.startActivity(new Intent(context, PostDetailsActivity.class).putExtra("pid", banner.URL));
                } else if (banner.JUMPTYPE.equals("3")) {
                    context.startActivity(new Intent(context, QuestionListActivity.class).putExtra("qid", banner.URL));
                } else if (banner.JUMPTYPE.equals("4")) {
                    context.startActivity(new Intent(context, LargeImageActivity.class).putExtra("img", banner.OBJID));
                }
            }
        });
        // The view is both added and returned so destroyItem can remove exactly this object later.
        container.addView(img);
        return img;
    }

    public String getUrl(String url) {
        return url.startsWith("http") ? url : "http://" + url;
    }
}
