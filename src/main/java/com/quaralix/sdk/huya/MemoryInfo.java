package com.quaralix.sdk.huya;

/**
 * RAM figures in MiB: ramSize is the total (reported as ram_size), memory the part still
 * available (reported as memory, re-read after 60 s).
 */
public final class MemoryInfo {
    public float ramSize;
    public float memory;

    public MemoryInfo(float ramSize, float memory) {
        this.ramSize = ramSize;
        this.memory = memory;
    }
}
