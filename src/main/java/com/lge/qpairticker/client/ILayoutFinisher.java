/*
 * Single-method callback contract, with the meaning left to each implementer.
 */
package com.lge.qpairticker.client;

public interface ILayoutFinisher {
    void finishImmediately();
}
