/*
 * Shows route-search results as a flat list in which each Connection row is followed by rows for
 * its Lines, plus a trailing "next routes" row. A search is started from the station selections
 * held by the station adapter. One background loader per from/to station pair is scheduled, and
 * each carries the current search generation. Results return through addConnection and are queued
 * as commands to a GuiCommandUpdater running on its own thread. Progress is reported from the
 * searches/searchesDone counters. Rows are read from the items snapshot built by
 * calculateItemTable, while getCount reads connections directly. Clicking a row opens a dialog to
 * show the route on a map, search again from it, or share one or all routes.
 */
package com.fenvalix.transport.gui.list;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.ClipboardManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenvalix.common.logging.Logger;
import com.fenvalix.transport.R;
import com.fenvalix.transport.Transport;
import com.fenvalix.transport.domain.Connection;
import com.fenvalix.transport.domain.ILine;
import com.fenvalix.transport.domain.Line;
import com.fenvalix.transport.domain.Station;
import com.fenvalix.transport.gui.component.GenericDialog;
import com.fenvalix.transport.gui.list.update.LoadConnectionsHttpCallUpdateThread;
import com.fenvalix.transport.gui.task.GuiCommandUpdater;
import com.fenvalix.transport.gui.task.command.AddConnectionCommand;
import com.fenvalix.transport.gui.task.command.IMessageDialogShowing;
import com.fenvalix.transport.gui.task.command.ShowMessageDialogCommand;
import com.fenvalix.transport.gui.task.command.ShowProgressCommand;
import com.fenvalix.transport.service.http.call.ConnectionHttpCallProvider;
import com.fenvalix.transport.service.thread.ThreadService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

public class ConnectionUpdateListAdapter extends ArrayAdapter<Station> implements AdapterView.OnItemClickListener, IMessageDialogShowing {



	/**
	 * Connections in display order. addConnectionFromGui skips any connection that is already
	 * present according to equals.
	 */
	private List<Connection> connections = new ArrayList<Connection>();

	private Connection lastClickedConnection = null;
	/**
	 * Controls the "next routes" row: a click starts a follow-up search only while this is set,
	 * and clears it, so further clicks do nothing until setUpdated is called again.
	 */
	private boolean updated = false;

	public void setUpdated() {
		updated = true;
	}

	public Connection getLastClickedConnection() {
		return lastClickedConnection;
	}

	/**
	 * Search generation. clearList increments it, each loader keeps the value current when it was
	 * scheduled, and addConnection drops results whose value no longer matches.
	 */
	private int findId = 0;

	/**
	 * Number of loaders the progress is measured against; it is set by initSearches and raised by
	 * incSearches.
	 */
	private int searches = 0;
	
	private int searchesDone = 0;	

        
	AlertDialog contextDialog = null;

    private StationUptadeListAdapter stationAdapter;

    private Transport context;

    private GuiCommandUpdater updater;
	
	/**
	 * baseContext must be a Transport, otherwise the cast throws ClassCastException. The command
	 * updater thread is started here, once per adapter.
	 */
	public ConnectionUpdateListAdapter(Context baseContext, int listItemId, StationUptadeListAdapter stationAdapter) {
		
		super(baseContext, listItemId);
		this.stationAdapter = stationAdapter;
		context = (Transport)baseContext;
		genericDialog = new GenericDialog(baseContext);
		
		updater = new GuiCommandUpdater(this);
		Thread updaterThread = new Thread(updater);
		updaterThread.start();
	}

    /**
     * Set only by the no-argument findConnection, and passed with each result to
     * AddConnectionCommand.
     */
    private Date lastTime;

