package com.samsung.spensdk.a;

public interface r {
    void a(int mode);
    void b(int alpha);
    void c(int level);
    void a(String title);
    void e(int progress);
}
