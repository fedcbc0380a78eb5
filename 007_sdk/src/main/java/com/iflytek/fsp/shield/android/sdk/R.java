package com.iflytek.fsp.shield.android.sdk;

public final class R {
}
