package com.dratedor.utils.equalizer.bassbooster_v2;

// The calls HomeActivity makes on MusicEffectService through its binder.
interface IAudioEffectService {
    void changeEqualizer(int band, int level);
    void changeEqualizerMode(int mode);
    int getCurrentEqualizerMode();
    void changeBassBoost(int valInPercent);
    void changeVirtualizer(int valInPercent);
    boolean isEqualizerEnable();
    boolean isBassBoostEnable();
    boolean isVirtualizerEnable();
    void switchBassBoostEnable(boolean isEnable);
    void switchEqualizerEnable(boolean isEnable);
    void switchVirtualizerEnable(boolean isEnable);
    boolean isBassBoostError();
    boolean isEqualizerError();
    boolean isVirtualizerError();
    void createNotify();
    String getCustomVal();
}
