package org.cocos2dx.lib;

import android.util.Log;

/**
 * Stand-in for the Cocos2d-x Lua bridge. There is no Lua VM here: each call to a Lua global is
 * logged under the tag "Lua" as name(value), so a run shows what the game's Lua would get.
 */
public class Cocos2dxLuaJavaBridge {

    public static final String TAG = "Lua";

    public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        Log.i(TAG, luaFunctionName + "(" + value + ")");
        // Always 0, unlike the engine's Lua result.
        return 0;
    }
}
