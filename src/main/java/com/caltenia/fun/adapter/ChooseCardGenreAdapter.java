/*
 * Shows genre strings as rows and reports the tapped position through the OnItemClickListener
 * given to the constructor. setData replaces the list and redraws. Each getView call inflates a
 * fresh row.
 */
package com.caltenia.fun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caltenia.fun.R;

import java.util.ArrayList;

public class ChooseCardGenreAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context mContext;
    private ArrayList<String> genre;
    private OnItemClickListener callback;

    public ChooseCardGenreAdapter(Context context, OnItemClickListener callback) {
        mInflater = LayoutInflater.from(context);
        this.mContext = context;
        this.callback = callback;
    }

    public void setData(ArrayList<String> list) {
        genre = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Before setData the list is null, which gives zero rows.
        return (null == genre) ? 0 : genre.size();
    }

    @Override
    public Object getItem(int position) {
        // A position past the end returns null instead of throwing.
        return (position >= genre.size()) ? null : genre.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not tell rows apart; the position passed to the
        // listener is what identifies a choice.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is not reused, so each bind creates a new row view and a new listener.
        View view = mInflater.inflate(R.layout.card_genre, parent, false);
        final TextView tvCardGenre = (TextView) view.findViewById(R.id.tvCardGenre);
        view.setTag(tvCardGenre);
        // A row past the end of the list stays blank and has no click listener.
        if (position < genre.size()) {
            tvCardGenre.setText(genre.get(position));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the index into the list given to setData.
                    callback.onItemClick(position);
                }
            });
        }
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        public void onItemClick(int id);
    }

}
