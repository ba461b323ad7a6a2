/*
 * Adapter over an option list and an answer string, both fixed in the constructor. Each row shows
 * the option's id and value, and its colour is recomputed from the row index every time the row is
 * bound.
 */
package com.caltenia.fun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caltenia.fun.R;
import com.caltenia.fun.network.ResponseBean;

import java.util.List;

/**
 * 一道题的选项列表。answer 是正确选项字母拼成的串（R.string.a..e，如 "A" 或 "ACD"），
 * 第 i 个选项的字母在 answer 里就标成正确（蓝色），其余灰色。
 */
public class QuestionOptionAdapter extends BaseAdapter {

    /**
     * Matched by row position, not by the option's own id, so row 0 always checks the a letter.
     * Rows past the fifth are never marked correct.
     */
    private static final int[] LETTERS = {R.string.a, R.string.b, R.string.c, R.string.d, R.string.e};

    private Context context;
    private List<ResponseBean.OptionInfo> optionList;
    private String answer;

    public QuestionOptionAdapter(Context context, List<ResponseBean.OptionInfo> optionList, String answer) {
        this.context = context;
        this.optionList = optionList;
        this.answer = answer;
    }

    @Override
    public int getCount() {
        return optionList.size();
    }

    @Override
    public Object getItem(int i) {
        return optionList.get(i);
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
            view = LayoutInflater.from(context).inflate(R.layout.item_question_option, viewGroup, false);
            holder.tvOption = (TextView) view.findViewById(R.id.tvOption);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        ResponseBean.OptionInfo info = optionList.get(i);
        holder.tvOption.setText(info.id + "    " + info.value);
        // Example, taking the a..e strings as A..E: answer "AC" over four options colours rows 0
        // and 2 blue and rows 1 and 3 grey. A null answer greys every row.
        boolean isRight = i < LETTERS.length && answer != null
                && answer.contains(context.getResources().getString(LETTERS[i]));
        holder.tvOption.setTextColor(context.getResources().getColor(isRight ? R.color.color_5680f3 : R.color.color_999999));
        return view;
    }

    class ViewHolder {
        TextView tvOption;
    }
}
