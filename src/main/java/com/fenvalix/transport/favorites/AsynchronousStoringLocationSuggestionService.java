/*
 * Wraps another suggestion service so that storing a search record happens on a background thread,
 * while queries and lifecycle calls go straight to the wrapped service. Each
 * addSearchHistoryRecord call is packed into a command and put on an unbounded FIFO queue that one
 * worker thread drains in order. start launches the worker before starting the wrapped service,
 * and stop stops the wrapped service before interrupting the worker; commands queued while no
 * worker runs wait for the next start, because the same queue is kept.
 */
package com.fenvalix.transport.favorites;

import com.fenvalix.transport.domain.AbstractLocation;
import com.fenvalix.transport.location.LocationInfo;
import com.fenvalix.transport.service.thread.ThreadService;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class AsynchronousStoringLocationSuggestionService implements ILocationSuggestionService {

    private final UpdateThread updateThread = new UpdateThread();
    private final ILocationSuggestionService service;

    private Thread runningThread = null;

    public AsynchronousStoringLocationSuggestionService(ILocationSuggestionService service) {
        this.service = service;
    }

    public synchronized void start() {
        startThread();
        service.start();
    }

    public synchronized void stop() {
        service.stop();
        stopThread();
    }

    private class UpdateThread implements Runnable {

        private BlockingQueue<AddRecordCommand> commands = new LinkedBlockingQueue<AddRecordCommand>();

        /**
         * The queue is unbounded, so put does not wait for space, but if the calling thread is
         * already interrupted the command is dropped and the interrupt flag is set again.
         */
        void addCommand(AddRecordCommand command) {
            try {
                commands.put(command);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        /**
         * Exits when interrupted either between commands, via Thread.interrupted(), or while
         * blocked in take(), which throws; a command already taken still runs to completion.
         */
        public void run() {
            try {
                while (!Thread.interrupted()) {
                    AddRecordCommand command = commands.take();
                    command.execute();
                    // Called after each command, so whatever it does happens between records,
                    // never during one.
                    ThreadService.getInstance().suspendIfRequired();
                }
            } catch (InterruptedException e) {
            }
        }
    }

    synchronized void startThread() {
        runningThread = new Thread(updateThread,
                "History record async update thread");
        runningThread.start();
    }

    synchronized void stopThread() {
        runningThread.interrupt();
        runningThread = null;
    }

    @Override
    public void pause() {
        service.pause();
    }

    @Override
    public void resume() {
        service.resume();
    }

    @Override
    public void addSearchHistoryRecord(LocationInfo currentLocation, Date currentTime, Date travelTime,
                                       AbstractLocation from, AbstractLocation to) {
        // Returns at once; the record reaches the wrapped service later, on the worker thread,
        // after all earlier queued records.
        updateThread.addCommand(new AddRecordCommand(currentLocation, currentTime, travelTime, from, to));
    }

    private void asyncAddSearchHistoryRecord(LocationInfo currentLocation, Date currentTime, Date travelTime,
                                             AbstractLocation from, AbstractLocation to) {
        service.addSearchHistoryRecord(currentLocation, currentTime, travelTime, from, to);
    }

    @Override
    public LinkedHashMap<AbstractLocation, Double> getMostLikelyFromStations(LocationInfo currentLocation, Date currentTime, Date travelTime) {
        return service.getMostLikelyFromStations(currentLocation, currentTime, travelTime);
    }

    @Override
    public LinkedHashMap<AbstractLocation, Double> getMostLikelyToStations(LocationInfo currentLocation, Date currentTime, Date travelTime, AbstractLocation fromLocation) {
        return service.getMostLikelyToStations(currentLocation, currentTime, travelTime, fromLocation);
    }

    private class AddRecordCommand {

        private final LocationInfo currentLocation;
        private final Date currentTime;
        private final Date travelTime;
        private final AbstractLocation from;
        private final AbstractLocation to;

        public AddRecordCommand(LocationInfo currentLocation, Date currentTime, Date travelTime, AbstractLocation from, AbstractLocation to) {
            this.currentLocation = currentLocation;
            this.currentTime = currentTime;
            this.travelTime = travelTime;
            this.from = from;
            this.to = to;
        }

        public void execute() {
            asyncAddSearchHistoryRecord(currentLocation, currentTime, travelTime, from, to);
        }
    }
}
