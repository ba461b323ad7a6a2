/*
 * Lets the user pick a bank from a list and returns the chosen display name and bank code to the
 * caller. ARG_BANK_TYPE selects the data set: ARG_BANK_ONE uses TAG_BANK for the names and
 * bank.json for the codes, while any other value uses TAG_BANK_TWO and companybank.json. onCreate
 * must read mType before calling toList and building genre. onItemClick then reads both lists at
 * the same position.
 */
package com.caltenia.fun.activity.myfragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caltenia.fun.R;
import com.caltenia.fun.adapter.ChooseCardGenreAdapter;
import com.caltenia.fun.annotation.Id;
import com.caltenia.fun.common.BaseActivity;
import com.caltenia.fun.util.FileUtil;
import com.caltenia.fun.util.ToolBarUtil;

import java.util.ArrayList;
import java.util.List;

public class ChooseCardGenreActivity extends BaseActivity implements ChooseCardGenreAdapter.OnItemClickListener {
    public static final int ARG_BANK_ONE = 0;
    public static final String ARG_BANK_TYPE = "ARG_BANK_TYPE";//拿是什么- 个人还是商业
    private static final String[] TAG_BANK = {"中国工商银行", "中国农业银行",
            "中国银行", "中国建设银行", "交通银行", "中信银行", "中国光大银行", "华夏银行", "中国民生银行", "广东发展银行",
            "平安银行股份有限公司", "招商银行", "兴业银行", "上海浦东发展银行", "中国邮政储蓄银行股份有限公司",};
    private static final String[] TAG_BANK_TWO = {"中国工商银行", "中国农业银行",
            "中国银行", "中国建设银行", "交通银行", "中信银行", "中国光大银行", "华夏银行", "中国民生银行", "广东发展银行",
            "平安银行股份有限公司", "招商银行", "兴业银行", "上海浦东发展银行", "徽商银行", "其他城市商业银行", "其他农村商业银行", "恒丰银行"};
    /**
     * Parsed from assets by toList; entry i must describe the same bank as genre entry i, because
     * onItemClick indexes both lists with one position.
     */
    private List<BankCode> mBankList;
    private ArrayList<String> genre;
    private int mType;
    @Id
    private ListView lvBank;


    /**
     * Gson target for one JSON entry; its fields are filled by matching the JSON keys bank and
     * code.
     */
    class BankCode {
        public String bank;
        public String code;

        @Override
        public String toString() {
            return "BankCode{" +
                    "bank='" + bank + '\'' +
                    ", code=" + code +
                    '}';
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_card_genre);
        ToolBarUtil.setToolBar(this);
        // Yields -1 when the extra is missing, which falls into the non-ARG_BANK_ONE branch below
        // and the company data set.
        mType = getIntent().getIntExtra(ARG_BANK_TYPE, -1);
        toList();
        genre = new ArrayList<>();
        if (mType == ARG_BANK_ONE) {
            for (int i = 0; i < TAG_BANK.length; i++) {
                genre.add(TAG_BANK[i]);
            }
        } else {
            for (int i = 0; i < TAG_BANK_TWO.length; i++) {
                genre.add(TAG_BANK_TWO[i]);
            }
        }
        init();
    }

    private void init() {
        ChooseCardGenreAdapter mAdapter = new ChooseCardGenreAdapter(this, this);
        lvBank.setAdapter(mAdapter);
        mAdapter.setData(genre);
    }


    @Override
    public void onItemClick(int position) {
        // Position must be within mBankList's size as well as genre's, since the clicked row index
        // is used for both.
        BankCode bankCode = mBankList.get(position);
        String code = bankCode.code;
        String tag_genre = genre.get(position);//tag_genre:银行大类 如- 工商银行 code:银行的code
        Intent intent = new Intent();
        // The result carries the display name under tag_genre and the code under bank_code, both
        // as strings.
        intent.putExtra("tag_genre", tag_genre);
        intent.putExtra("bank_code", code);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
    public void toList() {
        Gson gson = new Gson();
        if (mType == ARG_BANK_ONE) {
            String bank = FileUtil.readAssets(this, "bank.json");
            mBankList = gson.fromJson(bank, new TypeToken<List<BankCode>>() {
            }.getType());
        } else {
            String companyBank = FileUtil.readAssets(this, "companybank.json");
            mBankList = gson.fromJson(companyBank, new TypeToken<List<BankCode>>() {
            }.getType());
        }
    }
}
