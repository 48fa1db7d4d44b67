/*
 * Runs the main activity of a transit app: users pick an origin and a destination on two
 * station-list tabs, then see routes on a third tab. onCreate builds the location service, station
 * store, database adapter, suggestion service and list adapters once. It then restores the last
 * city from preferences, or asks for one, and schedules loading of starred stations. Tab changes,
 * menu items and dialogs drive the rest: they switch the shared StationUptadeListAdapter between
 * from and to mode, change the search time or city, and trigger connection searches. Searches are
 * recorded in search history. Location callbacks keep the current position and its readable name
 * in synchronized fields. A background updater copies them into the UI.
 */
package com.fenvalix.transport;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.TimePicker;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.fenvalix.common.error.DefaultConfigurationBuilder;
import com.fenvalix.common.error.ErrorReporter;
import com.fenvalix.common.logging.Logger;
import com.fenvalix.transport.domain.AbstractLocation;
import com.fenvalix.transport.domain.AbstractNamedLocation;
import com.fenvalix.transport.domain.City;
import com.fenvalix.transport.domain.CityProvider;
import com.fenvalix.transport.domain.Connection;
import com.fenvalix.transport.domain.MarkedLocation;
import com.fenvalix.transport.domain.Station;
import com.fenvalix.transport.domain.TemporaryLocation;
import com.fenvalix.transport.favorites.AsynchronousStoringLocationSuggestionService;
import com.fenvalix.transport.favorites.DbSearchHistoryRecordsProvider;
import com.fenvalix.transport.favorites.ILocationSuggestionService;
import com.fenvalix.transport.favorites.LocationSuggestionService;
import com.fenvalix.transport.gui.component.GenericDialog;
import com.fenvalix.transport.gui.component.LocationMarkingDialog;
import com.fenvalix.transport.gui.gestures.ListViewGestureListener;
import com.fenvalix.transport.gui.list.ConnectionUpdateListAdapter;
import com.fenvalix.transport.gui.list.StationUptadeListAdapter;
import com.fenvalix.transport.gui.list.update.LoadAllStarredUpdateThread;
import com.fenvalix.transport.gui.map.MapDataAccessingBridge;
import com.fenvalix.transport.gui.search.SearchTextWatcher;
import com.fenvalix.transport.gui.task.GuiTimeoutUpdater;
import com.fenvalix.transport.location.ILocationService;
import com.fenvalix.transport.location.ILocationUpdateListener;
import com.fenvalix.transport.location.LocationInfo;
import com.fenvalix.transport.location.LocationService;
import com.fenvalix.transport.service.ILocationMarkingService;
import com.fenvalix.transport.service.ProxyRequiredDetectionThread;
import com.fenvalix.transport.service.ViewIntent;
import com.fenvalix.transport.service.thread.ThreadService;
import com.fenvalix.transport.storage.StationStore;
import com.fenvalix.transport.storage.TransportDbAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Serves as the location listener, tab listener, city-dialog click handler and location-marking
 * service, so other components call back into this one instance.
 */
