/*
 * Shows five equalizer band sliders and forwards each change to the hosting HomeActivity as a band
 * index 0–4 and the slider's dB value times 100. onCreateView binds the bars and their dB labels
 * and wires the back button to the activity's eqBack. onActivityCreated attaches the listeners and
 * then loads the saved five-value array from PreferenceUtil into the bars. onDestroy reads the
 * bars back in the same order and saves them.
 */
package com.dratedor.utils.equalizer.bassbooster_v2.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratedor.utils.equalizer.bassbooster_v2.HomeActivity;
import com.dratedor.utils.equalizer.bassbooster_v2.R;
import com.dratedor.utils.equalizer.bassbooster_v2.util.PreferenceUtil;
import com.dratedor.utils.equalizer.bassbooster_v2.view.EqulizerSeekBar;

public class CustomEqFragment extends Fragment {

    /**
     * Bars 1–5 map to bands 0–4 in changeEqualizerVal and to slots 0–4 of the saved array.
     */
    private EqulizerSeekBar bar1;
    private EqulizerSeekBar bar2;
    private EqulizerSeekBar bar3;
    private EqulizerSeekBar bar4;
    private EqulizerSeekBar bar5;
    private TextView firstTxt;
    private TextView secTxt;
    private TextView thridTxt;
    private TextView fourTxt;
    private TextView fiveTxt;
    private View statusBar;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_custom_equalizer, container, false);
        bar1 = (EqulizerSeekBar) view.findViewById(R.id.bar1);
        bar2 = (EqulizerSeekBar) view.findViewById(R.id.bar2);
        bar3 = (EqulizerSeekBar) view.findViewById(R.id.bar3);
        bar4 = (EqulizerSeekBar) view.findViewById(R.id.bar4);
        bar5 = (EqulizerSeekBar) view.findViewById(R.id.bar5);
        firstTxt = (TextView) view.findViewById(R.id.firstTxt);
        secTxt = (TextView) view.findViewById(R.id.secTxt);
        thridTxt = (TextView) view.findViewById(R.id.thridTxt);
        fourTxt = (TextView) view.findViewById(R.id.fourTxt);
        fiveTxt = (TextView) view.findViewById(R.id.fiveTxt);
        view.findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the custom equalizer through the activity; the cast assumes the host is
                // HomeActivity.
                HomeActivity activity = (HomeActivity) getActivity();
                activity.eqBack();
            }
        });
        statusBar = view.findViewById(R.id.statusBar);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Captured once as final so that all five listeners below call the same activity.
        final HomeActivity homeActivity = (HomeActivity) getActivity();
        bar1.setOnSeekBarChangeListener(new EqulizerSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onSeekBarChange(int dbValue, boolean fromUser) {
                // Every change is forwarded whether or not it came from the user. The dB value is
                // scaled by 100, so 3 dB becomes 300 and -5 dB becomes -500, while the label shows
                // the unscaled number.
                homeActivity.changeEqualizerVal(0,dbValue*100);
                firstTxt.setText(String.valueOf(dbValue));
            }
        });
        bar2.setOnSeekBarChangeListener(new EqulizerSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onSeekBarChange(int dbValue, boolean fromUser) {
                homeActivity.changeEqualizerVal(1,dbValue*100);
                secTxt.setText(String.valueOf(dbValue));
            }
        });
        bar3.setOnSeekBarChangeListener(new EqulizerSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onSeekBarChange(int dbValue, boolean fromUser) {
                homeActivity.changeEqualizerVal(2,dbValue*100);
                thridTxt.setText(String.valueOf(dbValue));
            }
        });
        bar4.setOnSeekBarChangeListener(new EqulizerSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onSeekBarChange(int dbValue, boolean fromUser) {
                homeActivity.changeEqualizerVal(3,dbValue*100);
                fourTxt.setText(String.valueOf(dbValue));
            }
        });
        bar5.setOnSeekBarChangeListener(new EqulizerSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onSeekBarChange(int dbValue, boolean fromUser) {
                homeActivity.changeEqualizerVal(4,dbValue*100);
                fiveTxt.setText(String.valueOf(dbValue));
            }
        });

        // Listeners are attached before the saved values are applied, so if setDBValue reports its
        // change, the restored levels also reach the activity and the labels. The array is read at
        // indexes 0–4, so it must hold at least five values.
        int [] val = PreferenceUtil.getInstance(getActivity()).getEqualizerVal();
        bar1.setDBValue(val[0]);
        bar2.setDBValue(val[1]);
        bar3.setDBValue(val[2]);
        bar4.setDBValue(val[3]);
        bar5.setDBValue(val[4]);
        // Below API 19 (KITKAT) the status bar view is hidden.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
        {
            statusBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Saved in the same band order that onActivityCreated reads, so bar1 goes back into slot
        // 0.
        int [] val = new int []{bar1.getDBValue(),bar2.getDBValue(),bar3.getDBValue(),bar4.getDBValue(),bar5.getDBValue()};
        PreferenceUtil.getInstance(getActivity()).saveEqualizerVal(val);
    }
}
