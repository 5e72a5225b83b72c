/*
 * Shows the equalizer preset dial and its on/off button, and keeps the chosen preset index in
 * lastPreset in step with the arc view, the button's icon and title, the host HomeActivity and the
 * saved preferences. onActivityCreated registers a receiver for preset-change broadcasts, loads
 * the saved preset and routes the arc view's change callback to changeEqualizerMode; onDestroy
 * unregisters the receiver and saves the arc's value. The button moves between an open state (arc
 * and visualizer shown, closeShadow gone) and a closed state (closeShadow visible) through
 * startAnim and endAnim. Visualizer requests made during the opening animation are held back
 * through inAnim and needChangeVisualizer and replayed when it ends.
 */
package com.dratedor.utils.equalizer.bassbooster_v2.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dratedor.utils.equalizer.bassbooster_v2.HomeActivity;
import com.dratedor.utils.equalizer.bassbooster_v2.MusicEffectService;
import com.dratedor.utils.equalizer.bassbooster_v2.R;
import com.dratedor.utils.equalizer.bassbooster_v2.entity.ColorTheme;
import com.dratedor.utils.equalizer.bassbooster_v2.util.PreferenceUtil;
import com.dratedor.utils.equalizer.bassbooster_v2.view.EQArcProgressView;
import com.dratedor.utils.equalizer.bassbooster_v2.visualizer.VisualView;

public class EqualizerFragment extends Fragment
{
	private ImageView dotBtn;
	private TextView offTxt;
	private TextView dotTxt;
	private ImageView closeShadow;
	private EQArcProgressView equalizer;
	private View bgLayout;
	private String[] eq_title;
	/**
	 * Nine icon resource ids, indexed by preset position 0..8 and filled in initData; the receiver
	 * maps positions above 8 to 0 so they stay inside this array.
	 */
	private int[] eq_icon = new int[9];
	private ImageView shadowIma;
	private ImageView circleBg;
	private ImageView circlePointBg;
	private VisualView visualView;
	private HomeActivity homeActivity;
	/**
	 * Preset index currently shown, -1 until onActivityCreated loads the saved mode; onChange
	 * compares against it so the same position is not applied twice.
	 */
	private int lastPreset = -1;
	/**
	 * Starts true, so the selected branch of changeVisualizerStatus does nothing until a startAnim
	 * has finished; startAnim sets it again while it runs.
	 */
	private boolean inAnim = true;
	/**
	 * Posts the arc's own start animation 50 ms after the opening scale ends.
	 */
	private Handler mHandler = new Handler();
	private RelativeLayout circleImage;

	public static EqualizerFragment getInstance()
	{
		return new EqualizerFragment();
	}
	
