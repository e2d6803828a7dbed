package com.samsung.spensdk.a;

public interface m {
    void onSPenDetached(boolean cleaningRequest);
}
