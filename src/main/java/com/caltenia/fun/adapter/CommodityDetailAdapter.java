/*
 * Renders a notice's content blocks as list rows, choosing by item type among a text view, a
 * full-width image and a product-style card built from one row layout. Image, commodity and
 * app-popularize entries carry JSON in content, which Gson parses into the matching bean. The
 * exception is an image with promoter_type 1, whose content is the image URL itself. Card rows
 * capture their link and title for the buy button, which opens WebViewActivity with them.
 */
package com.caltenia.fun.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.caltenia.fun.R;
import com.caltenia.fun.common.WebViewActivity;
import com.caltenia.fun.network.ResponseBean;
import com.caltenia.fun.util.CommonUtil;
import com.caltenia.fun.view.DisplayUtils;

import java.util.ArrayList;

public class CommodityDetailAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<ResponseBean.NoticeList> list;
    private int promoter_type;

    public CommodityDetailAdapter(Context context, ArrayList<ResponseBean.NoticeList> list, int promoter_type) {
        mContext = context;
        this.list = list;
        this.promoter_type = promoter_type;
        // The context must be an Activity because it is cast to read the screen width. Cards size
        // their image to a square a quarter of that width, so a 1080 px screen gives 270 by 270.
        this.width = DisplayUtils.getScreenWidthPixels((Activity) mContext);
    }

    /**
     * Values of NoticeList.type handled by getView. Any other value changes no visibility, so a
     * recycled row keeps whatever the previous item showed.
     */
    private static final int ARG_TEXT = 0;
    private static final int ARG_IMAGE = 1;
    private static final int ARG_COMMODITY = 2;
    private static final int ARG_APP_POPULARIZE = 3;
    private int width;

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // Each branch below sets all three block visibilities, so a reused row does not show the
        // previous item's block.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_commodity_detail, viewGroup, false);
            viewHolder.tvCommodityTitle = (TextView) view.findViewById(R.id.tvCommodityTitle);
            viewHolder.tvCommodityName = (TextView) view.findViewById(R.id.tvCommodityName);
            viewHolder.tvCommodityPrice = (TextView) view.findViewById(R.id.tvCommodityPrice);
            viewHolder.tvBuy = (TextView) view.findViewById(R.id.tvBuy);
            viewHolder.tvTextContent = (TextView) view.findViewById(R.id.tvTextContent);
            viewHolder.ivImageContent = (ImageView) view.findViewById(R.id.ivImageContent);
            viewHolder.llCommodity = (LinearLayout) view.findViewById(R.id.llCommodity);
            viewHolder.ivCommodityImage = (ImageView) view.findViewById(R.id.ivCommodityImage);
            viewHolder.tvCommodityText = (TextView) view.findViewById(R.id.tvCommodityText);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        final ResponseBean.NoticeList info = list.get(i);
        // link stays empty and link_type stays 0 for text and image rows. Their buy button sits
        // inside the hidden card, so it cannot be tapped.
        Gson gson = new Gson();
        String link = "";
        int link_type = 0;
        String title = "";

        switch (info.type) {
            case ARG_TEXT:
                viewHolder.tvTextContent.setVisibility(View.VISIBLE);
                viewHolder.ivImageContent.setVisibility(View.GONE);
                viewHolder.llCommodity.setVisibility(View.GONE);

                // Newlines become <br/> because Html.fromHtml treats plain newlines as whitespace,
                // which would run multi-line text together.
                viewHolder.tvTextContent.setText(Html.fromHtml(info.content.replaceAll("\n", "<br/>")
                                .replaceAll(" ", " ")));
                break;

            case ARG_IMAGE:
                viewHolder.tvTextContent.setVisibility(View.GONE);
                viewHolder.ivImageContent.setVisibility(View.VISIBLE);
                viewHolder.llCommodity.setVisibility(View.GONE);

                // With promoter_type 1, content is a bare URL; with any other value, it is a JSON
                // ActImage whose url is loaded.
                if (1 == promoter_type) {
                    CommonUtil.loadImage(viewHolder.ivImageContent, info.content, "");
                } else {
                    ResponseBean.ActImage actImage = gson.fromJson(info.content, ResponseBean.ActImage.class);
                    CommonUtil.loadImage(viewHolder.ivImageContent, actImage.url, "");
                }
                break;

            case ARG_COMMODITY:
                viewHolder.tvTextContent.setVisibility(View.GONE);
                viewHolder.ivImageContent.setVisibility(View.GONE);
                viewHolder.llCommodity.setVisibility(View.VISIBLE);

                // a recycled app-popularize row may have hidden these
                viewHolder.tvCommodityTitle.setVisibility(View.VISIBLE);
                viewHolder.tvCommodityPrice.setVisibility(View.VISIBLE);

                ResponseBean.Commodity commodity = gson.fromJson(info.content, ResponseBean.Commodity.class);
                viewHolder.tvCommodityTitle.setText(commodity.desp);
                viewHolder.tvCommodityName.setText(commodity.title);
                viewHolder.tvCommodityPrice.setText(commodity.sub_title);
                viewHolder.tvBuy.setText(commodity.link_label);
                CommonUtil.loadImage(viewHolder.ivCommodityImage, commodity.img, "", width / 4, width / 4);
                viewHolder.tvCommodityText.setText(commodity.source);
                title = commodity.title;
                link = commodity.link;
                break;

            case ARG_APP_POPULARIZE:
                viewHolder.tvTextContent.setVisibility(View.GONE);
                viewHolder.ivImageContent.setVisibility(View.GONE);
                viewHolder.llCommodity.setVisibility(View.VISIBLE);

                // The app card reuses the commodity layout. The description is gone, and the price
                // is invisible, so it keeps its space in the layout.
                viewHolder.tvCommodityTitle.setVisibility(View.GONE);
                viewHolder.tvCommodityPrice.setVisibility(View.INVISIBLE);

                ResponseBean.AppPopularize appPopularize = gson.fromJson(info.content, ResponseBean.AppPopularize.class);
                viewHolder.tvCommodityName.setText(appPopularize.title);
                viewHolder.tvBuy.setText(appPopularize.link_label);
                CommonUtil.loadImage(viewHolder.ivCommodityImage, appPopularize.img, "", width / 4, width / 4);
                viewHolder.tvCommodityText.setText(appPopularize.source);
                title = appPopularize.title;
                link = appPopularize.link;
                // Only this type sets link_type. Commodity rows leave it 0, so their buy button
                // always opens the web page.
                link_type = appPopularize.link_type;
                break;
        }

        // Copied into finals so the anonymous listener can capture them. A fresh listener is set
        // on every bind, so a recycled button does not keep an older row's link.
        final int finalLink_type = link_type;
        final String finalLink = link;
        final String finalTitle = title;
        viewHolder.tvBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only link_type 0 opens the page, passing the link and title under ARG_URL and
                // ARG_TITLE; any other value makes the tap do nothing.
                if (0 == finalLink_type) {
                    Intent intent = new Intent(mContext, WebViewActivity.class);
                    intent.putExtra("ARG_URL", finalLink);
                    intent.putExtra("ARG_TITLE", finalTitle);
                    mContext.startActivity(intent);
                }
            }
        });

        return view;
    }

    /**
     * Child views of item_commodity_detail, looked up once per inflated row and kept on the row's
     * tag.
     */
    class ViewHolder {
        TextView tvCommodityTitle;
        TextView tvCommodityName;
        TextView tvCommodityPrice;
        TextView tvBuy;

        ImageView ivCommodityImage;
        TextView tvCommodityText;

        ImageView ivImageContent;

        TextView tvTextContent;

        LinearLayout llCommodity;
    }
}