	@Override
	public @Nullable View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,@Nullable Bundle savedInstanceState)
	{
		// Only binds views here; listeners and data are wired in onActivityCreated, which needs
		// the host activity.
		View v = inflater.inflate(R.layout.equalizer_fragment,container,false);
		dotBtn = (ImageView) v.findViewById(R.id.dotBtn);
		dotTxt = (TextView) v.findViewById(R.id.dotTxt);
		offTxt = (TextView) v.findViewById(R.id.offTxt);
		bgLayout = v.findViewById(R.id.bgLayout);
		closeShadow = (ImageView) v.findViewById(R.id.closeShadow);
		equalizer = (EQArcProgressView) v.findViewById(R.id.equalizer);
		circleImage = (RelativeLayout) v.findViewById(R.id.circleImage);
		shadowIma = (ImageView) v.findViewById(R.id.shadowIma);
		circleBg = (ImageView) v.findViewById(R.id.circleBg);
		circlePointBg = (ImageView) v.findViewById(R.id.circlePointBg);
		visualView = (VisualView) v.findViewById(R.id.visualView);
		return v;
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		//注册系统均衡值改变时执行的动作
		IntentFilter filter = new IntentFilter();
		filter.addAction(MusicEffectService.PRESET_CHANGE_ACTION);
		// Paired with unregisterReceiver in onDestroy; the receiver pushes broadcast presets into
		// the arc view.
		getActivity().registerReceiver(mReceiver, filter);

		// The click handlers and setSelection call service and equalizer methods through this
		// cast.
		homeActivity = (HomeActivity) getActivity();
		dotBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				homeActivity.showad();
				// Toggling happens only when the service is connected and the equalizer reports no
				// error; otherwise a toast is shown and the view stays as it is.
				if(!homeActivity.isServiceConnection())
				{
					Toast.makeText(getActivity(), R.string.service_error, Toast.LENGTH_SHORT).show();
				}
				else if(homeActivity.isEquazlierError())
				{
					Toast.makeText(getActivity(), R.string.eq_error, Toast.LENGTH_SHORT).show();
				}
				else
				{
					// A visible closeShadow means the closed state: lastPreset is put back on the
					// arc before enabling and opening. When open, the visualizer is cleared and
					// its capture listener dropped, the equalizer is disabled, then the closing
					// animation runs.
					if(closeShadow.getVisibility() == View.VISIBLE)
					{
						equalizer.setValue(lastPreset);
						homeActivity.switchEqualizerEnable(true);
						startAnim();
					}
					else
					{
						changeVisualizerStatus(true, false);
						homeActivity.switchEqualizerEnable(false);
						endAnim();
					}
				}
			}
		});
		closeShadow.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Tapping the closed-state overlay acts exactly like tapping the button.
				dotBtn.performClick();
			}
		});
		//获取当前修改前的均衡
		lastPreset = PreferenceUtil.getInstance(getActivity()).getEqualizerMode();
		// Accepts only positions inside eq_title and different from lastPreset. For example,
		// moving from 2 to 5 shows eq_icon[5] and eq_title[5] and sends mode 5 to the activity,
		// while a second callback with 5 is ignored.
		equalizer.setOnPercentChangeListener(new EQArcProgressView.OnPercentChangeListener()
		{
			@Override
			public void onChange(int position,boolean fromUser)
			{
				if(position >= 0 && position < eq_title.length && lastPreset != position)
				{
					dotBtn.setImageResource(eq_icon[position]);
					dotTxt.setText(eq_title[position]);
					lastPreset = position;
					homeActivity.changeEqualizerMode(position);
				}
			}
		});
		// Must run before the lookups below, because eq_title is only assigned there.
		initData();
		// A saved mode outside 0..8, such as -1, leaves the button at its layout defaults.
		if(lastPreset >= 0 && lastPreset < eq_icon.length)
		{
			dotBtn.setImageResource(eq_icon[lastPreset]);
			dotTxt.setText(eq_title[lastPreset]);
		}
	}

	//判断频谱是否可以更新，不可以的话等动画结束后再进行更新
	public boolean needChangeVisualizer = false;
	/**
	 * Moves the arc to preset 0 unless it is already there; does nothing before onCreateView has
	 * bound the arc.
	 */
	public void setToCusomMode()
	{
		if(lastPreset != 0 && equalizer != null)
		{
			equalizer.setValue(0);
		}
	}
	
	//替换进度条图片
	public void setImageTheme(ColorTheme theme)
	{
		// The theme is not stored, so a call made before the views exist has no lasting effect.
		if(equalizer != null)
		{
			equalizer.setImageResource(theme.progressImage,theme.progress2Image,theme.dotImage);
			circleImage.setBackgroundResource(theme.circleColorImageBg);
		}
	}
	
	//初始化界面数据
	private void initData()
	{
		// Array positions are the preset positions; 0 is the one setToCusomMode selects and the
		// receiver falls back to.
		eq_icon[0] = R.mipmap.icon_type_custom;
		eq_icon[1] = R.mipmap.icon_type_classical;
		eq_icon[2] = R.mipmap.icon_type_dance;
		eq_icon[3] = R.mipmap.icon_type_heavy_metal;
		eq_icon[4] = R.mipmap.icon_type_hi_pot;
		eq_icon[5] = R.mipmap.icon_type_jazz;
		eq_icon[6] = R.mipmap.icon_type_pop;
		eq_icon[7] = R.mipmap.icon_type_rock;
		eq_icon[8] = R.mipmap.icon_type_1;
		// Its length bounds onChange, and its entries share eq_icon's positions.
		eq_title = getResources().getStringArray(R.array.eq_title);
	}
	
	//最外围的开关是否已开启，可能关闭或者开启
	public void switchEnableByTotal(boolean totalEnable)
	{
		// Turning the master switch on reopens the view only when the activity's equalizer is
		// enabled and the view is closed; turning it off closes it only when open. Both go through
		// performClick, so the click handler's checks and activity calls apply.
		if(totalEnable)
		{
			if(homeActivity != null && homeActivity.isEqualizerEnable())
			{
				if(closeShadow.getVisibility() == View.VISIBLE)
				{
					dotBtn.performClick();
				}
			}
		}
		else
		{
			if(closeShadow != null && closeShadow.getVisibility() == View.GONE)
			{
				dotBtn.performClick();
			}
		}
	}
	
	//当滑动时可能引起，判断是否开启，如果开启的话，设置成上次关闭前的状态
	public void setSelection(boolean isSelected)
	{
		// Reopens the view with lastPreset when the page is selected and the equalizer is enabled,
		// connected and error-free; unlike the button it does not call switchEqualizerEnable.
		if(isSelected && homeActivity != null)
		{
			boolean isEnable = homeActivity.isEqualizerEnable();
			if(isEnable && homeActivity.isServiceConnection() && !homeActivity.isEquazlierError())
			{
				equalizer.setValue(lastPreset);
				startAnim();
			}
		}
	}

	//设置显示或关闭频谱图，需要进行频谱图回调
	public void changeVisualizerStatus(boolean isSelected,boolean isPlaying)
	{
		// Set on every call, so a request made during the opening animation is replayed with the
		// current music state once startAnim ends.
		needChangeVisualizer = true;
		if(isSelected)
		{
			// Nothing changes while the opening animation runs; the replay in onAnimationEnd
			// covers it.
			if(!inAnim)
			{
				boolean isEnable = false;
				if(homeActivity != null)
				{
					isEnable = homeActivity.isEqualizerEnable();
				}
				if(visualView.getVisibility() != View.VISIBLE)
					visualView.setVisibility(View.VISIBLE);
				HomeActivity activity = (HomeActivity) getActivity();
				// The visualizer gets capture data only when the equalizer is enabled and music is
				// playing; otherwise it is cleared with null and the activity's capture listener
				// is removed.
				if(isEnable && isPlaying)
				{
					activity.setCaptureListener(visualView.getCaptureListener());
				}
				else
				{
					visualView.updateVisualizer(null);
					activity.setCaptureListener(null);
				}
			}
		}
		else
		{
			// Hides and clears the visualizer, skipping the work when it is already gone.
			if(visualView.getVisibility() != View.GONE)
			{
				visualView.updateVisualizer(null);
				visualView.setVisibility(View.GONE);
			}
		}
	}
	
	//点击颜色圆圈时的动画
	private void startAnim()
	{
		// Scales closeShadow from 1.0 to 1.6 over 600 ms; the open-state views appear only in
		// onAnimationEnd.
		inAnim = true;
		PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.6f);
		PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.6f);
		ObjectAnimator scaleAnim = ObjectAnimator.ofPropertyValuesHolder(closeShadow, scaleX,scaleY);
		scaleAnim.setInterpolator(new AnticipateOvershootInterpolator());
		scaleAnim.setDuration(600);
		scaleAnim.addListener(new Animator.AnimatorListener()
		{
			public void onAnimationStart(Animator animation)
			{
			}

			public void onAnimationEnd(Animator animation)
			{
				// The arc is reset to zero and shown before its own animation, which is posted 50
				// ms later.
				equalizer.setTo0();
				equalizer.setVisibility(View.VISIBLE);
				closeShadow.setVisibility(View.GONE);
				mHandler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						equalizer.startAnim();
					}
				},50);
				offTxt.setVisibility(View.INVISIBLE);
				dotBtn.setVisibility(View.VISIBLE);
				shadowIma.setVisibility(View.VISIBLE);
				bgLayout.setVisibility(View.VISIBLE);
				dotTxt.setVisibility(View.VISIBLE);
				visualView.setVisibility(View.VISIBLE);
				circleBg.setVisibility(View.VISIBLE);
				circlePointBg.setVisibility(View.VISIBLE);
				// Cleared only after every view is visible, so the deferred visualizer request
				// sees the open state.
				inAnim = false;
				if(needChangeVisualizer)
					changeVisualizerStatus(true,homeActivity.isMusicActive());
			}

			public void onAnimationCancel(Animator animation)
			{
			}

			public void onAnimationRepeat(Animator animation)
			{
			}
		});
		scaleAnim.start();
	}
	
	//点击颜色圆圈时的动画
	private void endAnim()
	{
		// Reverse scale, 1.6 back to 1.0; here the closed-state views are swapped in at the start,
		// so the overlay shrinks while visible, and inAnim is not touched.
		PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1.6f, 1.0f);
		PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1.6f, 1.0f);
		ObjectAnimator scaleAnim = ObjectAnimator.ofPropertyValuesHolder(closeShadow, scaleX,scaleY);
		scaleAnim.setInterpolator(new AnticipateOvershootInterpolator());
		scaleAnim.setDuration(600);
		scaleAnim.addListener(new Animator.AnimatorListener()
		{
			public void onAnimationStart(Animator animation)
			{
				equalizer.endAnim();
				equalizer.setVisibility(View.GONE);
				shadowIma.setVisibility(View.INVISIBLE);
				closeShadow.setVisibility(View.VISIBLE);
				bgLayout.setVisibility(View.INVISIBLE);
				dotTxt.setVisibility(View.INVISIBLE);
				circleBg.setVisibility(View.INVISIBLE);
				offTxt.setVisibility(View.VISIBLE);
				dotBtn.setVisibility(View.INVISIBLE);
				visualView.setVisibility(View.GONE);
				circlePointBg.setVisibility(View.INVISIBLE);
			}

			public void onAnimationEnd(Animator animation)
			{
			}

			public void onAnimationCancel(Animator animation)
			{
			}

			public void onAnimationRepeat(Animator animation)
			{
			}
		});
		scaleAnim.start();
	}
	
	//关闭fragment时取消注册，保存均衡
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Matches the registerReceiver in onActivityCreated.
		getActivity().unregisterReceiver(mReceiver);
		// onActivityCreated reads this back into lastPreset next time.
		int value = equalizer.getValue();
		// The arc's value, not lastPreset, is what gets stored.
		PreferenceUtil.getInstance(getActivity()).saveEqualizerMode(value);
	}

	//接受均衡值改变呢的广播
	BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context,Intent intent)
		{
			// The filter admits only this action, so this check repeats it.
			if(intent.getAction().equals(MusicEffectService.PRESET_CHANGE_ACTION))
			{
				// A missing "pos" extra becomes 0, and values above 8 map to 0; for example 12
				// becomes 0 while 3 stays 3.
				int pos = intent.getIntExtra("pos",0);
				if(pos > 8)
					pos = 0;
				equalizer.setValue(pos);
			}
		}
	};
}
