/*
 * Holds one process-wide watch-face configuration, mirrors it in a Wearable data item at
 * configPath, and reports changes to a watch-face engine. startGoogleClient connects a Play
 * services client. onConnected then adds the data listener, reads the local data item, fills in
 * missing display keys, writes the item back and hands it to the engine callback. Later changes
 * arrive through onDataChanged, and overwriteKeysInConfigDataMap merges new keys into the stored
 * map. The display fields are shared state: setConfig and setDefaultValuesForMissingConfigKeys set
 * them, and the getters read them.
 */
package com.garnevik.watch.sunset;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;
import com.renledor.lib.Constants;

public class FaceConfig implements
		ConfigParam,
		DataApi.DataListener,
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Created lazily by getInstance; every caller then shares the same fields and client.
	 */
	private static FaceConfig config;

	private Context context;


	public interface LocationChangeListener {
		void onLocationChanged(Location location);
	}

    public interface ConfigurationUpdateCallbacks {
        void onConfigurationUpdate(DataMap config);
    }

 	ConfigurationUpdateCallbacks mConfigCallback;
	LocationChangeListener mLocationChangeListener;

	private boolean useLocation;

	private boolean displayTime=true;
	private boolean displayDate=true;
	private boolean displayMonth=true;
	/**
	 * -1 is both the initial value and the fallback that setConfig passes to getInt.
	 */
	private int hour12Format=-1;
	private boolean wholeDown;

	public String TAG = "SUNLIGHT_CONFIG";
	private String configPath = Constants.PATH_WITH_SUNLIGHT;


	GoogleApiClient mGoogleApiClient=null;
	private Location mLocation=null;


	private FaceConfig() {
	}

	public static FaceConfig getInstance() {
		if (config==null){
			config  = new FaceConfig();
		}
		return config;
	}

	public void setContext(Context context) {
		this.context=context;
	}

	public void initCallBack(CanvasWatchFaceService.Engine watchFaceEngine) {
		// The engine must implement ConfigurationUpdateCallbacks, otherwise this cast throws
		// ClassCastException.
		this.mConfigCallback=(ConfigurationUpdateCallbacks) watchFaceEngine;
	}


	public void initLocationCallBack(CanvasWatchFaceService.Engine watchFaceEngine) {
		// The same cast rule as initCallBack applies here, against LocationChangeListener.
		this.mLocationChangeListener=(LocationChangeListener) watchFaceEngine;
	}


	/**
	 * Keys are matched case-insensitively. Returns true if at least one recognised key was
	 * applied.
	 */
	public boolean setConfig(DataMap configKeysToOverwrite) {
		boolean uiUpdated = false;
		// Keys that match none of the five constants are skipped without changing the return
		// value, so an empty map returns false.
		for (String configKey : configKeysToOverwrite.keySet()) {
			if (!configKeysToOverwrite.containsKey(configKey)) {
				continue;
			}

			// The branches are exclusive and each key sets only its own field. For example, a map
			// holding just the whole-down key set to true updates wholeDown and returns true.
			if (configKey.equalsIgnoreCase(Constants.KEY_HOUR12_FORMAT)){
				setHour12Format(configKeysToOverwrite.getInt(configKey, -1));
				uiUpdated=true;
			}else  if (configKey.equalsIgnoreCase(Constants.KEY_WHOLE_DOWN)){
				setWholeDown(configKeysToOverwrite.getBoolean(configKey, false));
				uiUpdated=true;
			}else  if (configKey.equalsIgnoreCase(Constants.KEY_DISPLAY_DATE)){
				setDisplayDate(configKeysToOverwrite.getBoolean(configKey, true));
				uiUpdated=true;
			}else  if (configKey.equalsIgnoreCase(Constants.KEY_DISPLAY_TIME)){
				setDisplayTime(configKeysToOverwrite.getBoolean(configKey, true));
				uiUpdated=true;
			}else  if (configKey.equalsIgnoreCase(Constants.KEY_DISPLAY_MONTH)){
				setDisplayMonth(configKeysToOverwrite.getBoolean(configKey, true));
				uiUpdated=true;
			}

		}

		return uiUpdated;
	}


	/**
	 * Adds only the three display keys, writing true both into the given map and into the fields;
	 * hour12Format and wholeDown stay as they were. An empty map ends with all three keys set to
	 * true.
	 */
	public void setDefaultValuesForMissingConfigKeys(DataMap config) {
		if (!config.containsKey(Constants.KEY_DISPLAY_DATE)) {
			config.putBoolean(Constants.KEY_DISPLAY_DATE, true);
			setDisplayDate(true);
		}

		if (!config.containsKey(Constants.KEY_DISPLAY_TIME)) {
			config.putBoolean(Constants.KEY_DISPLAY_TIME, true);
			setDisplayTime(true);
		}

		if (!config.containsKey(Constants.KEY_DISPLAY_MONTH)) {
			config.putBoolean(Constants.KEY_DISPLAY_MONTH, true);
			setDisplayMonth(true);
		}
	}



	public String getPathWithFeature() {
		return configPath;
	}

	public String getTag() {
		return TAG;
	}
	public void setTAG(String tag) {
		this.TAG = tag;
	}

	public void setConfigPath(String path) {
		this.configPath = path;
	}


	public void startGoogleClient(Context context){
		this.context=context;
		initGoogleClient(context);
	}

	private void initGoogleClient(Context context){
		// The client is built once, so useLocation must be set before the first start. Later calls
		// reuse the existing client and ignore a changed flag.
		if (mGoogleApiClient == null) {


			if (useLocation) {
				mGoogleApiClient = new GoogleApiClient.Builder(context)
						.addConnectionCallbacks(this)
						.addOnConnectionFailedListener(this)
						.addApi(LocationServices.API)
						.addApi(Wearable.API)
						.build();
			} else {
				mGoogleApiClient = new GoogleApiClient.Builder(context)
						.addConnectionCallbacks(this)
						.addOnConnectionFailedListener(this)
						.addApi(Wearable.API)
						.build();
			}

		}

		if (mGoogleApiClient != null) {
			// Each call starts a fresh thread that calls connect; the outcome arrives through
			// onConnected or onConnectionFailed.
			new Thread(new Runnable() {
				@Override
				public void run() {
					mGoogleApiClient.connect();
				}
			}).start();
		}
	}


	/**
	 * Disconnection runs on a separate thread. A client that is still connecting is only
	 * disconnected, which cancels the connection before onConnected can add the listener.
	 */
	public void stopGoogleClient() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				unRegisterListener();
			}
		}).start();
	}

	private void unRegisterListener() {
		if (mGoogleApiClient != null) {
			// The data listener is removed only from a connected client, matching where
			// onConnected added it.
			if (mGoogleApiClient.isConnected()) {
				Wearable.DataApi.removeListener(mGoogleApiClient, this);
			}
			mGoogleApiClient.disconnect();
		}
	}

	@Override
	public void onConnectionSuspended(int i) {

	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {


	}

	@Override
	public void onConnected(Bundle bundle) {
		// Registering before the startup read lets onDataChanged receive changes from this point
		// on.
		Wearable.DataApi.addListener(mGoogleApiClient, this);
		updateConfigDataItemAndUiOnStartup();
	}


	@Override
	public void onDataChanged(DataEventBuffer dataEvents) {
		try {
			for (DataEvent dataEvent : dataEvents) {
				// Deleted items are skipped. Only changed items whose path equals configPath reach
				// the callback; the URI's node authority is not compared.
				if (dataEvent.getType() != DataEvent.TYPE_CHANGED) {
					continue;
				}

				DataItem dataItem = dataEvent.getDataItem();
				if (!dataItem.getUri().getPath().equals(
						getPathWithFeature())) {
					continue;
				}

				DataMapItem dataMapItem = DataMapItem.fromDataItem(dataItem);
				DataMap config = dataMapItem.getDataMap();

				if (mConfigCallback != null) {
					mConfigCallback.onConfigurationUpdate(config);
				}

			}

		} finally {
			// Closing in finally releases the buffer even when the callback throws.
			dataEvents.close();
		}
	}


	private void updateConfigDataItemAndUiOnStartup() {
		// Hands the connected client to WatchFaceConfigListenerService before the read starts.
		WatchFaceConfigListenerService.setGoogleApiClientListener(mGoogleApiClient);
		fetchConfigDataMap(mGoogleApiClient,
				new FetchConfigDataMapCallback() {
					@Override
					public void onConfigDataMapFetched(DataMap startupConfig) {
						// Missing display keys are filled in so that the written item and the
						// engine both see complete display settings.
						setDefaultValuesForMissingConfigKeys(startupConfig);
						putConfigDataItem(mGoogleApiClient, startupConfig);

						if (mConfigCallback != null) {
							mConfigCallback.onConfigurationUpdate(startupConfig);
						}
					}
				}
		);
	}



	public interface FetchConfigDataMapCallback {

		void onConfigDataMapFetched(DataMap config);
	}

	private static class DataItemResultCallback implements ResultCallback<DataApi.DataItemResult> {

		private final FetchConfigDataMapCallback mCallback;

		public DataItemResultCallback(FetchConfigDataMapCallback callback) {

			mCallback = callback;
		}

		@Override
		public void onResult(DataApi.DataItemResult dataItemResult) {
			// A failed status invokes no callback at all. A successful read with no item yields an
			// empty DataMap, which the startup path then fills with defaults.
			if (dataItemResult.getStatus().isSuccess()) {
				if (dataItemResult.getDataItem() != null) {
					DataItem dataItem = dataItemResult.getDataItem();
					DataMapItem dataMapItem = DataMapItem.fromDataItem(dataItem);
					DataMap config = dataMapItem.getDataMap();
					mCallback.onConfigDataMapFetched(config);
				} else {
					mCallback.onConfigDataMapFetched(new DataMap());
				}
			}
		}
	}

	public void fetchConfigDataMap(final GoogleApiClient client,
								   final FetchConfigDataMapCallback callback) {
		Wearable.NodeApi.getLocalNode(client).setResultCallback(
				new ResultCallback<NodeApi.GetLocalNodeResult>() {
					@Override
					public void onResult(NodeApi.GetLocalNodeResult getLocalNodeResult) {
						String localNode = getLocalNodeResult.getNode().getId();
						Uri uri = new Uri.Builder()
								.scheme("wear")
								.path(getPathWithFeature())
								.authority(localNode)
								.build();
						Wearable.DataApi.getDataItem(client, uri)
								.setResultCallback(new DataItemResultCallback(callback));
					}
				}
		);
	}


	public void overwriteKeysInConfigDataMap(final DataMap configKeysToOverwrite) {

		// Uses the stored client, so startGoogleClient must have run and connected first.
		fetchConfigDataMap(mGoogleApiClient,
				new FetchConfigDataMapCallback() {
					@Override
					public void onConfigDataMapFetched(DataMap currentConfig) {
						DataMap overwrittenConfig = new DataMap();
						// Current values are copied first and the overrides second, so the
						// overrides win. For example, a current map with date true and time true,
						// merged with time false, gives date true and time false.
						overwrittenConfig.putAll(currentConfig);
						overwrittenConfig.putAll(configKeysToOverwrite);
						putConfigDataItem(mGoogleApiClient, overwrittenConfig);
					}
				}
		);
	}


	public void putConfigDataItem(GoogleApiClient googleApiClient, DataMap newConfig) {
		PutDataMapRequest putDataMapRequest = PutDataMapRequest.create(getPathWithFeature());
		DataMap configToPut = putDataMapRequest.getDataMap();
		// The request's map starts empty at configPath and receives every key of newConfig, so the
		// item is replaced as a whole.
		configToPut.putAll(newConfig);
		Wearable.DataApi.putDataItem(googleApiClient, putDataMapRequest.asPutDataRequest())
				.setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
					@Override
					public void onResult(DataApi.DataItemResult dataItemResult) {
						// The write result is only logged, and only when the tag allows debug
						// level; a failure is not retried or passed on.
						if (Log.isLoggable(getTag(), Log.DEBUG)) {
							Log.d(getTag(), "putDataItem result status: " + dataItemResult.getStatus());
						}
					}
				});
		// The engine is notified right away with newConfig, without waiting for the write to
		// finish.
		if (mConfigCallback != null) {
			mConfigCallback.onConfigurationUpdate(newConfig);
		}
	}


	/**
	 * Read only when initGoogleClient first builds the client.
	 */
	public void setUseLocation(boolean useLocation) {
		this.useLocation=useLocation;
	}


	public int getHour12Format() {
		return hour12Format;
	}

	public void setHour12Format(int hour12Format) {
		this.hour12Format = hour12Format;
	}


	public boolean isDisplayTime() {
		return displayTime;
	}

	public void setDisplayTime(boolean displayTime) {
		this.displayTime = displayTime;
	}

	public boolean isDisplayDate() {
		return displayDate;
	}

	public void setDisplayDate(boolean displayDate) {
		this.displayDate = displayDate;
	}

	public boolean isDisplayMonth() {
		return displayMonth;
	}

	public void setDisplayMonth(boolean displayMonth) {
		this.displayMonth = displayMonth;
	}

	public boolean isWholeDown() {
		return wholeDown;
	}

	public void setWholeDown(boolean wholeDown) {
		this.wholeDown = wholeDown;
	}
}
