/*
 * Stand-in for Google Play services (not here): this device's node, and one connected node that
 * stands for the paired device, which lives in this same process.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.Collections;
import java.util.List;

/**
 * Both node ids are fixed strings and getConnectedNodes always reports exactly one peer. Play
 * services gives each device its own id and lists only nodes actually connected, possibly none.
 */
public class NodeApi {
    static final String LOCAL_NODE_ID = "local";
    static final String PEER_NODE_ID = "peer";

    public static class GetLocalNodeResult implements Result {
        public Node getNode() {
            return node(LOCAL_NODE_ID);
        }

        @Override
        public Status getStatus() {
            return Status.SUCCESS;
        }
    }

    public static class GetConnectedNodesResult implements Result {
        public List<Node> getNodes() {
            return Collections.singletonList(node(PEER_NODE_ID));
        }

        @Override
        public Status getStatus() {
            return Status.SUCCESS;
        }
    }

    private static Node node(final String id) {
        return new Node() {
            @Override
            public String getId() {
                return id;
            }
        };
    }

    public PendingResult<GetLocalNodeResult> getLocalNode(GoogleApiClient client) {
        return new PendingResult<GetLocalNodeResult>(new GetLocalNodeResult());
    }

    public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
        return new PendingResult<GetConnectedNodesResult>(new GetConnectedNodesResult());
    }
}
