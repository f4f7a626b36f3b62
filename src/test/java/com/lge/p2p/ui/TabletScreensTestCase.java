package com.lge.p2p.ui;

import com.lge.p2p.host.StandInPeer;

import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The screens on a tablet, whose framework is a tablet's. The screens read the role into static finals
 *  as they load, so they run in a sandbox of their own, which the graphics mode tells apart. */
@Config(shadows = {StandInPeer.Radio.class, StandInPeer.Remote.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class TabletScreensTestCase extends ScreensTestCase {
}
