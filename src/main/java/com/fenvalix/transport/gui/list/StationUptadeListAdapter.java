/*
 * Backs a station list whose rows form three segments in order: stations around the user (shown
 * only in FROM mode), starred locations (using a per-mode sorted order when one exists), and all
 * stations. Background producers queue commands on a GuiCommandUpdater, passing this adapter; the
 * matching FromGui methods write the fields directly. Row clicks set the from or to selection,
 * depending on the current mode, and copy its name into two TextViews before notifying
 * SelectionListeners. Long clicks toggle starring and persist it through the database adapter, and
 * location updates schedule a LoadAroundUpdateThread to reload the around list.
 */
package com.fenvalix.transport.gui.list;

import android.content.res.Resources;
import android.location.Address;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.fenvalix.common.logging.Logger;
import com.fenvalix.common.util.string.StringUtil;
import com.fenvalix.transport.R;
import com.fenvalix.transport.Transport;
import com.fenvalix.transport.domain.AbstractNamedLocation;
import com.fenvalix.transport.domain.Line;
import com.fenvalix.transport.domain.LineHolder;
import com.fenvalix.transport.domain.MarkedLocation;
import com.fenvalix.transport.domain.Station;
import com.fenvalix.transport.domain.TemporaryLocation;
import com.fenvalix.transport.gui.gestures.ListViewGestureListener;
import com.fenvalix.transport.gui.list.update.IStationsUpdateListener;
import com.fenvalix.transport.gui.list.update.LoadAroundUpdateThread;
import com.fenvalix.transport.gui.task.GuiCommandUpdater;
import com.fenvalix.transport.gui.task.GuiTask;
import com.fenvalix.transport.gui.task.GuiTimeoutUpdater;
import com.fenvalix.transport.gui.task.command.AddAllStationsCommand;
import com.fenvalix.transport.gui.task.command.AddAroundStationsCommand;
import com.fenvalix.transport.gui.task.command.AddLineCommand;
import com.fenvalix.transport.gui.task.command.AddStarredStationsCommand;
import com.fenvalix.transport.gui.task.command.SetListViewPosition;
import com.fenvalix.transport.gui.task.command.SetSelectionCommand;
import com.fenvalix.transport.gui.task.command.SetSortedStarredStationsCommand;
import com.fenvalix.transport.location.ILocationUpdateListener;
import com.fenvalix.transport.location.LocationInfo;
import com.fenvalix.transport.service.thread.ThreadService;
import com.fenvalix.transport.storage.StationStore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 
 * Holds data displayed in listView
 * 
 */
public class StationUptadeListAdapter extends ArrayAdapter<Station> implements SectionIndexer, AdapterView.OnItemClickListener, View.OnClickListener, AdapterView.OnItemLongClickListener, ILocationUpdateListener {

	/**
	 * Maps a section label from getSections to an index within the all list. Callers fill it
	 * through getIndexKeys, and init and clear replace it with an empty map.
	 */
	private HashMap<String, Integer> indexKeys;
	/**
	 * Built lazily by getSections. getPositionForSectionInner reads its length, so it relies on
	 * getSections having run first.
	 */
	private String[] indexKeySections;
	
	/**
	 * A counter exposed through increaseIndexPosition and getIndexPosition. clear resets it to 0,
	 * and nothing else in this class reads it.
	 */
	private int indexPosition = 0;
	
	/**
	 * Holds the around segment in FROM mode. getStationsAround returns stationsEmpty instead in TO
	 * mode, so that segment then has zero rows.
	 */
	protected List<Station> stationsAround = new ArrayList<>();
    protected List<Station> stationsEmpty = new ArrayList<>();
	protected List<Station> stationsAll = new ArrayList<>();
	/**
	 * Stays null until init runs, and getCount, getStationByPosition and addStationStarred all
	 * dereference it through the fallback in getStationsStarredSorted.
	 */
	protected List<AbstractNamedLocation> stationsStarred;
	/**
	 * Per-mode orderings of the starred list. They may be null or empty, and in either case
	 * getStationsStarredSorted falls back to stationsStarred.
	 */
	protected List<AbstractNamedLocation> stationsFromStarred;
	protected List<AbstractNamedLocation> stationsToStarred;
	
	// line holder shown for each station
	protected Map<Station, LineHolder> lineMap = new HashMap<Station, LineHolder>();
	
