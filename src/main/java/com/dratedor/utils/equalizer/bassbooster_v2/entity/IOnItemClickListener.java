/*
 * Callback that receives the position of a clicked item.
 */
package com.dratedor.utils.equalizer.bassbooster_v2.entity;

public interface IOnItemClickListener {
	public void onItemClick(int pos);
}
