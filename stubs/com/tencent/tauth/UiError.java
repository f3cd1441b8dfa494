// Stand-in for the QQ SDK's UiError: the stand-in never fails, so it carries nothing.
package com.tencent.tauth;

public class UiError {
}
