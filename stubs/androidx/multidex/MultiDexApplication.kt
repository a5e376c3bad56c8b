// Stand-in for androidx.multidex.MultiDexApplication (multidex): a plain Application (the JVM needs no secondary dex loading).
package androidx.multidex

import android.app.Application

open class MultiDexApplication : Application()
