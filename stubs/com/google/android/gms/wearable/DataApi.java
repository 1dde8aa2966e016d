/*
 * Stand-in for Google Play services (not here): data items kept in memory under
 * wear://<local node id><path>; a stored item is told to every added DataListener on the main
 * looper.
 */
package com.google.android.gms.wearable;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Items live only in this in-memory map, so unlike the Play services data layer they are lost when
 * the process ends and are not synced to another device. Both sides of the link see the same map
 * because they share the process, and every uri carries the fixed local id as its authority rather
 * than a real node id.
 */
public class DataApi {

    public interface DataListener {
        void onDataChanged(DataEventBuffer dataEvents);
    }

    public static class DataItemResult implements Result {
        private final DataItem mItem;

        DataItemResult(DataItem item) {
            mItem = item;
        }

        public DataItem getDataItem() {
            return mItem;
        }

        @Override
        public Status getStatus() {
            return Status.SUCCESS;
        }
    }

    private final Map<Uri, DataItem> mItems = new ConcurrentHashMap<Uri, DataItem>();
    private final List<DataListener> mListeners = new CopyOnWriteArrayList<DataListener>();

    public PendingResult<Status> addListener(GoogleApiClient client, DataListener listener) {
        mListeners.add(listener);
        return new PendingResult<Status>(Status.SUCCESS);
    }

    public PendingResult<Status> removeListener(GoogleApiClient client, DataListener listener) {
        mListeners.remove(listener);
        return new PendingResult<Status>(Status.SUCCESS);
    }

    /** Read when the answer arrives, so that it holds every put made before. */
    public PendingResult<DataItemResult> getDataItem(GoogleApiClient client, final Uri uri) {
        return new PendingResult<DataItemResult>(null) {
            @Override
            protected DataItemResult result() {
                return new DataItemResult(mItems.get(uri));
            }
        };
    }

    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        final Uri uri = new Uri.Builder().scheme("wear").authority(NodeApi.LOCAL_NODE_ID)
                .path(request.path).build();
        final byte[] data = request.data;
        final DataItem item = new DataItem() {
            @Override
            public Uri getUri() {
                return uri;
            }

            @Override
            public byte[] getData() {
                return data;
            }
        };
        mItems.put(uri, item);
        final DataEvent changed = new DataEvent() {
            @Override
            public int getType() {
                return TYPE_CHANGED;
            }

            @Override
            public DataItem getDataItem() {
                return item;
            }
        };
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (DataListener listener : mListeners) {
                    listener.onDataChanged(new DataEventBuffer(Collections.singletonList(changed)));
                }
            }
        });
        return new PendingResult<DataItemResult>(new DataItemResult(item));
    }
}
