/*
 * One transport behind the connection, adding setup and reconnect steps.
 */
package com.lge.p2p.connection;

public interface IConnectionBearer extends IBaseConnection {
    public void startSetup(boolean leading);

    public void cancelSetup(boolean leading);

    void reconnect();
}
