package com.lge.qpairticker;

/**
 * The ticker's log: the app's own (com.lge.p2p.utils.Logging), under the name the ticker's files
 * use.
 */
public class Logging extends com.lge.p2p.utils.Logging {
}
