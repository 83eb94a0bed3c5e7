package com.quaralix.sdk.huya;

/**
 * The CPU name, reported under cpu.
 */
public final class CpuInfo {
    public String name;

    public CpuInfo(String name) {
        this.name = name;
    }
}
