/*
 * Shows one effect-strength control whose on/off state is kept in the visibility of closeShadow:
 * visible means off, gone means on. onCreateView binds the views. onActivityCreated runs after it,
 * casts the host to HomeActivity, wires the toggle, plus and minus buttons and the dial listener,
 * and restores the saved strength from PreferenceUtil. Each toggle first goes through the activity
 * (switchVirtualizerEnable, changeVirtualizer). A 600 ms scale animation on closeShadow then swaps
 * between the off layout and the dial layout. Opening also replays any pending
 * changeVisualizerStatus request, and onDestroy writes the dial value back to preferences.
 */
package com.dratedor.utils.equalizer.bassbooster_v2.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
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

public class VirtualizerFragment extends Fragment {
    private TextView dotBtn;
    private ArcProgressView virtualizer;
    private ImageView shadowImage;
    private  ImageView addBtn;
    private  ImageView reduceBtn;
    private View bgLayout;
    private ImageView closeShadow;
    private HomeActivity homeActivity;
    private VisualView visualView;

    /**
     * Returns a new fragment on each call, with no arguments bundle set.
     */
    public static VirtualizerFragment getInstance(){
        return new VirtualizerFragment();
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.virtualizer_fragment,container,false);
        dotBtn = (TextView) v.findViewById(R.id.dotBtn);
        bgLayout = v.findViewById(R.id.bgLayout);
        closeShadow = (ImageView) v.findViewById(R.id.closeShadow);
        virtualizer =(ArcProgressView) v.findViewById(R.id.visualizer);
        shadowImage = (ImageView) v.findViewById(R.id.shadowIma);
        visualView = (VisualView)v.findViewById(R.id.visualView);
        addBtn = (ImageView)v.findViewById(R.id.addBtn);
        reduceBtn = (ImageView)v.findViewById(R.id.reduceBtn);