	/**
	 * The activity used to inflate rows, load resources, reach the database adapter and station
	 * store, and show dialogs.
	 */
	private Transport context;
	
	private IStationsUpdateListener stationsUpdateListener;	
	private GuiCommandUpdater updater;	
	
	private ListViewGestureListener gestureListener;
	
	protected StationStore stationStore;
	
	/**
	 * Listeners are called in the order they were added.
	 */
	private List<SelectionListener> selectionListeners = new LinkedList<SelectionListener>();
	
	/**
	 * Once true, calls with selectedByUser false cannot overwrite the FROM selection until a user
	 * selection or clear.
	 */
	private boolean fromSelectedByUser = false;
	private boolean toSelectedByUser = false;
	
	public enum Mode {
		FROM,
		TO
	}
	
	private AbstractNamedLocation fromSelection;
	private AbstractNamedLocation toSelection;
	
	private TextView fromSelectionView;
	private TextView toSelectionView;
	
	/**
	 * Decides which selection a click sets and which around and starred lists make up the rows.
	 */
	private Mode currentMode = Mode.FROM;
	
    /**
     * The last position passed to getStationByPosition; the timeout runnable reads it to decide
     * whether to refresh.
     */
    private int currentPosition = 0;
	 	
	/**
	 * Starts the timeout thread and the command thread before init runs, and catches any exception
	 * by logging it, so construction still returns.
	 */
	public StationUptadeListAdapter(final Transport context, int textViewResourceId, StationStore stationStore) {
		super(context, textViewResourceId);
		this.stationStore = stationStore;
		try {		
			this.context = context;
			fromSelection = Transport.STATION_CURRENT_LOCATION;
			toSelection = Transport.STATION_NOT_SET;			
			Thread timeoutUpdater = new Thread(new GuiTimeoutUpdater(new Runnable() { 				
				public void run() {
					// Refreshes only while around stations exist and the last rendered row lies
					// within around plus starred plus 20. For example, with 3 around and 2
					// starred, positions 0 to 24 trigger notifyDataSetChanged.
					if (currentPosition <  stationsStarred.size() + stationsAround.size() + 20 && stationsAround.size() > 0) {					
						StationUptadeListAdapter.this.notifyDataSetChanged();
					}
				}
			}, 20000L)); // <-- timeout
			timeoutUpdater.start();
			
			// The queue that the set and add methods below post commands to; its own thread is
			// started right after.
			updater = new GuiCommandUpdater(this); 
			Thread t = new Thread(updater);
			t.start();
			
			init();
		} catch (Exception ex) {
			Logger.logSevere(ex);
		}		
 	 }
	
	/**
	 * Creates the starred list and the index map, which getCount and the section lookup need to be
	 * non-null.
	 */
	public synchronized void init() {
		stationsStarred = new ArrayList<AbstractNamedLocation>();
		indexKeys = new HashMap<String, Integer>();
	}
	
	@Override
	public synchronized void clear() {
		stationsStarred = new ArrayList<AbstractNamedLocation>();
		indexKeys = new HashMap<String, Integer>();
		currentMode = Mode.FROM;
		indexPosition = 0;
		stationsAround = new ArrayList<Station>();		
		stationsFromStarred = null;
		stationsToStarred = null;
		
	    stationsEmpty = new ArrayList<Station>();
		stationsAll = new ArrayList<Station>();
		lineMap = new HashMap<Station, LineHolder>(); 	
		fromSelection = Transport.STATION_CURRENT_LOCATION;
		toSelection = Transport.STATION_NOT_SET;		
		fromSelectionView.setText(fromSelection.getName());
		toSelectionView.setText(toSelection.getName());
		fromSelectedByUser = false;
		toSelectedByUser = false;
		currentPosition = 0;
	}
	
	public List<Station> getStationsAll() {
		return stationsAll;
	}
	
	/**
	 * Read-only wrapper over the live list, so later additions and removals show through it.
	 */
	public List<AbstractNamedLocation> getStationsStarred() {		
		return Collections.unmodifiableList(stationsStarred);
	}
	
	public boolean isModeFrom() {
		return currentMode == Mode.FROM;
	}
	
	public LineHolder getLineHolder(Station station) {
		return lineMap.get(station);
	}

