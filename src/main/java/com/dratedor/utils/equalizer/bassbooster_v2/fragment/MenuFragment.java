/*
 * Side-menu page with a vibrate switch, rate and gift buttons and a promotion icon area driven by
 * PromotionSDK. Colors and switch bitmaps set before the views exist are kept in fields and
 * applied in onCreateView. onActivityCreated ties the vibrate switch to the static
 * MusicEffectService.isVibrator flag and starts the SDK's app-info load, whose result arrives in
 * onAppInfoLoaded. onResume and onPause gate a single icon refresh, and onDestroy releases the
 * SDK. It also handles a record-audio permission result, offering the app's settings page when the
 * request can no longer be shown.
 */
package com.dratedor.utils.equalizer.bassbooster_v2.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratedor.utils.equalizer.bassbooster_v2.MusicEffectService;
import com.dratedor.utils.equalizer.bassbooster_v2.R;
import com.dratedor.utils.equalizer.bassbooster_v2.view.SwitchButton;

import java.util.ArrayList;

import net.coocent.android.xmlparser.GiftEntity;
import net.coocent.android.xmlparser.LoadAppInfoListener;
import net.coocent.android.xmlparser.PromotionSDK;

public class MenuFragment extends Fragment implements LoadAppInfoListener
{

	private RelativeLayout enableVibrateBtn;
	private SwitchButton isVibrate;
	private LinearLayout menuLayout;

	private View promotion_icon;
	private View playIconLayout;
	private ImageView icon_img;
	private TextView app_info;

