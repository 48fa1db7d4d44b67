/*
 * Shows a list dialog that lets the user label a location with a preset name or a typed custom
 * name, or, when enabled, pick it as a temporary origin or destination. A choice is routed by
 * comparing the clicked label's text, not its index, so the optional current name and the
 * temporary entries can shift positions without breaking the dispatch. Naming goes through the
 * marking service's starLocation, which also receives the GenericDialog. The callback is told only
 * when a non-null MarkedLocation comes back.
 */
package com.fenvalix.transport.gui.component;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.fenvalix.transport.R;
import com.fenvalix.transport.domain.MarkedLocation;
import com.fenvalix.transport.location.LocationInfo;
import com.fenvalix.transport.service.ILocationMarkingService;

import java.util.ArrayList;
import java.util.List;

public class LocationMarkingDialog {

	public interface OnMarkCallback {
		void onMark(MarkedLocation markedLocation);

		void onSelectTemporaryOrigin(LocationInfo locationBeingMarked);

		void onSelectTemporaryDestination(LocationInfo locationBeingMarked);
	}

	public static void showLocationMarkingDialog(final Context context,
			final ILocationMarkingService markingService, final LocationInfo locationBeingMarked,
			String currentLocationName, boolean showTemporaryLocations, final GenericDialog genericDialog,
			final OnMarkCallback callback) {

		if (locationBeingMarked == null) {
			throw new IllegalArgumentException();
		}
		// The temporary origin and destination choices are delivered only through the callback, so
		// without one those entries would do nothing.
		if (showTemporaryLocations && callback == null) {
			throw new IllegalArgumentException(
					"Callback is required in case we are showing temporary locations");
		}

		// setup the alert builder
		List<String> itemList = new ArrayList<String>();
		// When given, the current name is listed first, and picking it stores it like any preset.
		if (currentLocationName != null) {
			itemList.add(currentLocationName);
		}
		
		final String destinationText = context.getResources().getString(R.string.location_choose_as_destination);
		final String originText = context.getResources().getString(R.string.location_choose_as_from);
		if (showTemporaryLocations) {
			itemList.add(originText);
			itemList.add(destinationText);
		}
		final String customText = context.getResources().getString(R.string.location_name_custom);
		itemList.add(customText);
		itemList.add(context.getResources().getString(R.string.location_name_home));
		itemList.add(context.getResources().getString(R.string.location_name_work));
		itemList.add(context.getResources().getString(R.string.location_name_love));
		itemList.add(context.getResources().getString(R.string.location_name_parents));
		itemList.add(context.getResources().getString(R.string.location_name_school));

		final String [] items = itemList.toArray(new String [0]);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getResources().getString(R.string.dialog_header_location_name));
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// Because dispatch matches text, a current name equal to one of the action labels
				// is treated as that action. For example, a current name equal to the destination
				// label selects a temporary destination instead of being stored.
				if (items[item].equals(destinationText)) {
					if (callback != null) callback.onSelectTemporaryDestination(locationBeingMarked);
					
				} else if (items[item].equals(originText)) {
					if (callback != null) callback.onSelectTemporaryOrigin(locationBeingMarked);
					
				} else if (items[item].equals(customText)) {
					AlertDialog.Builder alert = new AlertDialog.Builder(context);
					alert.setTitle(R.string.dialog_header_location_edit);

					// Set an EditText view to get user input
					final EditText input = new EditText(context);
					alert.setView(input);

					alert.setPositiveButton(R.string.button_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									// The typed text is passed unchanged, so an empty entry still
									// reaches starLocation.
									final MarkedLocation markedLocation = 
										markingService.starLocation(input.getText().toString(),
												locationBeingMarked, genericDialog);
									if (callback != null && markedLocation != null) {
										callback.onMark(markedLocation);
									}
								}
							});

					alert.setNegativeButton(R.string.button_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							});

					// show the dialog
					alert.show();

				} else {
					// This branch covers the current name and every preset, and the displayed
					// label itself becomes the stored name.
					final MarkedLocation markedLocation = markingService.starLocation(items[item], locationBeingMarked,
							genericDialog);
					if (callback != null && markedLocation != null) {
						callback.onMark(markedLocation);
					}
				}
			}
		});

		// Back only closes the dialog and makes no callback.
		builder.setPositiveButton(R.string.button_back, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int i) {

			}

		});

		AlertDialog alert = builder.create();
		alert.show();
	}
}
