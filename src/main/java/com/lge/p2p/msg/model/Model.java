package com.lge.p2p.msg.model;

/**
 * Base of the message models: a slideshow and the media of its slides.
 */
public class Model {
}
