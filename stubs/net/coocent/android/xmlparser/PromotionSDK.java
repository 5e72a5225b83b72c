package net.coocent.android.xmlparser;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Stand-in for the maker's promotion SDK (stubs/), with the members the app calls. There is no
 * promotion server here, so the app list is always empty and the promotion icon shows nothing;
 * goToRate opens this app's store page and exitWithRate finishes the activity given to init.
 */
public class PromotionSDK {
    private static Activity activity;
    private static LoadAppInfoListener listener;
    private static ArrayList<GiftEntity> appList = new ArrayList<GiftEntity>();

    public static void init(LoadAppInfoListener loadListener, Activity hostActivity, String key) {
        listener = loadListener;
        activity = hostActivity;
    }

    /** No promotion server: the load ends at once with no apps. */
    public static void startAppInfoLoadTask() {
        if (listener != null) {
            listener.onAppInfoLoaded(new ArrayList<GiftEntity>());
        }
    }

    public static void InitAppInfoList(ArrayList<GiftEntity> result) {
        appList = result == null ? new ArrayList<GiftEntity>() : result;
    }

    public static void UpdateNewcount() {
    }

    public static void onResume() {
    }

    /** With no app to promote the icon's layout is hidden. */
    public static void startPlayIconInfo(View playIconLayout, ImageView icon, TextView appInfo) {
        if (playIconLayout != null && appList.isEmpty()) {
            playIconLayout.setVisibility(View.GONE);
        }
    }

    public static void goToRate() {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + activity.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }

    public static void exitWithRate() {
        if (activity != null) {
            activity.finish();
        }
    }

    public static void onDes() {
        activity = null;
        listener = null;
    }
}