    /**
     * Chooses how many results each pair loader asks for from the number of pairs: 1 pair gives 5,
     * 2 or 3 pairs give 2, 4 or more give 1. For example, 2 from × 3 to stations gives 6 pairs and
     * a limit of 1. With 0 pairs the limit is 2, but the empty-selection checks then stop the
     * search.
     */
    public void findConnection(final Collection<Station> fromStations, final Collection<Station> toStations, Date lastTime) {
    	int connections = toStations.size() * fromStations.size();
    	Logger.logDebug("CONNECTIONS "+connections);
    	int nextConnectionLimit;
    	if (connections == 1) {
    		nextConnectionLimit = 5;
    	}
    	else if (connections < 4) {
    		nextConnectionLimit = 2;
    	} 
    	else {
    		nextConnectionLimit = 1;
    	}
    	Logger.logDebug("NEXT "+connections);
        findConnection(fromStations, toStations, lastTime, nextConnectionLimit);
    }

    /**
     * Searches from the time the context reports now, and remembers it in lastTime.
     */
    public void findConnection() {
        lastTime = context.getTime();
        findConnection(lastTime);
    }



    /**
     * The station selections are read on the ThreadService worker when the task runs, not when
     * this method is called.
     */
    public void findConnection(final Date lastTime) {
        ThreadService.getInstance().scheduleForExecution(new Runnable() {

            @Override
            public void run() {
                Collection<Station> fromStations = stationAdapter.getFromSelectionStations();
                Collection<Station> toStations = stationAdapter.getToSelectionStations();
                findConnection(fromStations, toStations, lastTime);
            }
        });
    }

    /**
     * Bumping findId makes results from loaders still in flight be ignored. With items null,
     * getCount leaves out the "next routes" row until calculateItemTable runs again.
     */
    public void clearList() {
        connections.clear();
        items = null;
        findId++;
        searches = 0;
        searchesDone = 0;
    }

    @Override
    public void showMessageDialog(String message) {
        genericDialog.showGenericDialog(message);
    }
	
	private GenericDialog genericDialog;


	/**
	 * The checks run in a fixed order: "to" not set, "from" not set, current location with no from
	 * stations, no from stations, then no to stations. The first failing check queues a message
	 * dialog and nothing is loaded. Otherwise, one loader per to × from pair is scheduled. Any
	 * exception is logged and not rethrown.
	 */
	public void findConnection(final Collection<Station> fromStations, final Collection<Station> toStations, Date lastTime, int nextConnectionLimit) {
			
		try {
			lastClickedConnection = null;

            if (toStations.contains(Transport.STATION_NOT_SET)) {
                updater.addCommand(new ShowMessageDialogCommand(this,
                        context.getResources().getString(R.string.error_route_not_set_to)));
            } else if (fromStations.contains(Transport.STATION_NOT_SET)) {
                updater.addCommand(new ShowMessageDialogCommand(this,context.getResources().getString(R.string.error_route_not_set_from)));
            } else  if (stationAdapter.getFromSelection().equals(Transport.STATION_CURRENT_LOCATION) && fromStations.size() == 0) {
                updater.addCommand(new ShowMessageDialogCommand(this,context.getResources().getString(R.string.error_route_location)));
			} else if (fromStations.size() == 0){
                updater.addCommand(new ShowMessageDialogCommand(this,context.getResources().getString(R.string.error_route_no_from)));
			} else if(toStations.size() == 0) {
                updater.addCommand(new ShowMessageDialogCommand(this,context.getResources().getString(R.string.error_route_no_to)));
			} else {

                // Resetting the counters before any loader is scheduled keeps an early
                // incSearchesDone from being counted against the previous total.
                initSearches(fromStations.size()*toStations.size());

				for (Station toStation : toStations) {
					for (final Station fromStation : fromStations) {

                        Logger.logDebug("ROUTE "+fromStation+" -> "+toStation + " " + lastTime);

						// getting connections
						ConnectionHttpCallProvider service = new ConnectionHttpCallProvider(fromStation, toStation, lastTime, context.getCurrentCity().getAlias());

						// findId is passed now, so a clearList that runs before the loader
						// finishes makes its results stale.
						final LoadConnectionsHttpCallUpdateThread loadConnection = new LoadConnectionsHttpCallUpdateThread(this, service, nextConnectionLimit, findId, Transport.isUseProxy());
						
						ThreadService.getInstance().scheduleForExecution(loadConnection);
					}
				}
			}
		} catch (Exception e) {
			Logger.logSevere(e);
		}
		
		
	}

