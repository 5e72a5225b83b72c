package net.coocent.android.xmlparser;

import java.util.ArrayList;

/**
 * Stand-in for the promotion SDK's callback (stubs/): told the promoted apps once loaded.
 */
public interface LoadAppInfoListener {
    void onAppInfoLoaded(ArrayList<GiftEntity> result);
}
