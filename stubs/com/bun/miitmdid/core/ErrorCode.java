// Stands in for the MSA OAID SDK's ErrorCode: InitSdk's result codes (the app logs the name).
package com.bun.miitmdid.core;

public class ErrorCode {
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;
}
