/*
 * Groups the int values for one color theme as public fields, with no logic.
 */
package com.dratedor.utils.equalizer.bassbooster_v2.entity;

public class ColorTheme {
	public int mainBgColor;
	public int dotImage;
	public int progressImage;
	public int progress2Image;
	public int menuSwitchBtn;
	public int tabSelectedColor;
	public int circleColorImageBg;
}