	/**
	 * Returns the sorted list for the current mode, or the unsorted starred list when that sorted
	 * list is null or empty.
	 */
	private List<AbstractNamedLocation> getStationsStarredSorted() {	  
  	  List<AbstractNamedLocation> result;
  	  if (currentMode == Mode.FROM) {
  		  result = stationsFromStarred;
  	  } else {
  		  result = stationsToStarred;
  	  }
  	  if (result == null || result.isEmpty()) {
  		  result = stationsStarred;
  	  }
  	  
  	  return result;
	}
	
	/**
	 * A sorted list gets the new location appended only when its size still equals the unsorted
	 * list's size, that is, when it is still in step. For example, with 4 starred and a FROM list
	 * of 4, both grow to 5. A FROM list of 3 is left as it is.
	 */
	public void addStationStarred(AbstractNamedLocation station) {
		if (stationsFromStarred != null && stationsFromStarred.size() == stationsStarred.size()) {
			stationsFromStarred.add(station);
		}
		if (stationsToStarred != null && stationsToStarred.size() == stationsStarred.size()) {
			stationsToStarred.add(station);
		}
		stationsStarred.add(station);
		notifyDataSetChanged();
	}
	
	/**
	 * Matches by name and removes only the first hit. A null list is skipped.
	 */
	private void removeStarredStationFromList(List<AbstractNamedLocation> list, AbstractNamedLocation station) {
 	  if (list != null) {
	       Iterator<AbstractNamedLocation> sIterator = list.iterator();
  	       while (sIterator.hasNext()) {
         	  AbstractNamedLocation s = sIterator.next();
        	  if (s.getName().equals(station.getName())) {
         		 sIterator.remove();
         		 break;
        	  }  			
      	  }
 	  }		
	}
	
	/**
	 * Removes the location from the unsorted list and from both sorted lists, so all three stay
	 * consistent.
	 */
	public void removeStationStarred(AbstractNamedLocation station) {
 	  removeStarredStationFromList(stationsStarred, station);
 	  removeStarredStationFromList(stationsFromStarred, station);
 	  removeStarredStationFromList(stationsToStarred, station);	
 	  
 	  notifyDataSetChanged();
	}
	
	public List<Station> getStationsAround() {
		return currentMode == Mode.FROM ? stationsAround : stationsEmpty;
	}
	
	/**
	 * Queued on the command thread, whereas addLineFromGui writes into lineMap directly.
	 */
	public synchronized void addLine(Station station, LineHolder lineHolder) {
		updater.addCommand(new AddLineCommand(this, station, lineHolder));
	}
	
	public synchronized void addLineFromGui(Station station, LineHolder lineHolder) {
		lineMap.put(station, lineHolder);
	}
	
	public void setPosition(ListView view, int position) {
		updater.addCommand(new SetListViewPosition(view, position));	
	}
	
    public void stationsUpdated() {
    	Logger.logDebug("UPDATED");
    	if (stationsUpdateListener != null) {
    		Logger.logDebug("UPDATED LISTENRE");
    	    stationsUpdateListener.stationsUpdated();	
    	}
	}
    
    /**
     * The list reaches the adapter only when the queued AddAllStationsCommand runs.
     */
    public void setStationAll(List<Station> stationsAll) {
    	updater.addCommand(new AddAllStationsCommand(this, stationsAll));		
	}
    
    public void setStationStarred(List<AbstractNamedLocation> stationsStarred) {
    	updater.addCommand(new AddStarredStationsCommand(this, stationsStarred));
	}
    
    public void setStationAround(List<Station> stationsAround) {
    	updater.addCommand(new AddAroundStationsCommand(this, stationsAround));
    	
	}
    
    /**
     * Stores the reference as given and does not notify; the caller's refresh makes it visible.
     */
    public void setStationStarredFromGui(List<AbstractNamedLocation> stationsStarred) {
    	this.stationsStarred = stationsStarred;
	}
    
    public void setStationAroundFromGui(List<Station> stationsAround) {
    	this.stationsAround = stationsAround;
		
	}
    
    public void setSortedStationStarredFrom(List<AbstractNamedLocation> stationsFromStarred, List<AbstractNamedLocation> stationsToStarred) {
    	updater.addCommand(new SetSortedStarredStationsCommand(this, stationsFromStarred, stationsToStarred));
	}
    
    /**
     * Either argument may be null, in which case getStationsStarredSorted uses the unsorted list
     * for that mode.
     */
    public void setSortedStationStarredFromGui(List<AbstractNamedLocation> stationsFromStarred, List<AbstractNamedLocation> stationsToStarred) {
    	this.stationsFromStarred = stationsFromStarred;
    	this.stationsToStarred = stationsToStarred;
	}
    
