// Stands in for FreeReflection's Reflection: no effect (the host has no hidden-API restriction to lift).
package me.weishu.reflection;

import android.content.Context;

public class Reflection {
    public static void unseal(Context context) {
    }
}
