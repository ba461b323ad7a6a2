/*
 * Shows a ranking list under four text tabs. onCreate sets the layout, attaches one
 * SystemRankingAdapter to the list and then wires the tab listeners. A tap on a tab only changes
 * colours, painting that tab red and the other three black, and leaves the adapter, the list and
 * the tvMyRanking text untouched.
 */
package com.caltenia.fun.activity.myfragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.caltenia.fun.R;
import com.caltenia.fun.adapter.SystemRankingAdapter;
import com.caltenia.fun.annotation.Id;
import com.caltenia.fun.common.BaseActivity;
import com.caltenia.fun.util.ToolBarUtil;

public class SystemRankingActivity extends BaseActivity implements View.OnClickListener {
    @Id
    private TextView tvSystemRanking;
    @Id
    private TextView tvSystemBonus;
    @Id
    private TextView tvSystemRedPacket;
    @Id
    private TextView tvSystemTodayBonus;
    @Id
    private TextView tvMyRanking;
    @Id
    private ListView lvRanking;

    /**
     * Created once in onCreate with this activity; no code here swaps or refills it.
     */
    private SystemRankingAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_ranking);
        ToolBarUtil.setToolBar(this);
        adapter = new SystemRankingAdapter(this);
        lvRanking.setAdapter(adapter);
        setListener();
    }

    /**
     * Only the four tab views get listeners, so taps on tvMyRanking or the list never reach
     * onClick.
     */
    private void setListener() {
        tvSystemRanking.setOnClickListener(this);
        tvSystemBonus.setOnClickListener(this);
        tvSystemRedPacket.setOnClickListener(this);
        tvSystemTodayBonus.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each case sets all four colours instead of only the old and new tab, so no record of the
        // last tab is needed; before the first tap the colours are those from the layout. Example:
        // tapping tvSystemBonus makes it red and resets Ranking, RedPacket and TodayBonus to
        // black, whichever was red before.
        switch (view.getId()){
            case R.id.tvSystemRanking:
                tvSystemRanking.setTextColor(getResources().getColor(R.color.app_primary_color_red));
                tvSystemBonus.setTextColor(getResources().getColor(R.color.app_font_black_2));
                tvSystemRedPacket.setTextColor(getResources().getColor(R.color.app_font_black_2));
                tvSystemTodayBonus.setTextColor(getResources().getColor(R.color.app_font_black_2));
                break;
            case R.id.tvSystemBonus:
                tvSystemRanking.setTextColor(getResources().getColor(R.color.app_font_black_2));
                tvSystemBonus.setTextColor(getResources().getColor(R.color.app_primary_color_red));
                tvSystemRedPacket.setTextColor(getResources().getColor(R.color.app_font_black_2));
                tvSystemTodayBonus.setTextColor(getResources().getColor(R.color.app_font_black_2));
                break;
            case R.id.tvSystemRedPacket:
                tvSystemRanking.setTextColor(getResources().getColor(R.color.app_font_black_2));
                tvSystemBonus.setTextColor(getResources().getColor(R.color.app_font_black_2));
                tvSystemRedPacket.setTextColor(getResources().getColor(R.color.app_primary_color_red));
                tvSystemTodayBonus.setTextColor(getResources().getColor(R.color.app_font_black_2));
                break;
            case R.id.tvSystemTodayBonus:
                tvSystemRanking.setTextColor(getResources().getColor(R.color.app_font_black_2));
                tvSystemBonus.setTextColor(getResources().getColor(R.color.app_font_black_2));
                tvSystemRedPacket.setTextColor(getResources().getColor(R.color.app_font_black_2));
                tvSystemTodayBonus.setTextColor(getResources().getColor(R.color.app_primary_color_red));
                break;
        }
    }
}