    public void registerStationUpdateListener(IStationsUpdateListener l) {
    	this.stationsUpdateListener = l;
    }
	
	@Override
	public synchronized int getCount() {
		return getStationsAll().size() + getStationsAround().size() + getStationsStarredSorted().size();
	}
	
	/**
	 * Scans only the all list from the given index onward and returns an index into that list, not
	 * an adapter position. It returns -1 for a start of -1, a start past the end, no match, or any
	 * exception. Both names are lowercased before StringUtil.matchesDiacritic compares them.
	 */
	public int getPositionByStationName(String stationName, int position) {
		
		if (position == -1) return -1;
		
		try {
		   String lowercase = stationName.toLowerCase();

		   List<Station> stationsL = Collections.unmodifiableList(stationsAll);
		   if (position >= stationsL.size()) return -1;

		   for (int i = position; i < stationsL.size(); i++) {
			   if (StringUtil.matchesDiacritic(lowercase, stationsL.get(i).getName().toLowerCase())) {
				   Logger.logDebug("MATCHES " + lowercase + " " + stationsL.get(i).getName() + " " + i);
				   return i;
			   } 		   
		   }		
		} catch (Exception e) {
			Logger.logSevere(e);
		}
		return -1;
	}
	
	public int getAroundStarredSize() {
		return getStationsAround().size() + getStationsStarredSorted().size();
	}
	
	/**
	 * Maps an adapter position to its segment and records it in currentPosition. For example, with
	 * 2 around and 3 starred, positions 0 and 1 are around, positions 2 to 4 are starred index
	 * position minus 2, and position 5 is all index 0.
	 */
	private synchronized AbstractNamedLocation getStationByPosition(int position) {
		this.currentPosition = position;
		if (isAround(position)) {
			return getStationsAround().get(position);
		} else if (isStarred(position)) {
			return getStationsStarredSorted().get(position - getStationsAround().size());
		} else {
			return getStationsAll().get(position - getStationsAround().size() - getStationsStarredSorted().size());
		}
	}
	
	private boolean isAround(int position) {
		return position < getStationsAround().size();
	}
	
	private boolean isStarred(int position) {
		return position >= getStationsAround().size() && position < getStationsStarredSorted().size() + getStationsAround().size();
	}
	
	private boolean isAll(int position) {
		return !isAround(position) && !isStarred(position);
	}
	
	/**
	 * True for the first row of whichever segment the position falls in. That row gets a header
	 * layout.
	 */
	private boolean isFirst(int position) {
		return (isAround(position) && position == 0) ||  (isStarred(position) && position == getStationsAround().size())  ||  (isAll(position) && position == getStationsAround().size() + getStationsStarredSorted().size());
	}
	
	@Override
	public int getItemViewType(int position) {
		return getViewIdForPosition(position);		
	}
	
	@Override
	public int getViewTypeCount() {
		// Matches the four ids from getViewIdForPosition: 0 plain, 1 around with a line, 2 header,
		// 3 header with a line.
		return 4;
	}
	
	/**
	 * Only around rows whose LineHolder reports a line count as having a line; starred and all
	 * rows never do. Because it calls getStationByPosition, it also updates currentPosition.
	 */
	private int getViewIdForPosition(int position) {
		int viewId = 0;			
			boolean hasLine;
			if (isAround(position)) {
				AbstractNamedLocation station = getStationByPosition(position);
				LineHolder lineHolder = lineMap.get(station);
				if (lineHolder != null && lineHolder.hasLine()) {
					hasLine = true;
				} else {
					hasLine = false;
				}
			} else {
				hasLine = false;
			}
		
			if (hasLine) {
				if (isFirst(position)) {
					viewId = 3;
				} else {
					viewId = 1;
				}
			} else {
				if (isFirst(position)) {
					viewId = 2;
				} else {
					viewId = 0;
				}
			}
		return viewId;
	}
	
