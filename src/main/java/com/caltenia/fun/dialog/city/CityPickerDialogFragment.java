package com.caltenia.fun.dialog.city;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.caltenia.fun.R;
import com.caltenia.fun.util.LogUtil;

import org.simple.eventbus.EventBus;

/**
 * Shows a CityPicker and, on Finish, posts the last reported location string to EventBus under the
 * given tag.
 */
public class CityPickerDialogFragment extends android.support.v4.app.DialogFragment implements CityPicker.OnSelectingListener{
    public static final String ARG_LOCATION = "ARG_LOCATION";
    public static final String ARG_EVENT_TAG = "ARG_EVENT_TAG";

    private String location = "";

    private String provinceId = "";
    private String cityId = "";
    private String countyId = "";

    private String eventTag = "";

    private String city = "";

    public CityPickerDialogFragment() {
        // Required empty public constructor
    }


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param location The location params are as follows_:province_city_county=1_2_3
     * @param eventTag The tag for eventbus.
     * @return A new instance of fragment CityPickerDialogFragment.
     */
    public static CityPickerDialogFragment newInstance(String location, String eventTag) {
        CityPickerDialogFragment fragment = new CityPickerDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_LOCATION, location);
        args.putString(ARG_EVENT_TAG, eventTag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.location = getArguments().getString(ARG_LOCATION);
            this.eventTag = getArguments().getString(ARG_EVENT_TAG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_dialog_city_picker, container, false);

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // With no arguments, or a location without "=", parseCityIdArray returns null. The ids
        // then stay "" and init falls back to the first province, city and county.
        String[] id_strings = parseCityIdArray(location);
        // Fewer than three ids also fall back. split drops trailing empty parts, so "A_B_=1_2_"
        // yields only two.
        if(id_strings != null && id_strings.length>=3){
            provinceId = id_strings[0];
            cityId = id_strings[1];
            countyId = id_strings[2];
        }



        CityPicker cityPicker = (CityPicker)v.findViewById(R.id.citypicker);
        cityPicker.init(provinceId, cityId, countyId, this);


        //For finish button
        TextView button = (TextView)v.findViewById(R.id.btnFinish);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SelectedResult event = new SelectedResult();

                // city is already set when the button is pressed, because init calls selected()
                // once.
                event.city = city;
                EventBus.getDefault().post(event, eventTag);

                dismiss();

            }
        });

        return v;
    }

    @Override
    public void selected(String city) {
        this.city = city;
    }

    /**
     * The event for selected result
     */
    public static class SelectedResult{
        public String city;
    }

    /**
     * Split the source city string into two parts,
     * String[0] is the name part with format:province_city_county
     * String[1] is the id part with format:provinceId_cityId_countyId
     * @param location the full city location, as names=ids.
     * @return the string array.
     */
    public static String[] parseCity(String location){
        return location.split("=");
    }

    public static String parseCityName(String location){
        LogUtil.d("parseCityName location="+location);
        String result = "";
        String[] name_id_strings = parseCity(location);
        // Only input made of "=" alone splits to an empty array. "" still gives one empty part.
        if(name_id_strings.length<1){
            return result;
        }
        for(String str:name_id_strings){
            LogUtil.d("parseCityName str="+str);
        }
        LogUtil.d("parseCityName name_id_strings="+name_id_strings[0]);
        String[] name_id = name_id_strings[0].split("_");
        // Anything but exactly three names gives "". Trailing empty names are dropped by split, so
        // "A_B_=1_2_3" also gives "".
        if(name_id.length==3){
            result = name_id[0] + " " + name_id[1] + " " + name_id[2];
            result = result.trim();
        }
        return result;
    }

    public static String[] parseCityIdArray(String location){
        LogUtil.d("parseCityIdArray location="+location);
        String[] id_strings =null;
        String[] name_id_strings = parseCity(location);
        if(name_id_strings.length<2){
            return id_strings;
        }
        LogUtil.d("parseCityIdArray name_id_strings="+name_id_strings[1]);

        // For example, "A_B_C=1_2_3" gives {"1","2","3"}. Parts after a second "=" are ignored.
        id_strings = name_id_strings[1].split("_");
        return id_strings;
    }
}
