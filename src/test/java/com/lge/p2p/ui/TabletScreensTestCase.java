package com.lge.p2p.ui;

import com.lge.p2p.host.StandInPeer;

import org.robolectric.annotation.Config;

/** The screens on the tablet, in a sandbox of their own: they read the role into static finals as they load. */
@Config(shadows = {StandInPeer.Radio.class, StandInPeer.Remote.class}, instrumentedPackages = "com.lge.p2p.ui")
public abstract class TabletScreensTestCase extends ScreensTestCase {
}