        return  v;
    }
    /**
     * Starts true and is cleared only when startAnim's animation ends. Until then
     * changeVisualizerStatus(true, ...) just records the request.
     */
    private boolean inAnim=true;
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        homeActivity=(HomeActivity)getActivity();
        // The branch is chosen by closeShadow's visibility. Visible means the panel is off, so the
        // click opens it; otherwise the click closes it.
        dotBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showad runs on every click, before the connection and error checks, so it also
                // runs when the click is rejected with a toast.
                homeActivity.showad();
                if(!homeActivity.isServiceConnection()){
                    Toast.makeText(getActivity(),R.string.service_error,Toast.LENGTH_SHORT).show();
                }else {
                    if(homeActivity.isVirtualizerError()){
                        Toast.makeText(getActivity(),R.string.virtual_error,Toast.LENGTH_SHORT).show();
                    }else {
                        if(closeShadow.getVisibility() == View.VISIBLE)
                        {
                            // Opening restores virtualizerVal on the dial before the animation, so
                            // the panel comes back at the strength it had when closed.
                            homeActivity.switchVirtualizerEnable(true);
                            virtualizer.setValue(virtualizerVal);
                            startAnim();
                        }
                        else
                        {
                            // Passing isPlaying=false detaches the activity's capture listener and
                            // clears the visualizer before the effect is switched off.
                            changeVisualizerStatus(true,false);
                            homeActivity.switchVirtualizerEnable(false);
                            // Saved before endAnim hides the dial, so a later open in this branch
                            // or in setSelection can restore it.
                            virtualizerVal=virtualizer.getValue();
                            endAnim();
                        }
                    }
                }

            }
        });
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps by one within 0..100. For example, at 99 a tap moves the dial to 100,
                // shows "100%" and sends 100 to the activity; at 100 the tap returns with nothing
                // changed.
                int per=virtualizer.getPercent();
                if(per>=100)
                    return;
                virtualizer.add();
                per++;
                dotBtn.setText(per+"%");
                homeActivity.changeVirtualizer(per);
                virtualizerVal=per;

            }
        });

        reduceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int per=virtualizer.getPercent();
                // Lower bound mirrors the plus button: at 0 the tap does nothing, at 1 it moves to
                // 0 and sends 0.
                if(per<=0)
                    return;
                virtualizer.reduce();
                per--;
                dotBtn.setText(per+"%");
                homeActivity.changeVirtualizer(per);
                virtualizerVal=per;
            }
        });



        closeShadow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The off overlay acts as a second toggle, so all of dotBtn's checks and activity
                // calls apply.
                dotBtn.performClick();
            }
        });

        // Default images, used until setImageTheme swaps them.
        virtualizer.setImageResource(R.mipmap.home5_bg_dark_blue, R.mipmap.home5_icon_dot_dark_blue);

        // Loaded before setValue so the dial starts at the strength saved by onDestroy.
        virtualizerVal= PreferenceUtil.getInstance(getActivity()).getVirtualizerVal();
        virtualizer.setOnPercentChangeListener(new ArcProgressView.OnPercentChangeListener() {
            @Override
            public void onChange(int percent, boolean fromUser) {
                dotBtn.setText(percent+"%");
                // Only forwards when fromUser is true, so values set from code here are not sent
                // back to the activity.
                if(fromUser&&homeActivity!=null){
                    homeActivity.changeVirtualizer(percent);
                }
            }
        });
        virtualizer.setValue(virtualizerVal);
    }

    /**
     * The null checks let this be called before onCreateView has bound the views; in that case
     * nothing changes.
     */
    public void setImageTheme(ColorTheme colorTheme) {
        if( virtualizer!=null){
            virtualizer.setImageResource(colorTheme.progressImage,colorTheme.dotImage);
        }
        if(dotBtn!=null){
            dotBtn.setBackgroundResource(colorTheme.circleColorImageBg);
        }

    }
    /**
     * Both directions go through dotBtn.performClick, so the same connection and error checks
     * apply. true opens only if the activity reports the effect enabled and the panel is off;
     * false closes only if the panel is on. closeShadow is read without a null check, so the views
     * must already be bound.
     */
    public void switchEnableByTotal(boolean enable){
        if(enable){
            if(homeActivity!=null&&homeActivity.isVirtualizerEnable()&&closeShadow.getVisibility() == View.VISIBLE){
                dotBtn.performClick();
            }
        }else {
            if(closeShadow.getVisibility() == View.GONE){
                dotBtn.performClick();
            }
        }
    }

    /**
     * Opens the panel only when isSelected is true, the activity reports the virtualizer enabled
     * and the panel still shows off. Without a service connection, or with a virtualizer error,
     * only the label changes to OFF. Exceptions thrown here are dropped.
     */
    public void setSelection(boolean isSelected){
        try {
            if(isSelected){
                // Covers a call that arrives before onActivityCreated has stored the activity.
                if(homeActivity==null){
                    homeActivity=(HomeActivity)getActivity();
                }
                boolean enable=homeActivity.isVirtualizerEnable();
                if(!enable||closeShadow.getVisibility() != View.VISIBLE){
                    return;
                }
                if(!homeActivity.isServiceConnection()){
                    dotBtn.setText("OFF");
                }else {
                    if(homeActivity.isVirtualizerError()){
                        dotBtn.setText("OFF");
                    }else {
                        // Unlike the dotBtn path, this opens the panel without calling
                        // switchVirtualizerEnable, since the activity already reports the effect
                        // enabled.
                        virtualizer.setValue(virtualizerVal);
                        startAnim();
                    }
                }
            }
        }catch (Exception ignored){}

    }

    /**
     * Set by every changeVisualizerStatus call and read when the open animation ends, to decide
     * whether to replay the visualizer setup.
     */
    private boolean needChangeVisualizer=false;
    /**
     * The flag is set before the inAnim check, so a request made during the open animation is
     * replayed when that animation ends. The capture listener is attached only if the effect is
     * enabled and isPlaying is true. Otherwise the visualizer is cleared and detached. When
     * isSelected is false, the visualizer is hidden.
     */
    public void changeVisualizerStatus(boolean isSelected,boolean isPlaying){
        needChangeVisualizer=true;
        if(isSelected){
            if(inAnim)
                return;
            boolean isEnable=false;
            if(homeActivity!=null){
                isEnable=homeActivity.isVirtualizerEnable();
            }
            if(visualView.getVisibility()!=View.VISIBLE){
                visualView.setVisibility(View.VISIBLE);
            }
            HomeActivity activity = (HomeActivity)getActivity();
            if(isEnable&&isPlaying){
                // The activity receives visualView's capture listener; passing null in the other
                // branch detaches it.
                activity.setCaptureListener(visualView.getCaptureListener());
            }else {
                visualView.updateVisualizer(null);
                activity.setCaptureListener(null);
            }

        }else {
            if(visualView.getVisibility()!=View.GONE){
                visualView.updateVisualizer(null);
                visualView.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Created with the fragment and bound to the looper of the thread that constructs it; used
     * only to delay the dial animation.
     */
    private Handler mHandler=new Handler();
    /**
     * Last dial strength; the plus and minus buttons keep it within 0..100. It is kept across
     * close and open and restored from preferences at start.
     */
    private int virtualizerVal;
    /**
     * Grows closeShadow from scale 1 to 1.6 over 600 ms with an anticipate-overshoot curve. The
     * open layout is swapped in only when the animation ends.
     */
    private void startAnim(){
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1f, 1.6f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1f, 1.6f);
        ObjectAnimator scaleAnim = ObjectAnimator.ofPropertyValuesHolder(closeShadow,scaleX,scaleY);
        scaleAnim.setInterpolator(new AnticipateOvershootInterpolator());
        scaleAnim.setDuration(600);
        scaleAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The dial is reset to 0 and shown, and its own animation starts 50 ms later
                // through mHandler.
                virtualizer.setTo0();
                virtualizer.setVisibility(View.VISIBLE);
                closeShadow.setVisibility(View.GONE);
                shadowImage.setVisibility(View.VISIBLE);
                bgLayout.setVisibility(View.VISIBLE);
                visualView.setVisibility(View.VISIBLE);
                addBtn.setVisibility(View.VISIBLE);
                reduceBtn.setVisibility(View.VISIBLE);
                dotBtn.setText(virtualizer.getPercent()+"%");
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        virtualizer.startAnim();
                    }
                },50);
                // inAnim is cleared before the replay so changeVisualizerStatus does not return
                // early. The replay passes isMusicActive() as isPlaying, not the value originally
                // requested.
                inAnim=false;
                if(needChangeVisualizer)
                    changeVisualizerStatus(true,homeActivity.isMusicActive());
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        scaleAnim.start();
    }
    private void endAnim(){
        // Layout changes run in onAnimationStart, so the off state appears at once while
        // closeShadow shrinks back from 1.6 to 1.
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1.6f, 1f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1.6f, 1f);
        ObjectAnimator scaleAnim = ObjectAnimator.ofPropertyValuesHolder(closeShadow,scaleX,scaleY);
        scaleAnim.setInterpolator(new AnticipateOvershootInterpolator());
        scaleAnim.setDuration(600);
        scaleAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                virtualizer.endAnim();
                virtualizer.setVisibility(View.GONE);
                shadowImage.setVisibility(View.INVISIBLE);
                bgLayout.setVisibility(View.INVISIBLE);
                closeShadow.setVisibility(View.VISIBLE);
                visualView.setVisibility(View.GONE);
                dotBtn.setText("OFF");
                addBtn.setVisibility(View.GONE);
                reduceBtn.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        scaleAnim.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The value written here is what onActivityCreated reads back through getVirtualizerVal.
        int v=virtualizer.getValue();
        Log.e("onDestory","virtualizer=="+v);
        PreferenceUtil.getInstance(getActivity()).saveVirtualizerVal(v);
    }
}
