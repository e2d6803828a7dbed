/*
 * Declares one method, g, which takes an int and returns nothing.
 */
package com.samsung.spensdk.a;

public interface p {
    void g(int newValue);
}
