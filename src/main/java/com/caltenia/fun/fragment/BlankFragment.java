package com.caltenia.fun.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caltenia.fun.R;

/**
 * 空白页：MainActivity 的第 1、2 个标签页（点这两个标签会打开 AllMatchActivity / MatchTypeActivity，
 * 不切换到这里）。
 */
public class BlankFragment extends Fragment {

    public BlankFragment() {
    }

    public static BlankFragment newInstance() {
        return new BlankFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_blank, container, false);
    }
}
