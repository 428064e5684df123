/*
 * Stand-in for Android's rule on implicit service intents, as a Robolectric shadow of
 * android.app.ContextImpl: such an intent is refused only for an app that targets SDK 21 or above;
 * below that Android only warns. Robolectric itself refuses them always.
 */
package com.symbol.stubs;

import android.content.Intent;
import android.os.Build;
import android.util.Log;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements( className = "android.app.ContextImpl", isInAndroidSdk = false )
public class ShadowImplicitServiceContextImpl extends ShadowContextImpl
{
    @Override
    protected void validateServiceIntent( Intent service )
    {
        // The target SDK is read from the Robolectric test application, whereas Android reads it
        // from the calling context's own application info.
        if ( RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP )
        {
            super.validateServiceIntent( service );
        } else if ( service.getComponent() == null && service.getPackage() == null )
        {
            Log.w( "ContextImpl", "Implicit intents with bindService are not safe: " + service );
        }
    }
}
