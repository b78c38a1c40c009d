// Stand-in for the WeChat SDK, which no registry serves: the lowest WeChat API level that can pay
// (the same number the app compares with elsewhere).
package com.tencent.mm.sdk.constants;

public final class Build {
    public static final int PAY_SUPPORTED_SDK_INT = 0x22000001;

    private Build() {
    }
}