public class Transport extends SherlockActivity implements ILocationUpdateListener, TabHost.OnTabChangeListener,
		DialogInterface.OnClickListener, View.OnClickListener, ILocationMarkingService {

	/**
	 * Built in onCreate from a localized string and compared by reference, not by name, in
	 * notifySearchHistory to spot the "current location" choice.
	 */
	public static Station STATION_CURRENT_LOCATION;

	private StationUptadeListAdapter stationListAdapter;

	private ConnectionUpdateListAdapter connectionAdapter;

	public static String PREFERENCES = "TransportPreferences";

	/**
	 * Holds the selected city for the whole process; it starts at the city with this id and is
	 * replaced from preferences or the city dialog.
	 */
	public static City scope = CityProvider.getInstance().getCityById("praha");

	private StationStore stationStore;

	private String currentLocationName;

	private LocationInfo currentLocationInfo;

	private ListView fromList;

	private TabHost myTabHost;

	private EditText filterText;

	private SearchTextWatcher searchTextWatcher;

	public boolean isSearchActive() {
		return !searchHidden;
	}

	private ProgressBar progressBar;

	private TransportDbAdapter dbAdapter;

	private ILocationSuggestionService locationSuggestionService;

	public String getCurrentScope() {
		return scope.getId();
	}

	public City getCurrentCity() {
		return Transport.scope;
	}

	public ListView getToList() {
		return toList;
	}

	public ListView getFromList() {
		return fromList;
	}

	private ListView toList;

	private ILocationService locationService;

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	public static String TAB_ID_TO = "to";

	public static String TAB_ID_FROM = "form";

	public static String TAB_ID_CONNECTION = "connection";

	/**
	 * Records the last tag passed to onTabChanged; refreshConnections and the map menu use it to
	 * tell whether the route tab is showing.
	 */
	private String currentTabName = TAB_ID_FROM;

	private AlertDialog cityDialog;

	/**
	 * Guards onCreate so the setup block runs only once for this activity instance.
	 */
	private boolean initialized = false;

	@Override
	public void onClick(DialogInterface dialogInterface, int item) {
		// Only the city dialog is handled here; item is the index of the tapped entry in the name
		// list given to setItems, and is resolved by position through the same provider.
		if (dialogInterface.equals(cityDialog)) {
			scope = CityProvider.getInstance().getCityByPosition(item);
			SharedPreferences prefs = getSharedPreferences(PREFERENCES, MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			// Persisting the id lets the next onCreate restore the city without showing the
			// dialog.
			editor.putString("lastCityId", scope.getId());
			editor.commit();
			// Stations of the previous city are dropped from both the store and the adapter before
			// loadData refills them for the new scope.
			this.stationStore.clear();
			this.stationListAdapter.clear();
			initCitySpinner();
			loadData();
		}
	}

	/**
	 * The location service is paused and the database closed only if they were created, since
	 * onCreate can fail part way through and leave them null.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (locationService != null) {
			locationService.pause();
		}
		if (dbAdapter != null) {
			dbAdapter.close();
		}
	}

	public static double LOCATION_SQUARE_LAT = 0.0092;
	public static double LOCATION_SQUARE_LON = 0.0143;

	private int lastTab = 0;

	public static Station STATION_NOT_SET = new Station("Not Set");

	private GenericDialog genericDialog;

	/**
	 * Read and written through class-synchronized accessors, so a value set on one thread is seen
	 * on another.
	 */
	private static boolean useProxy = true;

	private SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");

	/**
	 * Null means no explicit time was chosen; getTime then falls back to the current moment.
	 */
	private Date selectedTime;

	private Thread messageUpdater;

	private boolean searchHidden = true;

	private TimePicker dateTimeTimePicker;

	private DatePicker dateTimeDatePicker;

	private AlertDialog dateTimeDialog;

	private View buttonLayout;

	public static int NEXT_CONNECTIONS = 2;

	public static int MAX_CONNECTIONS = 19;

	public static int AROUND_COUNT = 4;

	public static double	AROUND_KM_LIMIT = 1.2; 

	public synchronized static boolean isUseProxy() {
		return useProxy;
	}

	public synchronized static void setUseProxy(boolean useProxy) {
		Transport.useProxy = useProxy;
	}

	private ImageView revert;

	public ILocationSuggestionService getLocationSuggestionService() {
		return locationSuggestionService;
	}

	public ILocationService getLocationService() {
		return locationService;
	}

	public TransportDbAdapter getDbAdapter() {
		return dbAdapter;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The logger and error reporter are set up once per process, because later activity
		// instances find the reporter already initialized.
		if (!ErrorReporter.isInitialized()) {
			Logger.initialize(this, "MHDROID", 500, 1, 1);
			new DefaultConfigurationBuilder.Builder(this, new Handler(), "MHDroid", new String[] {"developer1@mail.example", "developer2@mail.example"}).withLockupDetection(false).build();
		}
		ThreadService.getInstance().resume();

		// Any failure during setup is only logged, so the activity stays open even if some fields
		// remain null.
		try {
		if (!initialized) {
			new ProxyRequiredDetectionThread(this).start();
			setContentView(R.layout.station_list);

			// The location service must exist before the map bridge and the station adapter,
			// because both are given it or registered on it below.
			if (locationService == null) {
				locationService = new LocationService(this);
				locationService.addListener(this);
				locationService.registerListeners();
			}

			if (stationStore == null) {
				stationStore = new StationStore();
			}
			if (dbAdapter == null) {
				dbAdapter = new TransportDbAdapter(this, stationStore);
				dbAdapter.open();
			}
			adView = (AdView) findViewById(R.id.adView);
			adCancel = (TextView) findViewById(R.id.adCancel);
			adCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ViewIntent.url(Transport.this, "market://details?id=com.fenvalix.transport.unlock");
				}
			});

			adPumpdroid = (ImageView) findViewById(R.id.adPumpdroid);
			adPumpdroid.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ViewIntent.url(Transport.this, "market://details?id=com.pumpdroid");
				}
			});

			// The map bridge gets this activity twice, once as context and once as the
			// location-marking service, plus the shared location service and station store.
			MapDataAccessingBridge.initializeBridge(this, locationService, this, stationStore);
			if (locationSuggestionService == null) {
				// Suggestions are read from the search-history table through the database adapter,
				// so dbAdapter must already be open here.
				locationSuggestionService = new AsynchronousStoringLocationSuggestionService(new LocationSuggestionService(new DbSearchHistoryRecordsProvider(this.dbAdapter)));
				locationSuggestionService.start();
			}
			if (genericDialog == null) {
				genericDialog = new GenericDialog(this);
			}

			if (progressBar == null) {
				progressBar = (ProgressBar) findViewById(R.id.progressbar);
				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}
			}

			if (buttonBar == null) {
				buttonBar = (LinearLayout) this.findViewById(R.id.button_bar);
			}

			// Recreated on every setup so its label follows the current locale; identity checks
			// elsewhere rely on this exact instance.
			STATION_CURRENT_LOCATION = new Station(this.getResources().getString(R.string.current_location));

			// The single adapter serves both the From and To lists; its mode, set in onTabChanged,
			// decides which selection a tap changes.
			if (stationListAdapter == null) {
				stationListAdapter = new StationUptadeListAdapter(this, R.layout.station_row, stationStore);
				stationListAdapter.setFromSelectionView((TextView) findViewById(R.id.from));
				stationListAdapter.setToSelectionView((TextView) findViewById(R.id.to));
				locationService.addListener(stationListAdapter);
			}

			revert = (ImageView) this.findViewById(R.id.revert);
			revert.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					stationListAdapter.reverse();
				}
			});

			// Tabs, the search box and its watcher are built only once; the watcher filters the
			// shared station adapter as text changes.
			if (myTabHost == null) {

				ListViewGestureListener gestureListener = new ListViewGestureListener();
				final GestureDetector gestureDetector = new GestureDetector(gestureListener);
				stationListAdapter.setGestureListener(gestureListener);

				// Each list forwards touches to its gesture detector before normal handling, so
				// swipes reach the listener shared with the adapter without blocking scrolling or
				// taps.
				fromList = new ListView(this) {
					@Override
					public boolean onTouchEvent(MotionEvent event) {
						gestureDetector.onTouchEvent(event);
						return super.onTouchEvent(event);
					}
				};

				myTabHost = (TabHost) findViewById(R.id.tabhost);
				myTabHost.setup();

				TabHost.TabSpec spec;

				View fromView = LayoutInflater.from(this).inflate(R.layout.mhdroid_tab_indicator_holo, myTabHost.getTabWidget(), false);
				TextView fromViewTitle = (TextView) fromView.findViewById(android.R.id.title);
				fromViewTitle.setText(this.getResources().getString(R.string.from));

				View toView = LayoutInflater.from(this)
						.inflate(R.layout.mhdroid_tab_indicator_holo, myTabHost.getTabWidget(), false);
				TextView toViewTitle = (TextView) toView.findViewById(android.R.id.title);
				toViewTitle.setText(this.getResources().getString(R.string.to));

				View connectionView = LayoutInflater.from(this)
						.inflate(R.layout.mhdroid_tab_indicator_holo, myTabHost.getTabWidget(), false);
				TextView connectionViewTitle = (TextView) connectionView.findViewById(android.R.id.title);
				connectionViewTitle.setText(this.getResources().getString(R.string.route));

				spec = myTabHost.newTabSpec(TAB_ID_FROM).setIndicator(fromView);
				// The content factory runs when the tab's content is first needed and replaces
				// fromList with a fresh list wired to a new gesture listener.
				spec.setContent(new TabHost.TabContentFactory() {
					public View createTabContent(String tag) {

						ListViewGestureListener gestureListener = new ListViewGestureListener();
						final GestureDetector gestureDetector = new GestureDetector(gestureListener);
						stationListAdapter.setGestureListener(gestureListener);

						fromList = new ListView(Transport.this) {
							@Override
							public boolean onTouchEvent(MotionEvent event) {
								gestureDetector.onTouchEvent(event);
								return super.onTouchEvent(event);
							}
						};

						fromList.setOnItemClickListener(stationListAdapter);
						fromList.setOnItemLongClickListener(stationListAdapter);
						fromList.setAdapter(stationListAdapter);
						fromList.setFastScrollEnabled(true);

						return fromList;
					}
				});
				myTabHost.addTab(spec);

				// Created ahead of the factory so toList is not null before the To tab's content
				// is first created.
				toList = new ListView(Transport.this);

				spec = myTabHost.newTabSpec(TAB_ID_TO).setIndicator(toView);
				spec.setContent(new TabHost.TabContentFactory() {
					public View createTabContent(String tag) {
						toList = new ListView(Transport.this);

						toList.setOnItemClickListener(stationListAdapter);
						toList.setOnItemLongClickListener(stationListAdapter);

						toList.setAdapter(stationListAdapter);
						toList.setFastScrollEnabled(true);

						return toList;
					}
				});
				myTabHost.addTab(spec);

				// The connection adapter exists only once this factory has run, since it is
				// created here from the station adapter's current selections.
				spec = myTabHost.newTabSpec(TAB_ID_CONNECTION).setIndicator(connectionView);
				spec.setContent(new TabHost.TabContentFactory() {
					public View createTabContent(String tag) {

						connectionAdapter = new ConnectionUpdateListAdapter(Transport.this, R.layout.connection_row, stationListAdapter);

						ListView connectionList = new ListView(Transport.this);
						connectionList.setAdapter(connectionAdapter);
						connectionList.setOnItemClickListener(connectionAdapter);
						return connectionList;
					}
				});
				myTabHost.addTab(spec);

				// Tab switches go to onTabChanged; clicks on the host go to onClick(View), which
				// records the last tab index.
				myTabHost.setOnTabChangedListener(Transport.this);

				myTabHost.setOnClickListener(this);

				if (buttonLayout == null) {
					buttonLayout = findViewById(R.id.button_layout);
				}

				filterText = (EditText) findViewById(R.id.search_box);
				searchTextWatcher = new SearchTextWatcher(this, stationListAdapter, filterText);
				filterText.addTextChangedListener(searchTextWatcher);
			}

			
			// One updater thread per activity instance; GuiTimeoutUpdater is given this runnable
			// and 2000, and the runnable refreshes the clock title and the current-location
			// labels.
			if (messageUpdater == null) {
				messageUpdater = new Thread(new GuiTimeoutUpdater(new Runnable() {

					@Override
					public void run() {
						// In "now" mode the time title shows the live clock; when the menu is not
						// inflated yet, the text is cached for onCreateOptionsMenu.
						if (currentTime) {
							if (menuTime!=null) {
								menuTime.setTitle(" "+dateFormat.format(new Date()));
							} else {
								menuTimeText = " "+dateFormat.format(new Date());
							}
						}

						// When "current location" is the origin or destination, its label is
						// rewritten with the latest name from updateAddress.
						if (stationListAdapter.isFromCurrent()) {
							((TextView) Transport.this.findViewById(R.id.from)).setText(currentLocationName);
						}

						if (stationListAdapter.isToCurrent()) {
							((TextView) Transport.this.findViewById(R.id.to)).setText(currentLocationName);
						}
					}
				}, 2000));
				messageUpdater.start();
			}

			SharedPreferences prefs = getSharedPreferences(PREFERENCES, MODE_PRIVATE);
			String lastCityId = prefs.getString("lastCityId", null);

			if (cityDialog == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setItems(CityProvider.getInstance().getCityNames(), this);

				cityDialog = builder.create();
				cityDialog.setTitle(R.string.dialog_header_city);
			}

			// On first launch no city is stored, so the user must choose one; the dialog's click
			// handler then saves it and reloads the data.
			if (lastCityId == null) {
				cityDialog.show();
			} else {
				scope = CityProvider.getInstance().getCityById(lastCityId);
				initCitySpinner();
			}

			// Loading starts with the current scope even while the city dialog is still open;
			// choosing a city triggers a second load.
			loadData();

			initialized = true;
		}
		} catch (Throwable e) {
			Logger.logSevere(e);
		}
	}

	public void showDebug() {
	}

	/**
	 * Loads starred stations for the current city off the UI thread through ThreadService, which
	 * onPause suspends and onResume resumes.
	 */
	public void loadData() {
		LoadAllStarredUpdateThread allStarredThread = new LoadAllStarredUpdateThread(stationListAdapter, this, this.stationStore);

		ThreadService.getInstance().scheduleForExecution(allStarredThread);
	}

	private AlertDialog aboutDialog;

	private TextView adCancel;

	private AdView adView;

	private LinearLayout buttonBar;

	private ImageView adPumpdroid;

	/**
	 * Sets the city menu title, or caches it in menuCityText if the options menu has not been
	 * created yet.
	 */
	public void initCitySpinner() {

		if (scope != null) {
			if (menuCity!=null) {
				menuCity.setTitle(scope.getName());
			} else {
				menuCityText = scope.getName();
			}
		}
	}

	// ==================================================================================

	@Override
	protected void onResume() {
		// Mirrors onPause: the thread service, the location updates and the suggestion service are
		// restarted in that order.
		super.onResume();
		ThreadService.getInstance().resume();
		if (locationService != null) {
			locationService.resume();
		}

		locationSuggestionService.resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Location updates keep running while the map bridge reports itself active, so the map
		// still gets positions when this activity is paused.
		if (locationService != null && !MapDataAccessingBridge.getInstance().isActive()) {
			locationService.pause();
		}

		ThreadService.getInstance().suspend();

		locationSuggestionService.pause();
	}

	/**
	 * Records a completed search in history; it does nothing unless both ends are set.
	 */
	private void notifySearchHistory() {
		AbstractLocation from = stationListAdapter.getFromSelection();
		AbstractLocation to = stationListAdapter.getToSelection();
		if (from != STATION_NOT_SET && to != STATION_NOT_SET) {
			LocationInfo currentLocation = locationService.getLastKnownLocationInfo();
			// With no known position, the search is stored only if neither end is the current
			// location, because that case needs coordinates to build a TemporaryLocation.
			if (currentLocation != null || from != STATION_CURRENT_LOCATION && to != STATION_CURRENT_LOCATION) {

				// A current-location end is swapped for a TemporaryLocation at the last known
				// coordinates, so history keeps a fixed point rather than the moving placeholder.
				if (from == STATION_CURRENT_LOCATION) {
					from = new TemporaryLocation(currentLocation.getLat(), currentLocation.getLon());
				}
				if (to == STATION_CURRENT_LOCATION) {
					to = new TemporaryLocation(currentLocation.getLat(), currentLocation.getLon());
				}

				// The record holds the position at search time, the recording time, the chosen
				// travel time from getTime, and both resolved ends.
				locationSuggestionService.addSearchHistoryRecord(currentLocation, new Date(), getTime(), from, to);

			}
		}
	}

	@Override
	public void onClick(View view) {
		if (view.equals(myTabHost)) {
			if (lastTab == this.myTabHost.getCurrentTab() && this.myTabHost.getCurrentTab() == 2) {
			}
			lastTab = this.myTabHost.getCurrentTab();
		}
	}

	private void showKeyboard() {
	}

	/**
	 * Every switch hides the soft keyboard; a failure there is ignored, so the tab logic below
	 * still runs.
	 */
	@Override
	public void onTabChanged(String title) {
		try {
			InputMethodManager mgr = (InputMethodManager) Transport.this.getSystemService(INPUT_METHOD_SERVICE);
			mgr.hideSoftInputFromWindow(filterText.getWindowToken(), 0);
		} catch (Exception e) {
		}

		currentTabName = title;
		// The route tab hides the button bar and starts a search; the other tabs show the bar and
		// hide every ad view.
		if (TAB_ID_CONNECTION.equals(title)) {

			refreshConnections();

			buttonBar.setVisibility(View.GONE);

		} else {
			buttonBar.setVisibility(View.VISIBLE);
			adView.setVisibility(View.GONE);
			adPumpdroid.setVisibility(View.GONE);
			adCancel.setVisibility(View.GONE);
		}

		if (TAB_ID_FROM.equals(title)) {
			// The scroll to the top is posted to run after the list's pending layout, once the
			// mode change has refreshed its contents.
			fromList.post(new Runnable() {

				@Override
				public void run() {
					fromList.setSelection(0);

				}
			});
			stationListAdapter.setCurrentMode(StationUptadeListAdapter.Mode.FROM);
			stationListAdapter.notifyDataSetChanged();
			if (progressBar != null) {
				progressBar.setVisibility(ProgressBar.GONE);
			}
		}

		if (TAB_ID_TO.equals(title)) {

			toList.post(new Runnable() {

				@Override
				public void run() {
					toList.setSelection(0);

				}
			});

			stationListAdapter.setCurrentMode(StationUptadeListAdapter.Mode.TO);
			stationListAdapter.notifyDataSetChanged();
			if (progressBar != null) {
				progressBar.setVisibility(ProgressBar.GONE);
			}
		}

		// Resets the search watcher so the filter starts fresh on the new tab.
		searchTextWatcher.reset();
	}

	/**
	 * Only trial installs see ads; each call makes the cancel link visible.
	 */
	public void showAd() {
		if (TrialFilter.getInstance().isTrial(this)) {

			adCancel.setVisibility(View.VISIBLE);

			SharedPreferences prefs = getSharedPreferences(PREFERENCES, MODE_PRIVATE);
			int count = prefs.getInt("pumpdr_ad", 0);
			// A counter in preferences picks the ad: the first ten calls show the image ad and add
			// one, later calls show the banner. For example, a stored 9 is saved as 10 and shows
			// the image; the next call finds 10 and loads the banner.
			if (count < 10) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("pumpdr_ad", ++count);
				editor.commit();

				adPumpdroid.setVisibility(View.VISIBLE);
			} else {
				adView.setVisibility(View.VISIBLE);
				// The banner request is posted 200 ms later through the button bar's handler,
				// after the banner has been made visible.
				buttonBar.postDelayed(new Runnable() {

					@Override
					public void run() {
						AdRequest adRequest = new AdRequest();
						adView.loadAd(adRequest);
					}
				}, 200);

			}
		}
	}

	/**
	 * Returns the new location, or null after showing an error dialog if the name is empty or
	 * already taken; a null position throws instead.
	 */
	@Override
	public MarkedLocation starLocation(String name, LocationInfo location, GenericDialog genericDialog) {
		if (location == null) {
			throw new IllegalArgumentException();
		}
		if (name == null || name.equals("")) {
			genericDialog.showGenericDialog(R.string.error_location_empty);
		} else {
			// Names are checked against the in-memory store first, then against the database, so a
			// duplicate from either source is rejected.
			if (stationStore.getStationByNameWithWait(name) != null) {
				genericDialog.showGenericDialog(R.string.error_location_already_exist);
			} else {
				// A new location is written to the database first, then added to the starred list
				// and the store, so the three stay in step.
				if (!dbAdapter.hasLocation(name)) {
					MarkedLocation newLocation = new MarkedLocation(name, location.getLat(), location.getLon());
					dbAdapter.insertLocation(newLocation);
					stationListAdapter.addStationStarred(newLocation);
					stationStore.addMarkedLocation(newLocation);
					return newLocation;
				}
				genericDialog.showGenericDialog(R.string.error_location_already_exist);
			}
		}
		return null;
	}

	/**
	 * Removes the location only after the user confirms; the OK handler deletes it from the
	 * database, the starred list and the store, in that order.
	 */
	public void deleteLocation(final MarkedLocation location) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.dialog_header_delete_location) + " " + location.getName());
		builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int item) {
				dbAdapter.deleteLocation(location);
				stationListAdapter.removeStationStarred(location);
				stationStore.removeMarkedLocation(location);
			}
		}).setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		builder.create().show();
	}

	@Override
	public void selectTemporaryDestinationLocation(LocationInfo locationInfo) {
		// The map gives only coordinates, so they are wrapped in a TemporaryLocation and set as
		// the destination.
		TemporaryLocation temporaryLocation = new TemporaryLocation(locationInfo.getLat(), locationInfo.getLon());
		stationListAdapter.setSelection(temporaryLocation, StationUptadeListAdapter.Mode.TO, true);
	}

	@Override
	public void selectTemporaryOriginLocation(LocationInfo locationInfo) {
		TemporaryLocation temporaryLocation = new TemporaryLocation(locationInfo.getLat(), locationInfo.getLon());
		stationListAdapter.setSelection(temporaryLocation, StationUptadeListAdapter.Mode.FROM, true);
	}

	/**
	 * Needs a position from updateLocation; before the first fix, only an error dialog is shown.
	 */
	public void starLocationDialog() {
		if (this.currentLocationInfo == null) {
			genericDialog.showGenericDialog(R.string.error_location_no_location);
		} else {
			LocationMarkingDialog.showLocationMarkingDialog(this, this, this.currentLocationInfo, getCurrentLocationName(), false, genericDialog, null);
		}
	}

	private void showDatePicker() {
		// The dialog and its pickers are built once and reused; later calls only preset the
		// pickers.
		if (dateTimeDialog == null) {
			View layout = LayoutInflater.from(this).inflate(R.layout.date_time, null);
			final TimePicker timePicker = (TimePicker) layout.findViewById(R.id.time_picker);
			timePicker.setIs24HourView(true);
			dateTimeTimePicker = timePicker;
			final DatePicker datePicker = (DatePicker) layout.findViewById(R.id.date_picker);
			dateTimeDatePicker = datePicker;
			dateTimeDialog = new AlertDialog.Builder(this).setTitle(R.string.date_picker_title).setView(layout)

					.setPositiveButton(R.string.date_picker_select, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Picking a time leaves "now" mode; the Calendar starts from the
							// current instant, so only date, hour and minute come from the
							// pickers.
							currentTime = false;
							Calendar cl = Calendar.getInstance();
							cl.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
							cl.set(Calendar.MONTH, datePicker.getMonth());
							cl.set(Calendar.YEAR, datePicker.getYear());
							cl.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
							cl.set(Calendar.MINUTE, timePicker.getCurrentMinute());

							setSelectedTime(cl.getTime());
							refreshConnections();

						}
					}).setNegativeButton(R.string.date_picker_current, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Returns to "now" mode: selectedTime is cleared, then set to the
							// current moment so the title shows it, and getTime keeps returning
							// the live clock.
							currentTime = true;
							selectedTime = null;
							setSelectedTime(new Date());
							refreshConnections();
						}
					}).create();

		}

		// Pickers are preset from the last chosen time; if there is none, they keep whatever they
		// showed before.
		Calendar cl = Calendar.getInstance();
		if (selectedTime != null) {
			cl.setTime(selectedTime);

			dateTimeTimePicker.setCurrentHour(cl.get(Calendar.HOUR_OF_DAY));
			dateTimeTimePicker.setCurrentMinute(cl.get(Calendar.MINUTE));

			dateTimeDatePicker.updateDate(cl.get(Calendar.YEAR), cl.get(Calendar.MONTH), cl.get(Calendar.DAY_OF_MONTH));
		}

		dateTimeDialog.show();
	}

	private boolean currentTime = true;

	/**
	 * Searches only while the route tab is showing: it clears the old results, searches again and
	 * records the search.
	 */
	private void refreshConnections() {
		if (TAB_ID_CONNECTION.equals(currentTabName)) {
			connectionAdapter.clearList();

			this.connectionAdapter.findConnection();

			notifySearchHistory();

		}
	}

	/**
	 * Null until onCreateOptionsMenu runs; until then title changes go to the cached text fields.
	 */
	MenuItem menuTime;

	MenuItem menuCity;

	private String menuTimeText;

	private String menuCityText;

	/**
	 * Returns the chosen time only when one is set and "now" mode is off; otherwise it returns a
	 * new Date at each call.
	 */
	public Date getTime() {
		return selectedTime != null && !currentTime ? selectedTime : new Date();
	}

	/**
	 * The title uses HH:mm, so a time of 14:05 on any date shows as "14:05".
	 */
	public void setSelectedTime(Date selectedTime) {
		if (this.menuTime!=null) {
			this.menuTime.setTitle(dateFormat.format(selectedTime));
		} else {
			menuTimeText = dateFormat.format(selectedTime);
		}
		this.selectedTime = selectedTime;
	}

	/**
	 * Synchronized on the activity, like the name and info getters, so the position and its name
	 * are read and written under one lock.
	 */
	@Override
	public synchronized void updateLocation(LocationInfo location) {
		this.currentLocationInfo = location;
	}

	public synchronized String getCurrentLocationName() {
		return currentLocationName;
	}

	public synchronized LocationInfo getCurrentLocationInfo() {
		return currentLocationInfo;
	}

	/**
	 * The name is taken from the first usable field: street, then first address line, then
	 * locality, then country. Empty strings and the literal "null" are skipped, except for the
	 * country, which only needs to be non-null.
	 */
	@Override
	public synchronized void updateAddress(Address address) {
		if (address != null) {
			if (address.getThoroughfare() != null && !address.getThoroughfare().equals("") && !address.getThoroughfare().equals("null")) {
				currentLocationName = address.getThoroughfare();
			} else if (address.getMaxAddressLineIndex() >= 0 && address.getAddressLine(0) != null && !address.getAddressLine(0).equals("") && !address.getAddressLine(0).equals("null")) {
				currentLocationName = address.getAddressLine(0);
			} else if (address.getLocality() != null && !address.getLocality().equals("") && !address.getLocality().equals("null")) {
				currentLocationName = address.getLocality();
			} else if (address.getCountryName() != null) {
				// If no address field is usable, a name is generated from the coordinates; with no
				// position yet, the unknown-location text is used.
				currentLocationName = address.getCountryName();
			} else {
				if (this.currentLocationInfo != null) {
					currentLocationName = TemporaryLocation.generateName(currentLocationInfo.getLat(), currentLocationInfo.getLon());
				} else {
					currentLocationName = this.getResources().getString(R.string.location_name_unknown);
				}
			}
		} else {
			// A missing address falls back the same way: a generated name from the last position,
			// or the unknown-location text.
			if (this.currentLocationInfo != null) {
				currentLocationName = TemporaryLocation.generateName(currentLocationInfo.getLat(), currentLocationInfo.getLon());
			} else {
				currentLocationName = this.getResources().getString(R.string.location_name_unknown);
			}
		}
	}

	public StationStore getStationStore() {
		return stationStore;
	}

	public void showOnMap(Connection aFoundConnection) {
		MapDataAccessingBridge.getInstance().showConnection(aFoundConnection, this.stationListAdapter.getStationsStarred());
	}

	/**
	 * Menu items become reachable only here; text cached by earlier updates is applied now so
	 * titles are not lost.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getSupportMenuInflater().inflate(R.menu.menu, menu);

		menuCity = menu.findItem(R.id.menu_city);
		menuTime = menu.findItem(R.id.menu_time);

		if (menuTimeText!=null) {
			menuTime.setTitle(menuTimeText);
		} 
		
		if (menuCityText!=null) {
			menuCity.setTitle(menuCityText);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_time: {
				showDatePicker();
				break;
			}

			case R.id.menu_city: {
				cityDialog.show();
				break;
			}

			case R.id.menu_map: {

				// On the route tab with a tapped connection, that connection is shown. Otherwise
				// the map gets nearby stations plus any explicitly chosen ends, and the set drops
				// duplicates.
				if (currentTabName.equals(TAB_ID_CONNECTION) && connectionAdapter.getLastClickedConnection() != null) {
					MapDataAccessingBridge.getInstance().showConnection(connectionAdapter.getLastClickedConnection(), stationListAdapter.getStationsStarred());
				} else {
					Set<AbstractNamedLocation> stationsToShow = new HashSet<AbstractNamedLocation>();
					stationsToShow.addAll(stationListAdapter.getStationsAround());
					if (stationListAdapter.getToSelection() != null && stationListAdapter.isToSelectedNonCurrent())
						stationsToShow.add(stationListAdapter.getToSelection());
					if (stationListAdapter.getFromSelection() != null && stationListAdapter.isFromSelectedNonCurrent())
						stationsToShow.add(stationListAdapter.getFromSelection());
					MapDataAccessingBridge.getInstance().showStations(stationsToShow, stationListAdapter.getStationsStarred());

				}

				break;
			}

			case R.id.menu_about: {

				if (aboutDialog == null) {

					WebView wv = new WebView(this);

					wv.loadUrl("file:///android_asset/about.html");
					aboutDialog = new AlertDialog.Builder(this).setTitle(R.string.dialog_header_about).setView(wv)

							.setPositiveButton(R.string.button_back, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {

								}
							}).create();

				}
				aboutDialog.show();

				break;
			}
			case R.id.menu_star_my_location: {
				starLocationDialog();
				break;
			}
			// Pausing and resuming the location service restarts location updates.
			case R.id.menu_refresh: {
				locationService.pause();
				locationService.resume();
				break;
			}
			case R.id.menu_add: {

				AlertDialog.Builder alert = new AlertDialog.Builder(this);

				alert.setTitle(R.string.menu_add);

				View view = getLayoutInflater().inflate(R.layout.add_station, null);
				alert.setView(view);

				final EditText inputName = (EditText) view.findViewById(R.id.add_station_name);

				final EditText inputLat = (EditText) view.findViewById(R.id.add_station_lat);
				final EditText inputLon = (EditText) view.findViewById(R.id.add_station_lon);
				// The coordinate fields are prefilled with the last known position when one
				// exists; the name field starts empty.
				LocationInfo info = locationService.getLastKnownLocationInfo();
				if (info != null) {

					inputLat.setText("" + info.getLat());
					inputLon.setText("" + info.getLon());
				}

				alert.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Station newLocation = new Station(inputName.getText().toString(), true);

						// A value that does not parse is caught, so the station is still saved
						// with whichever coordinate was set before the failure.
						try {
							newLocation.setLat(Double.parseDouble(inputLat.getText().toString()));
							newLocation.setLon(Double.parseDouble(inputLon.getText().toString()));
						} catch (Exception e) {
						}
						// The new station goes to the starred table, the starred list and the
						// store, so it shows at once and survives a restart.
						dbAdapter.insertStarred(newLocation);
						stationListAdapter.addStationStarred(newLocation);
						stationStore.addStation(newLocation);

						InputMethodManager mgr = (InputMethodManager) Transport.this.getSystemService(INPUT_METHOD_SERVICE);
						mgr.hideSoftInputFromWindow(inputName.getWindowToken(), 0);

					}
				});

				alert.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Canceled.

						InputMethodManager mgr = (InputMethodManager) Transport.this.getSystemService(INPUT_METHOD_SERVICE);
						mgr.hideSoftInputFromWindow(inputName.getWindowToken(), 0);

					}
				});

				alert.show();

				break;
			}
			// Closing finishes the activity, which leads to onDestroy pausing location updates and
			// closing the database.
			case R.id.menu_close: {
				finish();
				break;
			}
			default:
				return false;
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

}