	/**
	 * Pending menu color stored when setMenuBg runs before menuLayout exists; 0 means nothing
	 * pending.
	 */
	private int bgColor;
	/**
	 * Pending switch bitmap, deferred the same way by setMenuSwitch.
	 */
	private int mSwitchBtn;
	/**
	 * Set in onResume and cleared in onPause, so a refresh still queued after pausing does
	 * nothing.
	 */
	private boolean isStartUpdatePromotionRunnable = false;
	private Handler mHandler = new Handler();	
	/**
	 * Does not repost itself, so each onResume leads to one refresh.
	 */
	private Runnable updatePromotionIconRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			if(isStartUpdatePromotionRunnable)
			{
				PromotionSDK.startPlayIconInfo(playIconLayout, icon_img, app_info);
			}
		}
	};
	
	public static  MenuFragment getInstance(){
    	return new MenuFragment();
    }
	
	@Override
	public @Nullable View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,@Nullable Bundle savedInstanceState)
	{
		View v=inflater.inflate(R.layout.menu_fragment, container,false);
		enableVibrateBtn=(RelativeLayout) v.findViewById(R.id.enableVibrateBtn);
		isVibrate=(SwitchButton) v.findViewById(R.id.isVibrate);
		menuLayout=(LinearLayout) v.findViewById(R.id.menuLayout);
		promotion_icon=v.findViewById(R.id.promotion_icon);
		playIconLayout=v.findViewById(R.id.promotion_play_icon_layout);
		icon_img=(ImageView) v.findViewById(R.id.promotion_play_icon_layout_icon);
		// 30 dp converted to pixels, e.g. 30 × 2.0 = 60 px at density 2; the int cast truncates
		// fractions.
		icon_img.getLayoutParams().width= (int)(30.0f * getResources().getDisplayMetrics().density);
		icon_img.getLayoutParams().height= (int)(30.0f * getResources().getDisplayMetrics().density);
		app_info=(TextView) v.findViewById(R.id.promotion_play_icon_layout_app_info);
		RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) app_info.getLayoutParams();
		// 15 dp left margin, converted the same way.
		params.setMargins((int)(15.0f * getResources().getDisplayMetrics().density), 0, 0, 0);
		app_info.setTextSize(16);
		app_info.setTextColor(Color.WHITE);
		// Applies any color or bitmap that arrived before the views were created.
		if(bgColor!=0)
		{
			setMenuBg(bgColor);
		}
		if(mSwitchBtn!=0)
		{
			setMenuSwitch(mSwitchBtn);
		}
		v.findViewById(R.id.rateBtn).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				PromotionSDK.goToRate();
			}
		});
		v.findViewById(R.id.giftBtn).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The gift button forwards to the promotion icon's own click handler.
				if(promotion_icon!=null)
					promotion_icon.performClick();
			}
		});
		// Below API 19 the statusBar placeholder view is hidden.
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT)
		{
			v.findViewById(R.id.statusBar).setVisibility(View.GONE);
		}
		return v;
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		//休眠震动点击按钮的动作
		enableVibrateBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The whole row toggles the switch, whose change listener then updates the flag.
				isVibrate.toggleState();
			}
		});
		//休眠震动开关按钮的监听
		isVibrate.setOnchangeListener(new SwitchButton.OnChangedListener()
		{
			@Override
			public void OnChanged(boolean CheckState)
			{
				// Static field on the service class, so the setting is shared across the process
				// and not saved here.
				MusicEffectService.isVibrator=CheckState;
			}
		});
		
		// This fragment is registered as the listener before the load starts, so the result comes
		// back through onAppInfoLoaded.
		PromotionSDK.init(this,getActivity(), "");
		PromotionSDK.startAppInfoLoadTask();
	}
	
	//处理录音权限请求的结果
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only request code 101 is handled; a granted first result calls openVisualizerView.
		if(requestCode == 101)
		{
			if (permissions.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				openVisualizerView();
			}
			else
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.myDialogStyle);
				// If the system still offers a rationale, both buttons only dismiss; otherwise the
				// positive button opens this app's details page in system settings, where the
				// permission can be granted.
				if(shouldShowRequestPermissionRationale("android.permission.RECORD_AUDIO"))
				{
					builder.setMessage(R.string.audio_no_permisson_msg);
					builder.setPositiveButton(R.string.will_allow,new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog,int which)
						{
							dialog.dismiss();
						}
					});
					builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog,int which)
						{
							dialog.dismiss();
						}
					});
				}
				else
				{
					builder.setMessage(R.string.audio_no_permisson);
					builder.setPositiveButton(R.string.ok_go, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog,int which)
						{
							Intent intent = getAppDetailSettingsIntent(getActivity());
							startActivity(intent);
						}
					});
					builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog,int which)
						{
							dialog.dismiss();
						}
					});
				}
				builder.create().show();
			}
		}
	}

	//跳转到应用设置的具体界面
	private Intent getAppDetailSettingsIntent(Context context) 
	{
        Intent intent = new Intent();
        // The intent is started from the fragment, and the API level picks how the details page is
        // addressed.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) 
		{
            // From API 9 the public app-details action is used with a package URI built from this
            // app's package name.
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        } 
		else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) 
		{
            // Older releases target the settings component directly and pass the package name as
            // an extra.
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings","com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName",context.getPackageName());
        }
        return intent;
    }
	
	public void onDrawerOpened()
	{
		// Refreshes the promotion icon whenever the drawer opens, without the resumed check the
		// runnable makes.
		PromotionSDK.startPlayIconInfo(playIconLayout, icon_img, app_info);		
	}
	
	public void openVisualizerView()
	{
		
	}
	
	public void setMenuBg(int color)
	{
   	    // Applies the color at once when the layout exists, otherwise keeps it for onCreateView.
   	    if(menuLayout!=null)
   	    	menuLayout.setBackgroundColor(color);
   	    else
   	    	bgColor=color;
	}

	public void setMenuSwitch(int switchBtn)
	{
   	    // Same deferral for the switch's on bitmap.
   	    if(isVibrate!=null)
   	    	isVibrate.setOnBitmap(switchBtn);
   	    else
   	    	mSwitchBtn=switchBtn;
	}

	@Override
	public void onResume() 
	{
		super.onResume();
		PromotionSDK.onResume();
		isStartUpdatePromotionRunnable=true;
		// The refresh runs after onResume returns, on the handler's thread.
		mHandler.post(updatePromotionIconRunnable);
	}
	
	@Override
	public void onPause() 
	{
		super.onPause();
		isStartUpdatePromotionRunnable=false;
	}

	@Override
	public void onAppInfoLoaded(ArrayList<GiftEntity> result) 
	{
		// Hands the loaded list to the SDK, then updates its new-item count.
		PromotionSDK.InitAppInfoList(result);
		PromotionSDK.UpdateNewcount();
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		// Releases SDK state when the fragment is destroyed.
		PromotionSDK.onDes();
	}

}
