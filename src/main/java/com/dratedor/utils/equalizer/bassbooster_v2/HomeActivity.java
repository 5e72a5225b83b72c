/*
 * Hosts the equalizer, bass boost and virtualizer pages in a ViewPager, with a side menu fragment,
 * a mini player bar and an overlay container for the custom EQ editor. onCreate builds the views,
 * registers one broadcast receiver, starts MusicEffectService and binds it through EqualizerUtils,
 * and starts DaemonActiviteService. Public methods such as changeEqualizerVal and
 * isBassBoostEnable forward to the bound IAudioEffectService held in mService and drop
 * RemoteException. The receiver keeps the track text, play button, visualizers, theme and enable
 * switches in step with broadcasts. Theme and visualizer setup wait for the first window focus,
 * and onDestroy undoes the registrations and broadcasts an exit action.
 */
package com.dratedor.utils.equalizer.bassbooster_v2;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.audiofx.Visualizer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dratedor.utils.equalizer.bassbooster_v2.entity.ColorTheme;
import com.dratedor.utils.equalizer.bassbooster_v2.entity.MusicInfo;
import com.dratedor.utils.equalizer.bassbooster_v2.fragment.BassBoosterFragment;
import com.dratedor.utils.equalizer.bassbooster_v2.fragment.CustomEqFragment;
import com.dratedor.utils.equalizer.bassbooster_v2.fragment.EqualizerFragment;
import com.dratedor.utils.equalizer.bassbooster_v2.fragment.FragmentsAdapter;
import com.dratedor.utils.equalizer.bassbooster_v2.fragment.MenuFragment;
import com.dratedor.utils.equalizer.bassbooster_v2.fragment.VirtualizerFragment;
import com.dratedor.utils.equalizer.bassbooster_v2.receiver.AbstractPlayerReceiver;
import com.dratedor.utils.equalizer.bassbooster_v2.util.AudioUtil;
import com.dratedor.utils.equalizer.bassbooster_v2.util.EqualizerUtils;
import com.dratedor.utils.equalizer.bassbooster_v2.util.PreferenceUtil;
import com.dratedor.utils.equalizer.bassbooster_v2.util.SystemUtil;
import com.dratedor.utils.equalizer.bassbooster_v2.view.CooSlidingTabLayout;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.umeng.analytics.MobclickAgent;

import net.coocent.android.xmlparser.PromotionSDK;

/**
 * Implements OnClickListener so that the player buttons and layouts registered in initView all
 * route to onClick, which tells them apart by view id.
 */
