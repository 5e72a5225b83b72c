/*
 * Shows a bass-boost dial whose on/off state is held in the visibility of closeShadow: VISIBLE
 * means off, GONE means on. A tap on the dot button, or on closeShadow, checks the hosting
 * HomeActivity's service and error state. It then tells the activity to enable or disable bass
 * boost and runs startAnim or endAnim to swap the off views for the on views. The plus and minus
 * buttons and user drags on the ArcProgressView send a 0–100 percent to the activity and into
 * bassBoostVal, which is loaded from and saved to PreferenceUtil. changeVisualizerStatus hands
 * audio capture to the VisualView only after the first open animation has finished.
 */
package com.dratedor.utils.equalizer.bassbooster_v2.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dratedor.utils.equalizer.bassbooster_v2.HomeActivity;
import com.dratedor.utils.equalizer.bassbooster_v2.R;
import com.dratedor.utils.equalizer.bassbooster_v2.entity.ColorTheme;
import com.dratedor.utils.equalizer.bassbooster_v2.util.PreferenceUtil;
import com.dratedor.utils.equalizer.bassbooster_v2.view.ArcProgressView;
import com.dratedor.utils.equalizer.bassbooster_v2.visualizer.VisualView;

public class BassBoosterFragment extends Fragment{

    private TextView dotBtn;
    private View bgLayout;
    private ImageView closeShadow;
    private ArcProgressView bassBooster;
    private ImageView shadowIma;
    private VisualView visualView;
    private ImageView addBtn;
    private ImageView reduceBtn;

    /**
     * Set in onActivityCreated, or on demand in setSelection; the null checks elsewhere cover
     * calls that arrive before then.
     */
    private HomeActivity homeActivity;
    /**
     * Remembered boost level, put back into the dial each time it is switched on, because the open
     * animation sets the dial to 0. It is updated on every user change and when switching off.
     */
    private int bassBoostVal;
    /**
     * True until the first open animation ends; while true, a selected changeVisualizerStatus call
     * is deferred instead of applied.
     */
    private boolean inAnim = true;
    /**
     * Marks that changeVisualizerStatus has been called at least once, so the end of startAnim
     * applies the visualizer again with the current playback state.
     */
    private boolean needChangeVisualizer = false;

    /**
     * Used only to delay the dial's own startAnim by 50 ms after the open animation ends.
     */
    private Handler mHandler = new Handler();

