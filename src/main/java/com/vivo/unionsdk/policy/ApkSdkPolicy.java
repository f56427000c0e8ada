package com.vivo.unionsdk.policy;

/**
 * Policy of the native mode. Nothing in the SDK sets it apart from the H5 mode yet, so it does
 * what H5SdkPolicy does.
 */
public class ApkSdkPolicy extends H5SdkPolicy {
}