	private int getLayoutForPosition(int position) {
		int viewId = getViewIdForPosition(position) ;
		return viewId == 3 ? R.layout.station_row_around_header : viewId == 1 ? R.layout.station_row_around : (viewId == 2 ? R.layout.station_row_header : R.layout.station_row);
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		AbstractNamedLocation station = getStationByPosition(position);
		
		try {
			LineHolder lineHolder = lineMap.get(station);
			
			Line line = null;
			if (lineHolder != null) {
			  line = lineHolder.getCurrentLine();
			}
			int layout = getLayoutForPosition(position);
			
			// The layout resource id is stored as the view id, so a recycled view is reused only
			// when it was inflated from the same layout.
			if (view == null || view.getId() != layout) {
				if (view != null && view.getId() != layout) {
				}
				view = View.inflate(context, layout, null);
				view.setId(layout);
			}
			
			// Ids 2 and 3 are the header layouts, and the header text comes from the segment the
			// position belongs to.
			if (getViewIdForPosition(position) > 1) {
				TextView header = ((TextView) view.findViewById(R.id.header));
				if (isAll(position)) {
				  header.setText(R.string.header_all);
				} else if (isStarred(position)) {
				  header.setText(R.string.header_starred);
				} else if (isAround(position)) {
					header.setText(R.string.header_around);
				}
			}

			if (station != null) {
				TextView additionalInformation = ((TextView) view.findViewById(R.id.additional_info));
				// Cleared on every bind, because a recycled view may still carry page text from
				// another around row.
				additionalInformation.setText("");
				
				TextView tv = ((TextView) view.findViewById(R.id.name));
				ImageView iv = ((ImageView) view.findViewById(R.id.star));
				iv.setOnClickListener(this);

				if (tv != null) {
					// Compared by identity with the shared current location instance, which gets
					// the pin icon and its resolved name in parentheses when there is one.
					if (station == Transport.STATION_CURRENT_LOCATION) {
						tv.setText(context.getResources().getString(R.string.current_location) + (context.getCurrentLocationName() == null ? "" : " (" + context.getCurrentLocationName() + ")"));
						iv.setImageDrawable(context.getResources().getDrawable(R.drawable.pin_map));
						tv.setTextColor(context.getResources().getColor(R.color.white));
					} else {
				       tv.setText(station.getName());	
					   if (station instanceof Station) {
						   if (((Station) station).isStarred()) {
								iv.setImageDrawable(context.getResources().getDrawable(R.drawable.starred));
								tv.setTextColor(context.getResources().getColor(R.color.important));
						   } else {
								iv.setImageDrawable(context.getResources().getDrawable(R.drawable.unstarred));
								tv.setTextColor(context.getResources().getColor(R.color.white));
						   }						   						
					   } else if (station instanceof MarkedLocation) {						  
							iv.setImageDrawable(context.getResources().getDrawable(R.drawable.pin_map));
							tv.setTextColor(context.getResources().getColor(R.color.important));
					   }
					}

				}
				
				// Only around rows with a current line get the line rendering and the holder's
				// page text.
				if (isAround(position) && line != null) {
					LineListAdapter.renderView(view, line, context);
					additionalInformation.setText(lineHolder.getPage());
					
				}
			
			}
		} catch (Resources.NotFoundException e) {
			Logger.logSevere(e);
		}
		
		return view;
	}
	
	public void increaseIndexPosition() {
		indexPosition++;
	}
	
	public int getIndexPosition() {
		return indexPosition;
	}
	
	public HashMap<String, Integer> getIndexKeys() {
		return indexKeys;
	}

	public long getItemId(int position) {
		return position;
	}

	public synchronized Object[] getSections() {
		// Section 0 is the star label; getPositionForSectionInner maps it to position 0.
		if (indexKeySections == null) indexKeySections = new String[]{"*", "A", "B", "C", "Č", "D", "E", "F", "G", "H", "CH", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "Ř", "S", "Š", "T", "Ť", "U", "V", "W", "X", "Y", "Z" };
		return indexKeySections;
	}

	public synchronized int getPositionForSection(int section) {
		return getPositionForSectionInner(section);
	}

	private synchronized int getPositionForSectionInner(int section) {
		// Out-of-range sections and section 0 return the top. If no later section has a key
		// either, the recursion reaches the array length and returns 0.
		if (section >= indexKeySections.length || section < 1) {
			return 0;
		}
		// A missing key moves the search on to the next section. The result adds the around and
		// starred sizes because the stored values index into the all list. For example, a value
		// of 12 with 3 around and 2 starred gives 17.
		if (indexKeys.get(indexKeySections[section]) == null) {
		  return getPositionForSectionInner(section + 1);
		} else {
		  return indexKeys.get(indexKeySections[section]) + getStationsAround().size() + getStationsStarredSorted().size();
		}
	}   

