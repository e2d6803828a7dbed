/*
 * Single callback for pen detachment, carrying the cleaningRequest flag.
 */
package com.samsung.spensdk.a;

public interface SPenDetachmentListener {
    void onSPenDetached(boolean cleaningRequest);
}
