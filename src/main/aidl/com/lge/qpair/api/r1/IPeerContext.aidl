package com.lge.qpair.api.r1;

import com.lge.qpair.api.r1.IPeerIntent;

interface IPeerContext {
    IPeerIntent newPeerIntent();
    void sendBroadcastOnPeer(IPeerIntent pi, IPeerIntent onFailure);
    void sendBroadcastOnPeer2(IPeerIntent pi, IPeerIntent onSuccess, IPeerIntent onFailure);
    void startActivityOnPeer(IPeerIntent pi, IPeerIntent onFailure);
    void startActivityOnPeer2(IPeerIntent pi, IPeerIntent onSuccess, IPeerIntent onFailure);
    void startServiceOnPeer(IPeerIntent pi, IPeerIntent onFailure);
    void startServiceOnPeer2(IPeerIntent pi, IPeerIntent onSuccess, IPeerIntent onFailure);
    void startServiceOnPeerWithFile(IPeerIntent pi, String destinationFileName, IPeerIntent onFailure);
    void startServiceOnPeerWithFile2(IPeerIntent pi, String destinationFileName, IPeerIntent onSuccess, IPeerIntent onFailure);
}
