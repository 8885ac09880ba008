/*
 * Declares an Application subclass that adds nothing to its base.
 */
package com.renlalio.sfbc;

import android.app.Application;

public class SFSApplication extends Application
{
}
