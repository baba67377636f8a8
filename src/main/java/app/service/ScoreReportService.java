/*
 * Fetches the driver's score report from the source that AppConfig.getScoreType selects, and
 * caches the last report as JSON in preferences. While less than five minutes have passed since
 * lastFetch and a cached report exists, fetchReport answers from the cache. Otherwise it hands the
 * request to a handler for that source, which receives this service and the listener.
 */
package app.service;

import android.content.Context;

import app.common.AppConfig;

import com.talvolia.datamodel.BWScoreReport;
import com.mivaren.context.FleetManager;

import prefs.KeyValueStore;
import prefs.PreferenceStore;

public class ScoreReportService implements AppService {

	private static final long REFRESH_INTERVAL = 5*60*1000L;	// 5 minutes

	/**
	 * Preference key for the cached report JSON. Reports stored under any other key are not read.
	 */
	private static final String KeyScoreReport = "keyScoreReport_v4";

	public interface ScoreReportCallback {
		void onError(String result);
		void onReport(BWScoreReport report);
	}
	
	public AuthService accuScoreClient;

	public KeyValueStore preferences;

	public long lastFetch = 0;
	
	public BWScoreReport getCachedReport() {
		// preferences must be a PreferenceStore, since the cast throws otherwise.
		String json = ((PreferenceStore) preferences).preferences.getString(KeyScoreReport, null);
		if (json == null)
			return null;

		return BWScoreReport.deserialize(json);
	}
	
	public void fetchReport(Context context, final ScoreReportCallback listener) {
		long currentTime = System.currentTimeMillis();

		// Both conditions must hold. For example, with a fetch 60,000 ms ago but nothing cached,
		// 60,000 is less than 300,000, yet the empty cache still sends the request on to a source.
		if (  currentTime - lastFetch < REFRESH_INTERVAL
			&& getCachedReport() != null) {
			listener.onReport(getCachedReport());
			return;
			}
		
		switch (AppConfig.getScoreType(context)) {
			case SCORE_LAFARGE: {
					FleetManager.GetIvmsScoresPersonal(1, 50, new ScoreReportPageHandler(this, listener));
					break;
				}
			case SCORE_ACCUSCORE: {
					accuScoreClient.apiClient.fetchScoreReport(new AccuscoreReportCallback(this, listener));
					break;
				}
			default: {
				FleetManager.GetDriveScoreReports(new ScoreReportHandler( this, listener));
				break;
				}
			}
		}

	public void clear() {
		// Removing the stored JSON and zeroing lastFetch makes the next fetchReport query a
		// source.
		storeReport(null);
		lastFetch = 0;
	}
	
	public final void storeReport(BWScoreReport report) {
		if (report != null) {
			String json = report.serialize();
			((PreferenceStore) preferences).preferences.edit().putString(KeyScoreReport, json).apply();
		} else {
			((PreferenceStore) preferences).preferences.edit().remove(KeyScoreReport).apply();
		}
	}
}
