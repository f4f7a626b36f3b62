package com.lge.qpair.api.r2;

import com.lge.qpair.api.r2.IPeerIntent;

interface IPeerContext {
    IPeerIntent newPeerIntent();
    void sendBroadcastOnPeer(IPeerIntent pi, IPeerIntent onSuccess, IPeerIntent onFailure);
    void startActivityOnPeer(IPeerIntent pi, IPeerIntent onSuccess, IPeerIntent onFailure);
    void startServiceOnPeer(IPeerIntent pi, IPeerIntent onSuccess, IPeerIntent onFailure);
    void startServiceOnPeerWithFile(IPeerIntent pi, String destinationFileName, IPeerIntent onSuccess, IPeerIntent onFailure);
}
