/*
 * Holds two UI helpers. One makes the status bar translucent with a transparent tint on KitKat and
 * later. The other turns the static nowColorTheme index into a ColorTheme of colors and mipmap
 * resource ids. Callers set nowColorTheme and then call getCurrentTheme, which compares it with
 * lastColorTheme and builds a theme only when the index has changed since the previous call. Both
 * theme fields are static and shared by every caller in the process.
 */
package com.dratedor.utils.equalizer.bassbooster_v2.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.dratedor.utils.equalizer.bassbooster_v2.R;
import com.dratedor.utils.equalizer.bassbooster_v2.entity.ColorTheme;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class SystemUtil {
	
	/**
	 * Index set by callers, matched against GRAY through DARK_GRAY (0 to 11) in getCurrentTheme.
	 */
	public static int nowColorTheme = 0;
	/**
	 * Index last handed out by getCurrentTheme. Starting at -1 makes the first call build a theme
	 * even for index 0.
	 */
	public static int lastColorTheme = -1;
	/**
	 * Switch labels for nowColorTheme. The numbers themselves are what gets compared, so
	 * renumbering changes which theme an existing index selects.
	 */
	private static final int GRAY = 0;
	private static final int RED = 1;
	private static final int SKY_BLUE = 2;
	private static final int BLUE = 3;
	private static final int DARK_BLUE = 4;
	private static final int PURPLE = 5;
	private static final int POWDER = 6;
	private static final int LIGHTPINK = 7;
	private static final int CYAN = 8;
	private static final int MINT_GREEN = 9;
	private static final int LIGHT_BROWN = 10;
	private static final int DARK_GRAY = 11;
	
	/***
	 * 在支持的系统版本上将状态栏设为透明
	 */
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static void initStatusBar(Activity activity) {
		// Below KitKat the method does nothing: the flag and the tint manager are both skipped.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			WindowManager.LayoutParams layoutParams;
			Window window = activity.getWindow();
			boolean isTransparent = true;
			layoutParams = window.getAttributes();
			if (isTransparent) {
				// OR-ing the flag keeps every other window flag already set. The change reaches
				// the window only once setAttributes applies the params.
				layoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | layoutParams.flags);
			} else {
				layoutParams.flags = (~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS & layoutParams.flags);
			}
			window.setAttributes(layoutParams);
			// The tint manager draws a view behind the translucent status bar. Tinting it
			// transparent lets the activity's own background show through.
			SystemBarTintManager tintManager = new SystemBarTintManager(activity);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintColor(Color.TRANSPARENT);
		}
	}

	/**
	 * Returns null when the index is unchanged since the last call, so callers should read null as
	 * "keep the current theme". For example, the first call with nowColorTheme 0 returns the gray
	 * theme and records 0. A second call with 0 returns null. Setting it to 3 then returns the
	 * blue theme.
	 */
	public static ColorTheme getCurrentTheme(){
		if(nowColorTheme==lastColorTheme){
			return null ;
		}
		// Recorded before the switch, so even an index with no matching case counts as handed out,
		// and a repeat call with it returns null.
		lastColorTheme = nowColorTheme;
		ColorTheme theme = new ColorTheme();
		// Each case fills the same six fields: a background color parsed from hex, four mipmap
		// drawables and the selected-tab color. An index outside 0 to 11 matches no case, so the
		// returned theme keeps whatever values ColorTheme's own initialisation gives.
		switch(nowColorTheme){
			/*灰色*/
			case GRAY:
                // Color.parseColor reads #RRGGBB strings like these as fully opaque ARGB ints.
                theme.mainBgColor = Color.parseColor("#313131");
				theme.circleColorImageBg = R.mipmap.home1_bg2_gray;    
				theme.progressImage = R.mipmap.home1_bg_gray;  
				theme.progress2Image = R.mipmap.home1_bg3_gray;  
				theme.dotImage = R.mipmap.home1_icon_dot_gray;  
				theme.menuSwitchBtn = R.mipmap.home1_icon_open_gray; 
				theme.tabSelectedColor = Color.parseColor("#68d6ff");
				break;
				
			/*红色*/
			case RED :
                theme.mainBgColor = Color.parseColor("#c73e3f");
				theme.circleColorImageBg = R.mipmap.home2_bg2_red;    
				theme.progressImage = R.mipmap.home2_bg_red;  
				theme.progress2Image = R.mipmap.home2_bg3_red;  
				theme.dotImage = R.mipmap.home2_icon_dot_red;  
				theme.menuSwitchBtn = R.mipmap.home2_icon_open_red;  
				theme.tabSelectedColor = Color.parseColor("#ffffff");
				break;
				
			/*天蓝色*/
			case SKY_BLUE :
                theme.mainBgColor = Color.parseColor("#36b8d8");
				theme.circleColorImageBg = R.mipmap.home3_bg2_sky_blue;    
				theme.progressImage = R.mipmap.home3_bg_sky_blue;  
				theme.progress2Image = R.mipmap.home3_bg3_sky_blue;  
				theme.dotImage = R.mipmap.home3_icon_dot_sky_blue;  
				theme.menuSwitchBtn = R.mipmap.home3_icon_open_sky_blue;  
				theme.tabSelectedColor = Color.parseColor("#ffffff");
				break;
				
			/*蓝色*/
			case BLUE :
                theme.mainBgColor = Color.parseColor("#026da8");
				theme.circleColorImageBg = R.mipmap.home4_bg2_blue;    
				theme.progressImage = R.mipmap.home4_bg_blue;  
				theme.progress2Image = R.mipmap.home4_bg3_blue;  
				theme.dotImage = R.mipmap.home4_icon_dot_blue;  
				theme.menuSwitchBtn = R.mipmap.home4_icon_open_blue;   
				theme.tabSelectedColor = Color.parseColor("#4ebefc");
				break;
				
			/*深蓝*/
			case DARK_BLUE :
                theme.mainBgColor = Color.parseColor("#3f51b5");
				theme.circleColorImageBg = R.mipmap.home5_bg2_dark_blue;    
				theme.progressImage = R.mipmap.home5_bg_dark_blue;  
				theme.progress2Image = R.mipmap.home5_bg3_dark_blue;  
				theme.dotImage = R.mipmap.home5_icon_dot_dark_blue;  
				theme.menuSwitchBtn = R.mipmap.home5_icon_open_dark_blue;  
				theme.tabSelectedColor = Color.parseColor("#ff80ab");
				break;
				
			/*紫色*/
			case PURPLE :
                theme.mainBgColor = Color.parseColor("#896ad1");
				theme.circleColorImageBg = R.mipmap.home6_bg2_purple;    
				theme.progressImage = R.mipmap.home6_bg_purple;  
				theme.progress2Image = R.mipmap.home6_bg3_purple;  
				theme.dotImage = R.mipmap.home6_icon_dot_purple;  
				theme.menuSwitchBtn = R.mipmap.home6_icon_open_purple;  
				theme.tabSelectedColor = Color.parseColor("#e5c565");
				break;
				
			/*淡紫*/
			case POWDER :
                theme.mainBgColor = Color.parseColor("#ba468a");
				theme.circleColorImageBg = R.mipmap.home7_bg2_powder;    
				theme.progressImage = R.mipmap.home7_bg_powder;  
				theme.progress2Image = R.mipmap.home7_bg3_powder;  
				theme.dotImage = R.mipmap.home7_icon_dot_powder;  
				theme.menuSwitchBtn = R.mipmap.home7_icon_open_powder;  
				theme.tabSelectedColor = Color.parseColor("#ffffff");
				break;
				
			/*淡粉*/
			case LIGHTPINK :
                theme.mainBgColor = Color.parseColor("#efb0b0");
				theme.circleColorImageBg = R.mipmap.home8_bg2_light_pink;    
				theme.progressImage = R.mipmap.home8_bg_light_pink;  
				theme.progress2Image = R.mipmap.home8_bg3_light_pink;  
				theme.dotImage = R.mipmap.home8_icon_dot_light_pink;  
				theme.menuSwitchBtn = R.mipmap.home8_icon_open_light_pink; 
				theme.tabSelectedColor = Color.parseColor("#b31430");
				break;
				
			/*青色*/
			case CYAN :
                theme.mainBgColor = Color.parseColor("#4a9a9a");
				theme.circleColorImageBg = R.mipmap.home9_bg2_cyan;    
				theme.progressImage = R.mipmap.home9_bg_cyan;  
				theme.progress2Image = R.mipmap.home9_bg3_cyan;  
				theme.dotImage = R.mipmap.home9_icon_dot_cyan;  
				theme.menuSwitchBtn = R.mipmap.home9_icon_opne_cyan;  
				theme.tabSelectedColor = Color.parseColor("#d9de45");
				break;
				
			/*土绿*/
			case MINT_GREEN :
                theme.mainBgColor = Color.parseColor("#6a9a62");
				theme.circleColorImageBg = R.mipmap.home10_bg2_mint_green;    
				theme.progressImage = R.mipmap.home10_bg_mint_green;  
				theme.progress2Image = R.mipmap.home10_bg3_mint_green;  
				theme.dotImage = R.mipmap.home10_icon_dot_mint_green;  
				theme.menuSwitchBtn = R.mipmap.home10_icon_open_mint_green;  
				theme.tabSelectedColor = Color.parseColor("#f1f90e");
				break;
				
			/*浅褐*/
			case LIGHT_BROWN :
                theme.mainBgColor = Color.parseColor("#795229");
				theme.circleColorImageBg = R.mipmap.home11_bg2_light_brown;    
				theme.progressImage = R.mipmap.home11_bg_light_brown;  
				theme.progress2Image = R.mipmap.home11_bg3_light_brown;  
				theme.dotImage = R.mipmap.home11_icon_dot_light_brown;  
				theme.menuSwitchBtn = R.mipmap.home11_icon_open_light_brown;  
				theme.tabSelectedColor = Color.parseColor("#f2a74a");
				break;
				
			/*深灰*/
			case DARK_GRAY :
                theme.mainBgColor = Color.parseColor("#1f1f1f");
				theme.circleColorImageBg = R.mipmap.home12_bg2_dark_gray;    
				theme.progressImage = R.mipmap.home12_bg_dark_gray;  
				theme.progress2Image = R.mipmap.home12_bg3_dark_gray;  
				theme.dotImage = R.mipmap.home12_icon_dot_dark_gray;  
				theme.menuSwitchBtn = R.mipmap.home12_icon_open_dark_gray;  
				theme.tabSelectedColor = Color.parseColor("#53f5b6");
				break;
		}
		// A new ColorTheme is built for each change, so callers may keep or modify it without
		// affecting later calls.
		return theme;
	}
}