	/**
	 * Unlike the inc methods this is not synchronized, and it queues a progress of 0.
	 */
	public void initSearches(int searches) {
		this.searches = searches;
		this.searchesDone = 0;
        updater.addCommand(new ShowProgressCommand(context, 0));
	}

	/**
	 * Raising the total lowers the fraction that later incSearchesDone calls report.
	 */
	public synchronized void incSearches() {
		Logger.logDebug("SEARCHES "+searches);
		searches++;
	}
	
	/**
	 * Progress is done/total, for example 3 of 6 gives 0.5. Because of the float cast, a total of
	 * 0 yields Infinity instead of throwing.
	 */
	public synchronized void incSearchesDone() {
		Logger.logDebug("SEARCHES DONE "+searchesDone);

		searchesDone++;
        updater.addCommand(new ShowProgressCommand(context, (float)searchesDone/searches));
	}


	/**
	 * Flat snapshot of rows: each connection followed by its lines. getView, getItemViewType and
	 * onItemClick index into it, and position items.length is the "next routes" row.
	 */
	private ILine[] items;


	public List<Connection> getConnections() {
		return connections;
	}

	/**
	 * Called with the generation the loader was given. Accepted results are added through the
	 * command updater, not directly.
	 */
	public void addConnection(Connection connection, int findId) {
		if (findId == this.findId) {
            // only results of the current search are shown
            updater.addCommand(new AddConnectionCommand(this, connection, lastTime));
		}
	}

    public void addConnectionFromGui(Connection connection) {
        if (!connections.contains(connection)) {
            connections.add(connection);
        }
    }

	/**
	 * Counts one row per connection plus one per line, plus the "next" row when items is
	 * non-empty. For example, connections with 2 and 3 lines give 7 rows, plus 1 makes 8. getView
	 * reads items, so rows match only if items was rebuilt after connections last changed.
	 */
	@Override
	public int getCount() {
		int count = 0;
		for (Connection connection : connections) {
			count++;
			count+=connection.getLines().size();
		}
		if (items != null && items.length > 0) {
			return count+1; // add next button
		}
		else {
			return count;
		}
	}

    /**
     * Rebuilds items in the order connection first, then its lines. getCount and getView depend on
     * this layout.
     */
    public void calculateItemTable() {
        List<ILine> objs = new ArrayList<ILine>();
        for(Connection connection : connections) {
            objs.add(connection);
            List<Line> lines = connection.getLines();
            for (Line line : lines) {
                objs.add(line);
            }
        }
        items = objs.toArray(new ILine[0]);
    }

	
	/**
	 * Returns type 0 for a connection row, 1 for a line row (and whenever items is null), and 2
	 * for the "next routes" row at position items.length. This matches the three types declared
	 * below.
	 */
	public int getItemViewType(int pos) {
		int type = 1;
		if (items != null) {
			if (items == null || items.length != pos) {
				ILine lineToRender = items[pos];
				if (lineToRender instanceof Connection) {
					type = 0;
				}
			} else {
				type = 2;
			}
		}
		return type;
	}
	
	public int getViewTypeCount() {
		return 3;
	}
	

