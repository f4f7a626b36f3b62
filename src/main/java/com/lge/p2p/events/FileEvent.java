/*
 * Defines file-transfer requests. Send carries the intent to deliver, a destination path and a
 * callback intent, while Cancel and InternalFail each carry a request id.
 */
package com.lge.p2p.events;

import com.lge.protocols.protobuffer.PeerIntent;

public interface FileEvent {

    public static class Send{
        public final String componentType;
        public final PeerIntent intent;
        public final String fileDestination;
        
        public final PeerIntent callbackIntent;

        public Send(PeerIntent intent, String fileDestination, PeerIntent callbackIntent) {
            // Sets the component type to "START_SERVICE"; use the four-argument constructor to
            // pass a different one.
            this("START_SERVICE", intent, fileDestination, callbackIntent );
        }

        public Send(String componentType, PeerIntent intent, String fileDestination, PeerIntent callbackIntent) {
            this.componentType = componentType;
            this.intent = intent;
            this.fileDestination = fileDestination;
            
            this.callbackIntent = callbackIntent;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("Send{");
            sb.append("componentType='").append(componentType).append('\'');
            sb.append(", intent=").append(intent);
            sb.append(", fileDestination='").append(fileDestination).append('\'');
            sb.append(", callbackIntent=").append(callbackIntent);
            sb.append('}');
            return sb.toString();
        }        
        
    }


    public static class Cancel{
        /**
         * Cancel takes a primitive int id while InternalFail takes a boxed Long, so the two ids
         * need converting to be compared, and InternalFail can carry null.
         */
        public final int reqId;

        public Cancel(int reqId) {
            this.reqId = reqId;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("Cancel{");
            sb.append("reqId='").append(reqId);
            sb.append('}');
            return sb.toString();
        }
    }

    public static class InternalFail{
        public final Long reqId;

        public InternalFail(Long reqId) {
            this.reqId = reqId;
        }

        @Override
        public String toString() {
            // The text uses the labels makeFail and currentDBID rather than the class and field
            // names; a null reqId prints as null.
            final StringBuilder sb = new StringBuilder("makeFail{");
            sb.append("currentDBID='").append(reqId).append('}');
            return sb.toString();
        }
    }
}