	/**
	 * Always reports section 0, whatever the position.
	 */
	public int getSectionForPosition(int section) {
		return 0;
	}	
	
	public void setGestureListener(ListViewGestureListener gestureListener) {
		this.gestureListener = gestureListener;
	}

	public void onClick(View view) {
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		selectStationByPosition(position);
	}
	
	/**
	 * For an around station that has a LineHolder, a left swipe moves it left and any other
	 * gesture moves it right, followed by a refresh. It then sets the station as a user selection
	 * for the current mode. Any exception is logged, not rethrown.
	 */
	public void selectStationByPosition(int position) {
		try {
			AbstractNamedLocation station = getStationByPosition(position);
			if (stationsAround.contains(station)) {
		         if (lineMap.get(station) != null) {
		        	 ListViewGestureListener.Gesture gesture = gestureListener.consumeGesture();		        	 
		        	 if (gesture == ListViewGestureListener.Gesture.SWIPE_LEFT) {		        		 	        	 
		                  lineMap.get(station).moveLeft();
		                  notifyDataSetChanged();
		        	 } else {
		        		  lineMap.get(station).moveRight();
			              notifyDataSetChanged();			        		 
		        	 }		              	 
		         }
			}					
			if (Transport.STATION_CURRENT_LOCATION.equals(station)) {
			   context.getCurrentLocationName();
			} else {
			   station.getName();
			}
			this.setSelection(station, true);
		} catch (Exception ex) {
			Logger.logSevere(ex);
		}
	}
	
	/**
	 * Flips the flag and then adds or removes the location in the starred lists and in the
	 * database. On unstar it also clears the flag on the store's instance looked up by name.
	 */
	private synchronized void starStation(Station station) {
		station.invertStarred();
		if (station.isStarred()) {
			  addStationStarred(station);
			  context.getDbAdapter().insertStarred(station);				  
		} else {
			  removeStationStarred(station);
			  context.getDbAdapter().deleteStarred(station);
			  stationStore.getStationsAllMap().get(station.getName()).setStarred(false);
		}
		refresh();
	}