	/**
	 * Each inflated view's id is set to its layout resource id, so a recycled view is reused only
	 * when it came from the same layout. Any Throwable is logged, and the view is returned as it
	 * stands at that point.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View v = convertView;
        try {
            if (items != null) {
				if (items == null || items.length != position) {
	
					ILine lineToRender = items[position];

					if (lineToRender instanceof Connection) {

						if (v==null || v.getId() != R.layout.connection_row) {
					        v = View.inflate(getContext(), R.layout.connection_row, null);
					        v.setId(R.layout.connection_row);
						}

						TextView headerTextView = (TextView)v.findViewById(R.id.connection_header);
						headerTextView.setText(lineToRender.getFrom()+" \u2192 "+lineToRender.getTo());
						
						TextView arrivalView = (TextView)v.findViewById(R.id.connection_arrival);

						String minutesArrival = lineToRender.getArrivalTimeString();
						String minutesDeparture = lineToRender.getDepartureTimeString();

						// A countdown suffix is added only when the minutes to departure are above
						// -3 and below 100, for example departure plus "(5m)" for 5 minutes.
						if (lineToRender.getMinutesToDeparture() > -3 && lineToRender.getMinutesToDeparture() < 100) {
							minutesDeparture += "("+lineToRender.getMinutesToDeparture()+"m)";
						}

						arrivalView.setText(minutesDeparture+"\u2192"+minutesArrival);
						
					}
					else {						
						if (v == null || v.getId() != R.layout.line_row) {
					        v = View.inflate(getContext(), R.layout.line_row, null);
					        v.setId(R.layout.line_row);
						}
						LineListAdapter.renderView(v, lineToRender, context);

					}
					
				} else {

					if (v==null || v.getId() != R.layout.simple_row) {
						v = View.inflate(getContext(), R.layout.simple_row, null);
						v.setId(R.layout.simple_row);
					}
					TextView caption = (TextView)v.findViewById(R.id.caption);
					caption.setText(R.string.button_next_routes);
				}
			}
        }
        catch(Throwable e) {
            Logger.logSevere(e);
        }

        return v;
	}

	
	/**
	 * A clicked line is resolved to its connection by walking back to the nearest Connection row.
	 * For example, with items [C1, L1, L2, C2, L3], position 2 is L2 and resolves to C1. The "next
	 * routes" position is first moved to the last item, so it resolves to the last connection.
	 */
	public void onItemClick(AdapterView<?> av, View v, int position, long id) {
		
		if (items != null) {

			int index = position;

			boolean more = false;

			if (index == items.length) {
				more = true;
				index = index - 1;
			}
			Line currentLine = null;
			if (items[index] instanceof Line) {
				currentLine = (Line)items[index];
			}

			while (!(items[index] instanceof Connection)) {
				index--;
			}

			Connection connection = (Connection)items[index];

			lastClickedConnection = connection;

			// The "next routes" row searches again from the last connection's departure date
			// instead of opening the dialog.
			if (more) {
				if (updated) {
	    			findConnection(connection.getDepartureDate());
	    			updated = false;
				}
				return;
			}
	
			if (connection != null) {
			
		
				// The option order fixes the item indices checked in the click listener below: 0
				// map, 1 next route, 2 share this route, 3 share all routes.
				String[] items = { 
						context.getResources().getString(R.string.button_show_on_map), 
						context.getResources().getString(R.string.button_next_route)+" "+connection.getFrom()+" \u2192 "+connection.getTo(),
						context.getResources().getString(R.string.button_send_route),
						context.getResources().getString(R.string.button_send_routes)};
				
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				
				builder.setItems(items, new DialogInterface.OnClickListener() {
				
					public void onClick(DialogInterface dialog, int item) {

				        // Re-searches only this connection's station pair from its departure date,
				        // with a limit of 3 results.
				        if (item == 1) {
				        	Collection<Station> fromStations = new HashSet<Station>();
				        	fromStations.add(context.getStationStore().getStationByNameWithWait(connection.getFrom()));
				        	
				        	Collection<Station> toStations = new HashSet<Station>();
				        	toStations.add(context.getStationStore().getStationByNameWithWait(connection.getTo()));
				        	
		    				findConnection(fromStations, toStations, connection.getDepartureDate(), 3);
						} else if (item == 0) {
				        	context.showOnMap(connection);
						}
				        else if (item == 2) {
				        	// currentConnectionText is set before the dialog is shown, because the
				        	// share dialog's listener reads that field when an option is clicked.
				        	currentConnectionText = getConnectionText(connection);
							showShareDialog();							
					    }
				        else if (item == 3) {
				        	currentConnectionText = getConnectionText(connections.toArray(new Connection[0]));
							showShareDialog();
					    }
				    }
				});
				builder.setPositiveButton(R.string.button_back, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int id) {
	
				    }

				});
				
				
				contextDialog = builder.create();
	    		contextDialog.setTitle(context.getResources().getString(R.string.dialog_header_connection)+(currentLine == null ? "" : " ("+currentLine.getLine()+")")+"\n"+connection.getFrom()+" \u2192 "+connection.getTo()+" ");
	    		contextDialog.show();
			}
		}
	}

	
	
	/**
	 * The dialog is built on first use and reused afterwards. Its listener reads
	 * currentConnectionText when clicked, so a reused dialog shares the latest text.
	 */
	private void showShareDialog() {
		
		if (shareDialog == null) {
			String[] items = { 
				context.getResources().getString(R.string.dialog_share_email), 
				context.getResources().getString(R.string.dialog_share_sms),
				context.getResources().getString(R.string.dialog_share_clipboard)};
			
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			
			builder.setItems(items, new DialogInterface.OnClickListener() {
			
				public void onClick(DialogInterface dialog, int item) {
		
				    if (item == 0) {
				    	final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);  
				    	emailIntent.setType("text/plain");  
				    	emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,  
				    	context.getResources().getString(R.string.app_name));  
				    	emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, currentConnectionText);  
				    	context.startActivity(Intent.createChooser(emailIntent, context.getResources().getString(R.string.dialog_share_email)));  
					} else if (item == 1) {
	    				// SMS is sent through ACTION_VIEW with the mms-sms type and the text in
	    				// the "sms_body" extra.
	    				final Intent smsIntent = new Intent(Intent.ACTION_VIEW);
	   					smsIntent.setType("vnd.android-dir/mms-sms");
					    smsIntent.putExtra("sms_body", currentConnectionText);  
					    context.startActivity(Intent.createChooser(smsIntent, context.getResources().getString(R.string.dialog_share_sms)));
					}
				    else if (item == 2) {
				    	ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
				    	clipboard.setText(currentConnectionText);
				    }
				}
			});
			builder.setPositiveButton(R.string.button_back, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int id) {
			    }
			});
			
			
			shareDialog = builder.create();
			shareDialog.setTitle(context.getResources().getString(R.string.button_send_routes));
		}
		shareDialog.show();
	}

	private AlertDialog shareDialog;

	private String currentConnectionText = "";
	
	/**
	 * For lines A→B on 7 and B→C on 9 this builds "A(d1)-7->(a1)B(d2)-9->(a2)C, \n". The departure
	 * time of each next line follows the previous stop. A connection with no lines adds only ",
	 * \n". The app signature is appended once, after all connections.
	 */
	private String getConnectionText(final Connection... connections) {

        StringBuffer text = new StringBuffer();

		for (Connection connection : connections) {

        List<Line> lines = connection.getLines();

        for (int i=0; i<lines.size(); i++) {
        	Line line = lines.get(i);
        	if (i == 0) {
        		text.append(line.getFrom()).append("(").append(line.getDepartureTimeString()).append(")");
        	}

       		text.append("-").append(line.getLine()).append("->").append("(").append(line.getArrivalTimeString()).append(")").append(line.getTo());

        	if (i+1 < lines.size()) {
        		text.append("(").append(lines.get(i+1).getDepartureTimeString()).append(")");
        	}

        }

    	text.append(", \n");

        }

       	text.append(" ").append(context.getResources().getString(R.string.app_signature));

        Logger.logDebug(text.toString());

		return text.toString();
	}
	

}
