/*
 * Renders each question as its stem prefixed by a type icon, with its options in a nested
 * non-scrolling list backed by QuestionOptionAdapter. The question list is fixed in the
 * constructor. The icon is chosen by comparing the question type with AnswerAdapter's constants.
 */
package com.caltenia.fun.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caltenia.fun.R;
import com.caltenia.fun.network.ResponseBean;
import com.caltenia.fun.view.CenterAlignImageSpan;
import com.caltenia.fun.view.NonScrollListView;

import java.util.ArrayList;

public class CheckQuestionAdapter extends BaseAdapter {

    private ArrayList<ResponseBean.QuestionListInfo> info;

    private Context context;

    /**
     * The list is kept by reference; getCount expects it to be non-null.
     */
    public CheckQuestionAdapter(Context context,ArrayList<ResponseBean.QuestionListInfo> info) {
        this.context = context;
        this.info = info;
    }

    @Override
    public int getCount() {
        return info.size();
    }

    @Override
    public Object getItem(int i) {
        return info.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_question, viewGroup, false);
            holder.tv_question = (TextView) view.findViewById(R.id.tv_question);
            holder.lv_option = (NonScrollListView) view.findViewById(R.id.lv_option);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        ResponseBean.QuestionListInfo detail = info.get(i);

        // The placeholder resource comes first, then a space, then the stem; the first two
        // characters are later drawn as the icon.
        String s = context.getResources().getString(R.string.take_place) + " " + detail.stem;
        Spannable span = Spannable.Factory.getInstance().newSpannable(s);

        Drawable d;

        // Only the multi-option type gets the multi-select icon; true/false, single-option and any
        // other value get the single-selection icon.
        if(AnswerAdapter.TYPE_MULTI_OPTION == detail.type){
            d = context.getResources().getDrawable(R.mipmap.icon_multi_select);
        }else {
            d = context.getResources().getDrawable(R.mipmap.icon_single_selection);
        }

        // 设置Drawable范围，不设置不会显示出Drawable
        int w = d.getMinimumWidth();
        int h = d.getMinimumHeight();
        d.setBounds(0, 0, w, h);
        // 用CenterAlignImageSpan处理，图标与文字居中对齐
        CenterAlignImageSpan imgSpan = new CenterAlignImageSpan(d);
        // 图标替换开头的占位文字
        span.setSpan(imgSpan, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Setting the Spannable keeps the image span, so the icon replaces the placeholder on
        // screen.
        holder.tv_question.setText(span);

        // A fresh option adapter is built on each bind from this question's options and answer, so
        // a recycled row never shows another question's options.
        QuestionOptionAdapter adapter = new QuestionOptionAdapter(context, detail.option_list, detail.answer);
        holder.lv_option.setAdapter(adapter);

        return view;
    }

    class ViewHolder {
        TextView tv_question;
        NonScrollListView lv_option;
    }


}
