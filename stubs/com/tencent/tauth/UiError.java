package com.tencent.tauth;

/** Stand-in for a QQ SDK error (see Tencent); the stand-in never raises one. */
public class UiError {
}
