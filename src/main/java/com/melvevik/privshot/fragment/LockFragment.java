/*
 * Base type for lock-code entry screens: each subclass handles one of four modes passed under
 * ARG_MODE and exposes error display, the entered code, and reset.
 */
package com.melvevik.privshot.fragment;

import android.app.Fragment;

abstract public class LockFragment extends Fragment {
    public static final int MODE_UNLOCK = 1;
    public static final int MODE_NEW = 2;
    public static final int MODE_CONFIRM = 3;
    public static final int MODE_CHANGE = 4;
    protected static final String ARG_MODE = "mode";

    public abstract void setError();

    public abstract String getCode();

    public abstract void reset();
}