public class HomeActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     *  上下文
     */
    public static Context mContext;

    private FrameLayout contentLayout;
    private MenuFragment menuFragment;
    private ViewPager mViewPager;
    private CooSlidingTabLayout tabLayout;

    private TextView trackName, artistName;
    private ImageButton playBtn, previousBtn, nextBtn;
    private RelativeLayout playerControlLayout,openPlayerLayout;

    /**
     * Kept in a field so that onDestroy can stop the same service that onCreate started.
     */
    private Intent daemonIntent = null;

    /**
     * mToken comes from bindToService and is handed back to unbindFromService. mService stays null
     * until onServiceConnected runs and becomes null again on disconnect.
     */
    private EqualizerUtils.ServiceToken mToken;
    private IAudioEffectService mService = null;

    /**
     * 均衡器设置
     */
    private EqualizerFragment mEqualizerFragment = null;
    /**
     * BASS BOOST设置
     */
    private BassBoosterFragment mBassBoostFragment = null;
    /**
     * VIRTUALIZER设置
     */
    private VirtualizerFragment mVirtualizerFragment = null;
    /**
     * Both are filled by RECEIVE_MUSIC_ACTION broadcasts. openPlayerApp uses currentPackageName to
     * launch the app that last reported a track.
     */
    private MusicInfo currentMusic;
    private String currentPackageName;

    /**
     * Any sender of this action makes the receiver reapply the current color theme through
     * initColorTheme.
     */
    public static final String CHANGE_THEME_ACTION = "CHANGE_THEME_ACTION";

    /**
     * Guards the one-time setup in onWindowFocusChanged, which otherwise would rerun every time
     * the window regains focus.
     */
    private boolean hasInit = false;
    boolean isServiceConnection = false;

    private InterstitialAd mInterstitialAd;
    /**
     * 绑定均衡器服务
     */
    private ServiceConnection osc = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder obj) {

            isServiceConnection = true;
            // asInterface turns the raw binder into an IAudioEffectService proxy, or into the
            // local object when the service runs in this process.
            mService = IAudioEffectService.Stub.asInterface(obj);

        }

        public void onServiceDisconnected(ComponentName classname) {
            isServiceConnection = false;
            mService = null;
        }
    };

    /**
     * Handles the five actions registered in initData. Because initView runs before initData,
     * mViewPager and the three fragments already exist when the first broadcast arrives.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if(AbstractPlayerReceiver.RECEIVE_MUSIC_ACTION.equals(action)){

                MusicInfo music = intent.getParcelableExtra("music");
                // The package name is read before the null check on music, so it is updated even
                // when a broadcast carries no MusicInfo.
                currentPackageName = intent.getStringExtra("packageName");
                Log.e("onReceive", "=="+ currentPackageName);
                if(music != null){

                    currentMusic = music;

                    // A null track keeps the text already shown and falls back to the unknown
                    // string only when the view is empty. A first broadcast with no track shows
                    // unknown; a later one with no track leaves the earlier title in place.
                    if(trackName != null){
                        if(music.getTrack() != null){
                            trackName.setText(music.getTrack());
                        }else {
                            if(trackName.getText() == null || trackName.getText().toString().isEmpty()){
                                trackName.setText(R.string.unknown);
                            }
                        }
                    }

                    if(artistName != null){
                        if(music.getArtist() != null){
                            artistName.setText(music.getArtist());
                        }else {
                            if(artistName.getText() == null || artistName.getText().toString().isEmpty()){
                                artistName.setText(R.string.unknown);
                            }
                        }
                    }

                    // The stop icon is shown while playing, so the button offers the action that a
                    // press would trigger.
                    if(music.isStatePlayer()){
                        playBtn.setImageResource(R.mipmap.home_icon_music_stop);
                    }else {
                        playBtn.setImageResource(R.mipmap.home_icon_music_play);
                    }

                    // Any received track info swaps the open-player prompt for the playback
                    // controls.
                    if(openPlayerLayout != null){
                        openPlayerLayout.setVisibility(View.GONE);
                    }

                    if(playerControlLayout != null){
                        playerControlLayout.setVisibility(View.VISIBLE);
                    }


                }

            }else if(DaemonActiviteService.PLAYER_STATUS_ACTION.equals(action)){

                int item = mViewPager.getCurrentItem();
                isPlaying = intent.getBooleanExtra("isPlaying", false);

                // Fragments are notified only when the state flips. Two playing broadcasts in a
                // row reach the fragment once, on the first. Only the fragment of the visible page
                // (0, 1 or 2) is told.
                if(lastPlaying != isPlaying){

                    lastPlaying = isPlaying;

                    if(item == 0){
                        mEqualizerFragment.changeVisualizerStatus(true,isPlaying);
                    }

                    if(item == 1){
                        mBassBoostFragment.changeVisualizerStatus(true,isPlaying);
                    }

                    if(item == 2){
                        mVirtualizerFragment.changeVisualizerStatus(true,isPlaying);
                    }

                }

                // Only the playing case changes the layouts. A paused report leaves the controls
                // visible, and the stop icon is set only when the controls were not yet showing.
                if(isPlaying){

                    if(openPlayerLayout != null && openPlayerLayout.getVisibility() != View.GONE){
                        openPlayerLayout.setVisibility(View.GONE);
                    }

                    if(playerControlLayout != null && playerControlLayout.getVisibility() != View.VISIBLE){
                        playerControlLayout.setVisibility(View.VISIBLE);
                        playBtn.setImageResource(R.mipmap.home_icon_music_stop);
                    }

                }

            }else if(action.equals(CHANGE_THEME_ACTION)){

                initColorTheme();

            }else if(action.equals(MusicEffectService.WIDGET_TOTAL_SWITCH_ACTION)){

                // A missing extra counts as enabled. Each fragment is null-checked before it
                // receives the switch state.
                boolean totalEnable = intent.getBooleanExtra("totalEnable", true);

                if(mEqualizerFragment != null){
                    mEqualizerFragment.switchEnableByTotal(totalEnable);
                }

                if(mBassBoostFragment != null){
                    mBassBoostFragment.switchEnableByTotal(totalEnable);
                }

                if(mVirtualizerFragment != null){
                    mVirtualizerFragment.switchEnableByTotal(totalEnable);
                }

            }else if(action.equals(MusicEffectService.EQUALIZER_ENABLE_ACTION)){

                // isEqualizerEnable() returns false while the service is unbound, so the custom EQ
                // menu entry is hidden then; it shows only on the equalizer page.
                boolean enable = isEqualizerEnable();

                if(enable && mViewPager.getCurrentItem() == 0){
                    if(eqMenuItem != null){
                        eqMenuItem.setVisible(true);
                    }
                }else {
                    if(eqMenuItem != null){
                        eqMenuItem.setVisible(false);
                    }
                }

            }

        }
    };

    /**
     * lastPlaying starts false, so the first broadcast that reports playing always notifies the
     * current fragment. isPlaying is shared with onPageSelected. The local isPlaying variables in
     * initData and onClick shadow this field and leave it unchanged.
     */
    private boolean lastPlaying = false, isPlaying;

    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

            // Page 0 shows the custom EQ menu item and any other page hides it. This path does not
            // consult isEqualizerEnable.
            if(position > 0){

                if(eqMenuItem != null){
                    eqMenuItem.setVisible(false);
                }

            }else {

                if(eqMenuItem != null){
                    eqMenuItem.setVisible(true);
                }
            }

            // Only the selected page gets true. For position 1, the bass fragment receives
            // setSelection(true) and changeVisualizerStatus(true, isPlaying), while the other two
            // receive false for both calls.
            mEqualizerFragment.setSelection( position == 0);
            mBassBoostFragment.setSelection( position == 1 );
            mVirtualizerFragment.setSelection( position == 2 );

            mEqualizerFragment.changeVisualizerStatus(position == 0,isPlaying);
            mBassBoostFragment.changeVisualizerStatus(position == 1,isPlaying);
            mVirtualizerFragment.changeVisualizerStatus( position == 2,isPlaying);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The order matters: initView creates the views and fragments that initMenu, initData and
        // the receiver touch, and initData reads openPlayerLayout, playerControlLayout and
        // playBtn.
        setContentView(R.layout.home_activity);

        mContext = getApplicationContext();

        /** 设置StatusBar透明 */
        SystemUtil.initStatusBar(this);

        initToolBar();

        initView();

        initMenu();

        initData();

        // startService runs before bindToService, so MusicEffectService is a started service and
        // is not tied only to this activity's binding.
        Intent intent = new Intent(this, MusicEffectService.class);
        startService(intent);
        mToken = EqualizerUtils.bindToService(this, osc);
        daemonIntent = new Intent(this, DaemonActiviteService.class);
        daemonIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startService(daemonIntent);


        // The ad load is requested here. showad shows it only after it has loaded and does nothing
        // before then.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

    }


    /**
     * Called after opening a player, after menu actions and when leaving the EQ editor. It skips
     * silently when no ad has loaded yet.
     */
    public  void showad(){
        if(mInterstitialAd.isLoaded()){
            mInterstitialAd.show();
        }
    }
    /**
     * Created on first window focus and released in onDestroy. It stays null when construction
     * fails.
     */
    private Visualizer mVisualizer;

    private void initVisualizer() {

        try {

            // Audio session 0 attaches the Visualizer to the global output mix rather than to one
            // player. The capture size is set to the largest the device allows, range[1]. Every
            // failure is swallowed, so the visualizer may simply be missing.
            mVisualizer = new Visualizer(0);

            int[] range = Visualizer.getCaptureSizeRange();
            mVisualizer.setCaptureSize(range[1]);

        } catch (IllegalStateException e) {

        } catch (UnsupportedOperationException e) {

        } catch (RuntimeException e) {

        }
    }

    /**
     * A non-null listener receives both waveform and FFT data at half the maximum capture rate; a
     * maximum of 20000 mHz would give 10000 mHz, ten captures a second. A null listener only
     * disables capture and leaves the old listener registered. Nothing happens while mVisualizer
     * is null.
     */
    public void setCaptureListener(Visualizer.OnDataCaptureListener captureListener) {

        if (mVisualizer != null) {

            if (captureListener != null) {
                mVisualizer.setDataCaptureListener(
                        captureListener, Visualizer.getMaxCaptureRate() / 2, true, true);
                mVisualizer.setEnabled(true);
            } else {
                mVisualizer.setEnabled(false);
            }
        }
    }

    /**
     * Created during construction on the main thread, so the Runnable posted by onBackPressed runs
     * on the UI thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Sets up the toolbar with a drawer toggle. The toggle also tells menuFragment each time the
     * drawer opens, and syncState puts the toggle icon in step with the drawer.
     */
    private void initToolBar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        // 显示默认的返回按钮
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.mDrawerLayout);

        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.app_name, R.string.appbar_scrolling_view_behavior) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                menuFragment.onDrawerOpened();
            }
        };
        mDrawerToggle.syncState();
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // Below KitKat, the statusBar view in the layout is hidden.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            findViewById(R.id.statusBar).setVisibility(View.GONE);
        }
    }

    private void initView() {

        // The array index fixes the page order, and the title index must match it: 0 equalizer, 1
        // bass boost, 2 virtualizer. The receiver and onPageSelected both depend on this mapping.
        Fragment[] mFragments = new Fragment[3];

        mEqualizerFragment = EqualizerFragment.getInstance();
        mBassBoostFragment = BassBoosterFragment.getInstance();
        mVirtualizerFragment = VirtualizerFragment.getInstance();
        mFragments[0] = mEqualizerFragment;
        mFragments[1] = mBassBoostFragment;
        mFragments[2] = mVirtualizerFragment;

        String[] titles = new String[mFragments.length];
        titles[0] = getResources().getString(R.string.equalizer_text);
        titles[1] = getResources().getString(R.string.bass_text);
        titles[2] = getResources().getString(R.string.virtualizer_text);

        contentLayout = (FrameLayout) findViewById(R.id.contentLayout);

        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mViewPager.addOnPageChangeListener(onPageChangeListener);
        // A limit of 2 keeps all three pages alive, so the fragment references held here stay
        // attached while the user switches tabs.
        mViewPager.setOffscreenPageLimit(2);
        FragmentsAdapter adapter = new FragmentsAdapter(this.getSupportFragmentManager(), mFragments, titles);
        mViewPager.setAdapter(adapter);

        CooSlidingTabLayout mSlidingTabLayout = (CooSlidingTabLayout) findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setViewPager(mViewPager);

        trackName = (TextView) findViewById(R.id.trackName);
        artistName = (TextView) findViewById(R.id.artistName);

        playBtn = (ImageButton) findViewById(R.id.playBtn);
        playBtn.setOnClickListener(this);

        previousBtn = (ImageButton) findViewById(R.id.previousBtn);
        previousBtn.setOnClickListener(this);

        nextBtn = (ImageButton) findViewById(R.id.nextBtn);
        nextBtn.setOnClickListener(this);

        playerControlLayout = (RelativeLayout) findViewById(R.id.playerControlLayout);

        openPlayerLayout = (RelativeLayout) findViewById(R.id.openPlayerLayout);
        openPlayerLayout.setOnClickListener(this);
        findViewById(R.id.openPlayerBtn).setOnClickListener(this);

        // This is the same view as mSlidingTabLayout, kept in a field so initColorTheme can
        // recolor its indicator.
        tabLayout = (CooSlidingTabLayout) findViewById(R.id.sliding_tabs);
    }

    /**
     * Puts the menu fragment into the drawer container. commit is asynchronous, but initToolBar's
     * callback and initColorTheme use only the menuFragment reference assigned here.
     */
    private void initMenu() {

        FragmentManager manage = getSupportFragmentManager();
        FragmentTransaction transaction = manage.beginTransaction();
        menuFragment = MenuFragment.getInstance();
        transaction.replace(R.id.menuFragment, menuFragment);
        transaction.commit();
    }

    /**
     * Registers the receiver, which onDestroy unregisters. It then sets the initial player bar
     * state from AudioUtil, since no broadcast may arrive for a player that was already running.
     */
    private void initData() {

        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(AbstractPlayerReceiver.RECEIVE_MUSIC_ACTION);
        mFilter.addAction(DaemonActiviteService.PLAYER_STATUS_ACTION);
        mFilter.addAction(CHANGE_THEME_ACTION);
        mFilter.addAction(MusicEffectService.WIDGET_TOTAL_SWITCH_ACTION);
        mFilter.addAction(MusicEffectService.EQUALIZER_ENABLE_ACTION);
        registerReceiver(mReceiver, mFilter);

        boolean isPlaying = AudioUtil.isPlayerActive(getApplicationContext());

        if (isPlaying) {

            openPlayerLayout.setVisibility(View.GONE);
            playerControlLayout.setVisibility(View.VISIBLE);
            playBtn.setImageResource(R.mipmap.home_icon_music_stop);

        }
    }



    /**
     * The first focus event loads the stored theme into SystemUtil.nowColorTheme before
     * initColorTheme reads it back. It then marks the equalizer page as selected and creates the
     * visualizer. Later focus changes skip all of this.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);

        if(!hasInit){

            hasInit = true;

            SystemUtil.nowColorTheme = PreferenceUtil.getInstance(getApplicationContext()).getColorTheme();

            initColorTheme();

            mEqualizerFragment.setSelection(true);

            initVisualizer();
        }

    }

    /**
     * Recolors the drawer background, menu, tab indicator and all three fragments. When
     * getCurrentTheme returns null, everything is left as it was.
     */
    private void initColorTheme() {

        ColorTheme theme = SystemUtil.getCurrentTheme();

        if(theme != null){

            findViewById(R.id.mDrawerLayout).setBackgroundColor(theme.mainBgColor);
            menuFragment.setMenuBg(theme.mainBgColor);
            menuFragment.setMenuSwitch(theme.menuSwitchBtn);
            tabLayout.setRectBottomColor(theme.tabSelectedColor);

            mEqualizerFragment.setImageTheme(theme);
            mBassBoostFragment.setImageTheme(theme);
            mVirtualizerFragment.setImageTheme(theme);

        }
    }

    /**
     * The three media key actions that broadcastMediaIntent can send.
     */
    public enum MediaIntent {
        NEXT,PLAY_PAUSE,PREVIOUS
    }

    /**
     * Simulates a media button press as a down/up KeyEvent pair with the same timestamp. The
     * default branch is unreachable with the three enum values.
     */
    private void broadcastMediaIntent(MediaIntent mediaIntent) {

        Context context = getApplicationContext();

        long now = SystemClock.uptimeMillis();
        KeyEvent downEvent = null;
        KeyEvent upEvent = null;

        switch (mediaIntent) {
            case NEXT:
                downEvent = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT, 0);
                upEvent = new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT, 0);
                break;
            case PREVIOUS:
                downEvent = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS, 0);
                upEvent = new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PREVIOUS, 0);
                break;
            case PLAY_PAUSE:
                downEvent = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0);
                upEvent = new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0);
                break;
            default:
                break;
        }

        // On KitKat and later, AudioManager.dispatchMediaKeyEvent delivers each event to the
        // current media button receiver, the down event first and then the up event.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audio.dispatchMediaKeyEvent(downEvent);
            audio.dispatchMediaKeyEvent(upEvent);
        } else {
            // Older releases: reach the hidden audio service through reflection
            try {
                // Looks up the audio service binder, wraps it and invokes dispatchMediaKeyEvent
                // for the down event and then the up event. Any failure is printed and the press
                // is lost.
                IBinder binder = (IBinder) Class.forName("android.os.ServiceManager")
                        .getDeclaredMethod("checkService", String.class).invoke(null, Context.AUDIO_SERVICE);
                Object audioService = Class.forName("android.media.IAudioService$Stub")
                        .getDeclaredMethod("asInterface", IBinder.class).invoke(null, binder);
                Class.forName("android.media.IAudioService")
                        .getDeclaredMethod("dispatchMediaKeyEvent", KeyEvent.class).invoke(audioService, downEvent);
                Class.forName("android.media.IAudioService")
                        .getDeclaredMethod("dispatchMediaKeyEvent", KeyEvent.class).invoke(audioService, upEvent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The flag set and cleared by osc, giving callers the binding state.
     */
    public boolean isServiceConnection() {
        return isServiceConnection;
    }

    public boolean isMusicActive(){

        return AudioUtil.isPlayerActive(getApplicationContext());

    }

    /**
     * These three queries and the switch and enable methods below call mService without a null
     * check, so they expect the service to be bound. A RemoteException makes them return false.
     */
    public boolean isEquazlierError(){

        boolean result = false;

        try {
            result = mService.isEqualizerError();
        } catch (RemoteException e) {
        }

        return result;
    }

    public boolean isBassBoostError(){

        boolean result = false;

        try {
            result = mService.isBassBoostError();
        } catch (RemoteException e) {
        }

        return result;
    }

    public boolean isVirtualizerError(){

        boolean result = false;

        try {
            result = mService.isVirtualizerError();
        } catch (RemoteException e) {
        }

        return result;
    }

    /**
     * The three switch methods forward the enable flag to the service and ignore a
     * RemoteException.
     */
    public void switchBassBoostEnable(boolean isEnable){

        try {
            mService.switchBassBoostEnable(isEnable);
        } catch (RemoteException e) {
        }

    }

    public void switchEqualizerEnable(boolean isEnable){

        try {
            mService.switchEqualizerEnable(isEnable);
        } catch (RemoteException e) {
        }

    }

    public void switchVirtualizerEnable(boolean isEnable){

        try {
            mService.switchVirtualizerEnable(isEnable);
        } catch (RemoteException e) {
        }

    }

    /**
     * Catches Exception rather than only RemoteException, so this query also returns false when it
     * fails outside a remote call.
     */
    public boolean isEqualizerEnable(){

        boolean result = false;

        try {
            result = mService.isEqualizerEnable();
        } catch (Exception e) {
        }

        return result;
    }

    public boolean isBassBoostEnable(){

        boolean result = false;

        try {
            result = mService.isBassBoostEnable();
        } catch (RemoteException e) {
        }

        return result;
    }

    public boolean isVirtualizerEnable(){

        boolean result = false;

        try {
            result = mService.isVirtualizerEnable();
        } catch (RemoteException e) {
        }

        return result;
    }

    /**
     * Asks the system for any app that handles the music player action. When none exists, a toast
     * is shown, and showad runs only when the launch succeeds.
     */
    private void openPlayer(){

        try {

            Intent intent = new Intent("android.intent.action.MUSIC_PLAYER");
            startActivity(intent);
            showad();
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), R.string.no_player, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Prefers launching the app that last reported a track. It falls back to openPlayer when no
     * package is known or that package has no launch intent.
     */
    private void openPlayerApp(){

        if(currentPackageName != null){

            Intent resolveIntent = getPackageManager().getLaunchIntentForPackage(currentPackageName);



            if(resolveIntent != null){

                startActivity(resolveIntent);
                showad();
            }else {
                openPlayer();
            }

        }else {
            openPlayer();
        }

    }

    /**
     * The four change methods skip the call while unbound and print the stack trace when the
     * remote call fails, so the new value is dropped.
     */
    public void changeEqualizerVal(int band, int level){

        if(mService != null){

            try {
                mService.changeEqualizer(band, level);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }

    }

    public void changeEqualizerMode(int mode){

        if (mService != null) {
            try {
                mService.changeEqualizerMode(mode);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }

    public void changeBassBoost(int valInPercent){

        if (mService != null) {
            try {
                mService.changeBassBoost(valInPercent);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }

    public void changeVirtualizer(int valInPercent){

        if (mService != null) {
            try {
                mService.changeVirtualizer(valInPercent);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.playBtn:

                // The icon is flipped ahead of the key event, using the state before the press. If
                // music is playing, the play icon appears, then PLAY_PAUSE is sent.
                boolean isPlaying = AudioUtil.isPlayerActive(getApplicationContext());

                if(isPlaying){
                    playBtn.setImageResource(R.mipmap.home_icon_music_play);
                }else {
                    playBtn.setImageResource(R.mipmap.home_icon_music_stop);
                }

                broadcastMediaIntent(MediaIntent.PLAY_PAUSE);

                break;

            case R.id.previousBtn:
                broadcastMediaIntent(MediaIntent.PREVIOUS);
                break;

            case R.id.nextBtn:
                broadcastMediaIntent(MediaIntent.NEXT);
                break;

            case R.id.openPlayerBtn:
                openPlayerApp();
                break;

            case R.id.openPlayerLayout:
                openPlayer();
                break;

        }

    }

    /**
     * Both menu actions also attempt the interstitial ad. super is always called, whatever item
     * was chosen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){

            case R.id.eqBtn:
                toEqFragment();
                showad();
                break;

            case R.id.paintBtn:
                // Request code 101 marks the color picker result, and the enter animation replaces
                // the default transition.
                Intent intent = new Intent(this, PickColorActivity.class);
                startActivityForResult(intent, 101);
                overridePendingTransition(R.anim.activity_enter_anim, 0);
                showad();
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * old equalizer val
     */
    private String oldEqVal = null;

    /**
     * Shows the overlay container and saves the service's custom EQ value in oldEqVal for
     * onBackPressed to compare. The editor is added to the back stack, so popBackStack removes it.
     * oldEqVal keeps its earlier value when the service is unbound.
     */
    private void toEqFragment() {

        contentLayout.setVisibility(View.VISIBLE);

        try {

            if(mService != null){
                oldEqVal = mService.getCustomVal();
            }

        } catch (RemoteException e) {

        }

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.setCustomAnimations(R.anim.fragment_slide_enter_right, 0, 0, R.anim.fragment_slide_exit_right);
        transaction.replace(R.id.contentLayout, new CustomEqFragment());
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Lets the editor close itself through the same path as the system back key.
     */
    public void eqBack() {
        onBackPressed();
    }

    /**
     * Stays null until the options menu is inflated, which is why every user of it null-checks
     * first.
     */
    private MenuItem eqMenuItem = null;
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_main, menu);

        eqMenuItem = menu.findItem(R.id.eqBtn);

        return true;
    }


    /**
     * A visible overlay means the custom EQ editor is open, so back closes it instead of leaving
     * the screen. Otherwise PromotionSDK.exitWithRate runs and super.onBackPressed is not called.
     */
    @Override
    public void onBackPressed() {

        if (contentLayout.getVisibility() == View.VISIBLE) {

            getSupportFragmentManager().popBackStack();

            // If the custom value changed while the editor was open, the equalizer page switches
            // to custom mode. Old "a" and new "b" trigger setToCusomMode. A null oldEqVal or an
            // unchanged value does not.
            if(mService != null){

                try {

                    String newEqVal = mService.getCustomVal();

                    if(oldEqVal != null && !oldEqVal.equals(newEqVal)){
                        mEqualizerFragment.setToCusomMode();
                    }

                } catch (RemoteException e) {

                }

            }

            showad();
            // The container is hidden 400 ms later rather than at once, so the popped fragment's
            // exit animation plays while the container is still visible.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    contentLayout.setVisibility(View.GONE);
                }
            }, 400);
        } else {

            PromotionSDK.exitWithRate();

        }
    }

    /**
     * onPause and onResume report each pause and resume of this activity to MobclickAgent.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Undoes the setup from onCreate: it unregisters the receiver, stops the daemon service,
     * unbinds MusicEffectService, releases the visualizer, then broadcasts
     * HOMEACTIVITY_EXIT_ACTION. MusicEffectService is not stopped here.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Resetting to -1 leaves no stored last theme index for the next time the screen is
        // created.
        SystemUtil.lastColorTheme = -1;

        unregisterReceiver(mReceiver);
        stopService(daemonIntent);
        EqualizerUtils.unbindFromService(mToken);
        if (mVisualizer != null) {
            mVisualizer.release();
        }

        sendBroadcast(new Intent(MusicEffectService.HOMEACTIVITY_EXIT_ACTION));

        mContext = null;
    }
}
