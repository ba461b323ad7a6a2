/*
 * Binds answer options to rows that each hold a radio button and a check box, showing only one of
 * them depending on whether the question is multiple choice. Selection lives in the states map,
 * keyed by the option's position as a string. Click listeners write to the map and call
 * notifyDataSetChanged, and getView then repaints every row from it, so colours and checked marks
 * always come from the map rather than from the widgets. Callers call setData before the list is
 * shown, may switch taps on or off with setIsCanClick, and read the choices back through getMap.
 * Single-choice taps are also reported through singleOptionInterface.
 */
package com.caltenia.fun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.caltenia.fun.R;
import com.caltenia.fun.network.ResponseBean;

import java.util.ArrayList;
import java.util.HashMap;

public class AnswerAdapter extends BaseAdapter{

    private Context mContext;

    private ArrayList<ResponseBean.OptionInfo> list;

    private singleOptionInterface singleOptionInterface;

    /**
     * Maps a position string to its selected flag, e.g. keys "0" to "3" for four options; the
     * click listeners and the rendering pass both read and write it.
     */
    private HashMap<String,Boolean> states = new HashMap<String,Boolean>();

    private boolean can_click;
    
    /**
     * Zero shows radio buttons for single choice; any other value shows check boxes.
     */
    private int is_multi_choice;

    // 判断题
    public final static int TYPE_TF_QUESTION = 0x01;
    // 单选题
    public final static int TYPE_SINGLE_OPTION = 0x02;
    // 多选题
    public final static int TYPE_MULTI_OPTION = 0x03;
    
    public AnswerAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Redraws at once so every visible row picks up the new enabled state.
     */
    public void setIsCanClick(boolean is_can_click) {
        this.can_click = is_can_click;
        notifyDataSetChanged();
    }

    /**
     * Seeds keys "0" to size-1 with false; the list is kept by reference and no redraw is
     * requested here.
     */
    public void setData(ArrayList<ResponseBean.OptionInfo> list, int is_multi_choice){
        this.list = list;
        this.is_multi_choice = is_multi_choice;
        for(int i = 0; i< list.size(); i++){
            states.put(String.valueOf(i),false);
        }
    }

    /**
     * Returns the field itself, so later taps are visible to the caller and the caller's edits
     * change what getView draws.
     */
    public HashMap<String,Boolean> getMap(){
        return states;
    }

    public void setSingleOptionInterface(AnswerAdapter.singleOptionInterface singleOptionInterfaces){
        this.singleOptionInterface = singleOptionInterfaces;
    }

    @Override
    public int getCount() {
        // Null-safe so the adapter can be attached to a list before setData runs.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        // A recycled row keeps its widgets in the ViewHolder tag, so findViewById runs only once
        // per row view.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_answer, null);
            holder.rbOption = (RadioButton) view.findViewById(R.id.rbOption);
            holder.cbOption = (CheckBox) view.findViewById(R.id.cbOption);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        ResponseBean.OptionInfo info = list.get(i);

        if(0 == is_multi_choice){
            holder.rbOption.setVisibility(View.VISIBLE);
            holder.cbOption.setVisibility(View.GONE);
        }else {
            holder.rbOption.setVisibility(View.GONE);
            holder.cbOption.setVisibility(View.VISIBLE);
        }

        holder.rbOption.setText("    " + info.id + "    " + info.value);
        holder.cbOption.setText("    " + info.id + "    " + info.value);

        // Listeners are set again on each bind so a recycled view reports its current position i,
        // not the one it was first built for.
        holder.rbOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing every key first keeps at most one option selected; with four options
                // and a tap on position 2 the map ends as {0:false, 1:false, 2:true, 3:false}.
                for (String key : states.keySet()) {
                    states.put(key, false);
                }
                // By the time onClick runs the radio button has already been checked by the tap,
                // so that checked state is what gets stored.
                states.put(String.valueOf(i), holder.rbOption.isChecked());
                holder.rbOption.setBackgroundResource(R.drawable.bg_color_6abea3_radius_8);
                holder.rbOption.setTextColor(mContext.getResources().getColor(R.color.white));
                // The redraw repaints all rows from states, which removes the highlight from the
                // previously chosen option; the callback must be set before any radio button is
                // tapped.
                AnswerAdapter.this.notifyDataSetChanged();
                singleOptionInterface.singleOptionAnswer(i);
            }
        });

        holder.cbOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the stored flag for this position; unboxing expects setData or an earlier
                // bind to have put a value for this key.
                if (states.get(String.valueOf(i))){
                    states.put(String.valueOf(i),false);
                    holder.cbOption.setBackgroundResource(R.drawable.bg_color_5da5f6_radius_8);
                    holder.cbOption.setTextColor(mContext.getResources().getColor(R.color.white));
                }else {
                    states.put(String.valueOf(i),true);
                    holder.cbOption.setBackgroundResource(R.drawable.bg_question_option_50);
                    holder.cbOption.setTextColor(mContext.getResources().getColor(R.color.color_666666));
                }
                // The redraw repaints this row from the new flag, so its final colours come from
                // the rendering block below.
                AnswerAdapter.this.notifyDataSetChanged();
            }
        });

        boolean res  = false;
        // A missing key counts as unselected and is written back as false, so later listener reads
        // of this position find a value.
        if (states.get(String.valueOf(i)) == null || states.get(String.valueOf(i)) == false) {
            res = false;
            states.put(String.valueOf(i), false);
            holder.rbOption.setBackgroundResource(R.drawable.bg_question_option_50);
            holder.rbOption.setTextColor(mContext.getResources().getColor(R.color.color_666666));
            holder.cbOption.setBackgroundResource(R.drawable.bg_question_option_50);
            holder.cbOption.setTextColor(mContext.getResources().getColor(R.color.color_666666));

        } else {
            res = true;
            holder.rbOption.setBackgroundResource(R.drawable.bg_color_6abea3_radius_8);
            holder.rbOption.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.cbOption.setBackgroundResource(R.drawable.bg_color_5da5f6_radius_8);
            holder.cbOption.setTextColor(mContext.getResources().getColor(R.color.white));
        }
        // Both widgets get the same checked state even though only one of them is visible.
        holder.rbOption.setChecked(res);
        holder.cbOption.setChecked(res);

        // Disabled widgets ignore taps, so the states map cannot change through the list while
        // can_click is false.
        if(can_click){
            holder.rbOption.setEnabled(true);
            holder.cbOption.setEnabled(true);
        } else {
            holder.rbOption.setEnabled(false);
            holder.cbOption.setEnabled(false);
        }

        return view;
    }

    class ViewHolder {
        RadioButton rbOption;
        CheckBox cbOption;
    }

    /**
     * Implemented by the host to learn which position was picked in single-choice mode; check-box
     * taps do not call it.
     */
    public interface singleOptionInterface{
        void singleOptionAnswer(int i);
    }
}