	/**
	 * Current location opens the star dialog, a Station toggles its star and becomes the user
	 * selection, and a MarkedLocation is deleted. It always returns true, so the long click is
	 * consumed.
	 */
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			AbstractNamedLocation station = getStationByPosition(position);
			if (Transport.STATION_CURRENT_LOCATION.equals(station)) {
				context.starLocationDialog();
			} else if (station instanceof Station) {
				starStation((Station) station);			
				setSelection(station, true);
			} else if (station instanceof MarkedLocation) {
				context.deleteLocation((MarkedLocation)station);
			}
		} catch (Exception ex) {
			Logger.logSevere(ex);
		}
		return true;
	}

	/**
	 * Posts notifyDataSetChanged as a GuiTask through ThreadService instead of calling it on the
	 * current thread.
	 */
	public void refresh() {
		GuiTask task = new GuiTask(new Runnable() { public void run() {	notifyDataSetChanged(); }});
		ThreadService.getInstance().scheduleForExecution(task);
	}
	
	/**
	 * Swaps the two selections and their labels, then notifies FROM before TO. The
	 * selected-by-user flags are not swapped.
	 */
	public void reverse() {
		AbstractNamedLocation temp = toSelection;
		toSelection = fromSelection;
		fromSelection = temp;
		
		fromSelectionView.setText(fromSelection.getName());
		toSelectionView.setText(toSelection.getName());
		
		notifySelectionListeners(fromSelection, Mode.FROM);
		notifySelectionListeners(toSelection, Mode.TO);
	}

	public AbstractNamedLocation getFromSelection() {
		return fromSelection;
	}
	
	public boolean isFromCurrent() {
		return  fromSelection != null && fromSelection.equals(Transport.STATION_CURRENT_LOCATION);
	}
	
	public boolean isToCurrent() {
		return  toSelection != null && toSelection.equals(Transport.STATION_CURRENT_LOCATION);
	}
	
	public boolean isFromSelectedNonCurrent() {
		return  fromSelection != null && !fromSelection.equals(Transport.STATION_CURRENT_LOCATION) && !fromSelection.equals(Transport.STATION_NOT_SET);
	}
	
	public boolean isToSelectedNonCurrent() {
		return  toSelection != null && !toSelection.equals(Transport.STATION_CURRENT_LOCATION) && !toSelection.equals(Transport.STATION_NOT_SET);
	}

	public AbstractNamedLocation getToSelection() {
		return toSelection;
	}
	
	public AbstractNamedLocation getSelection() {
		return currentMode == Mode.FROM ? fromSelection : toSelection;
	}

	public void setFromSelectionView(TextView textView) {
		fromSelectionView = textView;
	}
	
	public void setToSelectionView(TextView textView) {
		toSelectionView = textView;
	}
	
	public Collection<Station> getFromSelectionStations() {		
		return getSelectionStations(fromSelection);
	}
	
	public Collection<Station> getToSelectionStations() {		
		return getSelectionStations(toSelection);
	}
	
	/**
	 * Returns a new HashSet. For the current location it holds the around stations without the
	 * marker entry. A Station gives a one-element set. Marked and temporary locations return the
	 * store's nearby stations, limited by AROUND_COUNT and AROUND_KM_LIMIT. Any other type gives
	 * an empty set.
	 */
	public Collection<Station> getSelectionStations(AbstractNamedLocation selection) {
		Collection<Station> stations = new HashSet<Station>();
		if (Transport.STATION_CURRENT_LOCATION.equals(selection)) {
			for (Station station : stationsAround) {
				if (!Transport.STATION_CURRENT_LOCATION.equals(station))
				  stations.add(station);
			}
		} else {
			if (selection instanceof Station) {
				stations.add((Station) selection);
			} else if (selection instanceof MarkedLocation) {
				stations = context.getStationStore().getStationsAround(Transport.AROUND_COUNT, Transport.AROUND_KM_LIMIT, selection.getLat(), selection.getLon());			
			} else if (selection instanceof TemporaryLocation) {
				stations = context.getStationStore().getStationsAround(Transport.AROUND_COUNT, Transport.AROUND_KM_LIMIT, selection.getLat(), selection.getLon());	
			}
		}
		return stations;
	}

	public boolean isFromSelectedByUser() {
		return fromSelectedByUser;
	}

	public boolean isToSelectedByUser() {
		return toSelectedByUser;
	}
	
	public void scheduleSetSelection(AbstractNamedLocation selection, Mode mode) {
		updater.addCommand(new SetSelectionCommand(this, selection, mode));
	}
	
	/**
	 * A user selection is sticky. For example, after the user picks a FROM station, an automatic
	 * call with selectedByUser false returns early, while another user call replaces it. Listeners
	 * are notified only when the selection is applied.
	 */
	public void setSelection(AbstractNamedLocation selection, Mode mode, boolean selectedByUser) {
		if (mode == Mode.FROM) {
			if (fromSelectedByUser && !selectedByUser) {
				return;
			}
			fromSelection = selection;
			fromSelectionView.setText(selection.getName());
			fromSelectedByUser = selectedByUser;
		} else {
			if (toSelectedByUser && !selectedByUser) {
				return;
			}
			toSelection = selection;
			toSelectionView.setText(selection.getName());
			toSelectedByUser = selectedByUser;
		}
		notifySelectionListeners(selection, mode);
	}
	
	public void setSelection(AbstractNamedLocation selection, boolean selectedByUser) {
		setSelection(selection, currentMode, selectedByUser);
	}

    /**
     * Does not notify, so rows and the count reflect the new mode only after the next refresh.
     */
    public void setCurrentMode(Mode currentMode) {
	  this.currentMode = currentMode;
	}

	public void updateAddress(Address address) {
	}

	/**
	 * Each location update schedules a new LoadAroundUpdateThread with this adapter and the
	 * activity.
	 */
	public void updateLocation(LocationInfo locationInfo) {
		  LoadAroundUpdateThread t = new LoadAroundUpdateThread(this, context, locationInfo);
		  ThreadService.getInstance().scheduleForExecution(t);
	}
	
	public void addSelectionListener(SelectionListener listener) {
		this.selectionListeners.add(listener);
	}
	
	public void removeSelectionListener(SelectionListener listener) {
		this.selectionListeners.remove(listener);
	}
	
	/**
	 * Listeners run on the caller's thread in the order they were added.
	 */
	private void notifySelectionListeners(AbstractNamedLocation selectedLocation, Mode mode) {
		for (SelectionListener selectionListener : selectionListeners) {
			selectionListener.onSelection(selectedLocation, mode);
		}
	}
	
	public static interface SelectionListener {
		public void onSelection(AbstractNamedLocation location, Mode mode);
	}

}