    public static BassBoosterFragment getInstance(){
        return new BassBoosterFragment();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.bass_fragment,container,false);
        dotBtn = (TextView) v.findViewById(R.id.dotBtn);
        bgLayout = v.findViewById(R.id.bgLayout);
        closeShadow = (ImageView) v.findViewById(R.id.closeShadow);
        bassBooster = (ArcProgressView) v.findViewById(R.id.bassBooster);
        shadowIma = (ImageView) v.findViewById(R.id.shadowIma);
        visualView = (VisualView) v.findViewById(R.id.visualView);
        addBtn = (ImageView) v.findViewById(R.id.addBtn);
        reduceBtn = (ImageView) v.findViewById(R.id.reduceBtn);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast assumes this fragment is only ever hosted by HomeActivity.
        homeActivity = (HomeActivity) getActivity();
        dotBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homeActivity.showad();
                // The service connection is checked before the bass-boost error flag, so a
                // disconnected service shows service_error even when the effect has also failed.
                if(!homeActivity.isServiceConnection()){
                    Toast.makeText(getActivity(),R.string.service_error,Toast.LENGTH_SHORT).show();
                }
                else if(homeActivity.isBassBoostError()){
                    Toast.makeText(getActivity(),R.string.bass_error,Toast.LENGTH_SHORT).show();
                }else {
                    if (closeShadow.getVisibility() == View.VISIBLE) {
                        //close to open
                        homeActivity.switchBassBoostEnable(true);
                        // Puts the remembered level back before the open animation, whose start
                        // callback sets the dial to 0.
                        bassBooster.setValue(bassBoostVal);
                        startAnim();
                    } else {
                        //open to close
                        changeVisualizerStatus(true,false);
                        homeActivity.switchBassBoostEnable(false);
                        // Keeps the current level so the next switch-on restores it.
                        bassBoostVal = bassBooster.getValue();
                        endAnim();
                    }
                }
            }
        });
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bounded to 0–100: at 100 a tap does nothing; at 42 it calls add, shows "43%" and
                // sends 43 to the activity and into bassBoostVal.
                int percent = bassBooster.getPercent();
                if (percent < 100)
                {
                    bassBooster.add();
                    percent++;
                    dotBtn.setText(percent + "%");
                    homeActivity.changeBassBoost(percent);
                    bassBoostVal = percent;
                }
            }
        });
        reduceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the add handler: at 0 a tap does nothing, otherwise the dial, label
                // and activity all step down by one.
                int percent = bassBooster.getPercent();
                if (percent > 0)
                {
                    bassBooster.reduce();
                    percent --;
                    dotBtn.setText(percent + "%");
                    homeActivity.changeBassBoost(percent);
                    bassBoostVal = percent;
                }
            }
        });
        closeShadow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the dimmed shadow goes through the same guarded toggle as the dot
                // button.
                dotBtn.performClick();
            }
        });

        bassBooster.setImageResource(R.mipmap.home5_bg_dark_blue,R.mipmap.home5_icon_dot_dark_blue);
        // Saved level from preferences, the same value that onDestroy writes back.
        bassBoostVal = PreferenceUtil.getInstance(getActivity()).getBassBoostVal();
        bassBooster.setValue(bassBoostVal);
        bassBooster.setOnPercentChangeListener(new ArcProgressView.OnPercentChangeListener() {
            @Override
            public void onChange(int percent,boolean fromUser) {
                // The label follows every change, but only user drags reach the activity, so
                // programmatic setValue calls do not apply the effect again.
                dotBtn.setText(percent+"%");
                if(fromUser){
                    if(homeActivity != null){
                        homeActivity.changeBassBoost(percent);
                        bassBoostVal = percent;
                    }
                }
            }
        });
    }

    /**
     * Swaps the dial and dot images for the theme. Each view is null-checked because this can be
     * called before onCreateView has run.
     */
    public void setImageTheme(ColorTheme theme){
        if(bassBooster != null){
            bassBooster.setImageResource(theme.progressImage,theme.dotImage);
        }
        if(dotBtn != null){
            dotBtn.setBackgroundResource(theme.circleColorImageBg);
        }
    }

    /**
     * Brings the dial in line with a master switch by simulating a dot tap. When the master turns
     * on and the activity reports bass boost enabled while the dial shows off, the tap opens the
     * dial. When the master turns off and the dial is open (closeShadow GONE), the tap closes it,
     * which also disables the effect.
     */
    public void switchEnableByTotal(boolean totalEnable){
        if(totalEnable){
            if(homeActivity != null && homeActivity.isBassBoostEnable() && closeShadow.getVisibility() == View.VISIBLE){
                dotBtn.performClick();
            }
        }else{
            if(closeShadow.getVisibility() == View.GONE){
                dotBtn.performClick();
            }
        }
    }

    /**
     * When the page is selected and the activity has bass boost enabled but the dial still shows
     * off, one of two things happens. If the service is disconnected or the effect has an error,
     * only the "OFF" label is set. Otherwise the open animation plays with the remembered level,
     * without calling switchBassBoostEnable again. Any exception, such as one from a null activity
     * or from views not yet created, is caught and ignored.
     */
    public void setSelection(boolean isSelected){
        try{
            if(isSelected){
                if(homeActivity == null){
                    homeActivity = (HomeActivity) getActivity();
                }
                boolean isEnable = homeActivity.isBassBoostEnable();
                if(isEnable){
                    if(closeShadow.getVisibility() == View.VISIBLE){//close
                        if(!homeActivity.isServiceConnection()){
                            dotBtn.setText("OFF");
                        }
                        else if(homeActivity.isBassBoostError()){
                            dotBtn.setText("OFF");
                        }else {
                            bassBooster.setValue(bassBoostVal);
                            startAnim();
                        }
                    }
                }
            }
        }catch (Exception e){

        }
    }

    /**
     * With isSelected true and inAnim false, this shows the VisualView and gives its capture
     * listener to the activity only when bass boost is enabled and music is playing. Otherwise it
     * clears the drawing and detaches capture. With isSelected false it clears and hides the view.
     */
    public void changeVisualizerStatus(boolean isSelected,boolean isPlaying){
        needChangeVisualizer = true;
        if(isSelected){
            if(!inAnim){
                boolean isEnable = false;
                if(homeActivity != null){
                    isEnable = homeActivity.isBassBoostEnable();
                }
                if(visualView.getVisibility() != View.VISIBLE){
                    visualView.setVisibility(View.VISIBLE);
                }
                HomeActivity activity = (HomeActivity) getActivity();
                if(isEnable && isPlaying) {
                    activity.setCaptureListener(visualView.getCaptureListener());
                }else {
                    visualView.updateVisualizer(null);
                    activity.setCaptureListener(null);
                }
            }
        }else{
            if(visualView.getVisibility() != View.GONE) {
                visualView.updateVisualizer(null);
                visualView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Open animation: closeShadow grows from 1x to 1.6x over 600 ms with an anticipate-overshoot
     * curve, then the on-state views replace it.
     */
    private void startAnim() {
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(
                "scaleX", 1f, 1.6f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(
                "scaleY", 1f, 1.6f);

        ObjectAnimator scaleAnim = ObjectAnimator.ofPropertyValuesHolder(closeShadow, scaleX,
                scaleY);
        scaleAnim.setInterpolator(new AnticipateOvershootInterpolator());
        scaleAnim.setDuration(600);
        scaleAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                bassBooster.setTo0();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Reset to 0 again before the dial becomes visible, so it is shown empty until its
                // own startAnim runs 50 ms later.
                bassBooster.setTo0();
                bassBooster.setVisibility(View.VISIBLE);
                closeShadow.setVisibility(View.GONE);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bassBooster.startAnim();
                    }
                }, 50);
                shadowIma.setVisibility(View.VISIBLE);
                bgLayout.setVisibility(View.VISIBLE);
                visualView.setVisibility(View.VISIBLE);
                addBtn.setVisibility(View.VISIBLE);
                reduceBtn.setVisibility(View.VISIBLE);
                dotBtn.setText(bassBooster.getPercent()+"%");
                // Clearing inAnim lets later changeVisualizerStatus calls take effect. A call made
                // during the animation is replayed here with the activity's isMusicActive state.
                inAnim = false;
                if(needChangeVisualizer){
                    changeVisualizerStatus(true,homeActivity.isMusicActive());
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        scaleAnim.start();
    }

    /**
     * Close animation: the dial's endAnim starts at once while closeShadow shrinks from 1.6x back
     * to 1x over 600 ms. All on-state views are hidden when the shrink starts, so "OFF" appears
     * immediately.
     */
    private void endAnim() {
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(
                "scaleX", 1.6f, 1f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(
                "scaleY", 1.6f, 1f);

        ObjectAnimator scaleAnim = ObjectAnimator.ofPropertyValuesHolder(closeShadow, scaleX,
                scaleY);
        bassBooster.endAnim();
        scaleAnim.setInterpolator(new AnticipateOvershootInterpolator());
        scaleAnim.setDuration(600);
        scaleAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                shadowIma.setVisibility(View.INVISIBLE);
                bgLayout.setVisibility(View.INVISIBLE);
                visualView.setVisibility(View.GONE);
                closeShadow.setVisibility(View.VISIBLE);
                bassBooster.setVisibility(View.INVISIBLE);
                dotBtn.setText("OFF");
                addBtn.setVisibility(View.GONE);
                reduceBtn.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });

        scaleAnim.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Persists the dial's value so the next onActivityCreated restores it. This reads
        // bassBooster, so it relies on onCreateView having run.
        int value = bassBooster.getValue();
        PreferenceUtil.getInstance(getActivity()).saveBassBoostVal(value);
    }
}
