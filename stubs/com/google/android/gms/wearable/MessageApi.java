/*
 * Stand-in for Google Play services (not here): a message to the paired device reaches every live
 * WearableListenerService of this process, on the calling thread.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class MessageApi {

    public static class SendMessageResult implements Result {
        private final Status mStatus;

        SendMessageResult(Status status) {
            mStatus = status;
        }

        @Override
        public Status getStatus() {
            return mStatus;
        }
    }

    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId,
                                                        final String path, final byte[] data) {
        if (!NodeApi.PEER_NODE_ID.equals(nodeId)) {
            return new PendingResult<SendMessageResult>(new SendMessageResult(new Status(4000, "unknown node " + nodeId)));
        }
        MessageEvent event = new MessageEvent() {
            @Override
            public String getPath() {
                return path;
            }

            @Override
            public byte[] getData() {
                return data;
            }
        };
        // Unlike Play services, which delivers a message asynchronously to the receiving device's
        // service, each live service here, sender's included, hears it synchronously before
        // sendMessage returns.
        for (WearableListenerService service : WearableListenerService.LIVE) {
            service.onMessageReceived(event);
        }
        return new PendingResult<SendMessageResult>(new SendMessageResult(Status.SUCCESS));
    }
}
