/*
 * Runs reverse and forward geocoding requests on worker threads and delivers the results back on
 * the thread that queued them. Each request becomes a task in a per-instance queue that runs one
 * task at a time. A task looks up through the instance's current GeocoderBase, then posts a
 * runnable to a Handler that calls the Listener and tells the queue to start the next task. A
 * lookup that throws IOException or returns null switches to the next class in the static
 * sGeocoders list, wrapping around, and tries again. The index into that list is static, so all
 * instances share the position reached.
 */
package com.cyridor.geo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.bugsense.trace.BugSenseHandler;
import com.cyridor.devicetracker.datatypes.Coords;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AsyncGeocoder {

    /**
     * Callbacks run on the thread whose Looper backed the task's Handler, which is the thread that
     * queued the request.
     */
    public interface Listener{
        public void onAddressFromLocation(android.location.Address address,Coords coords,Object userData);
        public void onAddressFromLocationName(List<android.location.Address> addresses,String locationName,Object userData);
    }

    /**
     * Receives the addresses found for a location; the list is empty when none was found.
     */
    public interface GeocoderResult{
        public void onResult(Coords coords,List<android.location.Address> addresses);
    }

    /**
     * Every reverse-geocoding result passes through this processor before it reaches a Listener,
     * including a null address. Replacing it affects all instances.
     */
    static AddressProcessor sLocationAddressProcessor = new AddressProcessor();

    public static void setLocationAddressProcessor(AddressProcessor processor){
        sLocationAddressProcessor = processor;
    }

    /**
     * Current geocoder index.
     */
    static int iCurGeocoder = 0;

    /**
     *
     * Array of available geocoders, in order.
     * If the first geocoder in this list is successful, the rest will be ignored.
     * If <b>ANY</b> of the geocoders is unsuccessful, it will advance to the next item in this list.
     */
    public static Class<?>[] sGeocoders = { GoogleGeocoder.class, GoogleProxyGeocoder.class, AndroidGeocoder.class, MapQuestGeocoder.class };

    /**
     * The shared index is not reset here; getGeocoder reduces it modulo the new length, so it
     * still points inside the array.
     */
    public static void initGeocoders(Class<?>[] geocoders){
        sGeocoders = geocoders;
    }

    static interface Task{
        public void start();
    }

    /**
     * The head of the list is the task currently running. A task is started only when it becomes
     * the head, so at most one lookup per queue is in flight.
     */
    static class TaskQueue{
        static final int MAX_TASKS = 10;
        final AsyncGeocoder geocoder;

        private List<Task> mTasks;
        TaskQueue(AsyncGeocoder context){
            geocoder = context;
            mTasks = new ArrayList<Task>();
        }
        public boolean add(Task task){
            boolean added = false;
            // contains() relies on the task's equals. The task classes shown don't override it, so
            // this only rejects the same task object.
            if(!mTasks.contains(task) && mTasks.size() <= MAX_TASKS){
                mTasks.add(task);
                // The queue was empty, so nothing else will start this task; the start is done
                // here. Otherwise it waits until taskFinished removes the tasks ahead of it.
                if(mTasks.size() == 1){
                    mTasks.get(0).start();
                }
                added = true;
            }
            return added;
        }
        /**
         * Called from a task's result runnable after its listener returns. Removing the finished
         * head and starting the new head chains the queued tasks one after another.
         */
        public void taskFinished(Task task){
            mTasks.remove(task);
            if(mTasks.size() > 0){
                mTasks.get(0).start();
            }
        }
    }


    Context mContext;
    private TaskQueue mTaskQueue = new TaskQueue(this);
    GeocoderBase mGeocoder;
    ConnectivityManager mConnectivityManager;

    /**
     * The first geocoder comes from the shared index, so a new instance starts with whichever
     * geocoder earlier failures left current.
     */
    public AsyncGeocoder(Context _context){
        mContext = _context;
        mConnectivityManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        mGeocoder = getGeocoder();
    }


    /**
     * Moves forward to the next available geocoder.
     *
     * The geocoder following the current one in the list of sGeocoders is chosen.
     * <br >
     * If the current geocoder is the last one in the list it will "loop-around"
     * to the first geocoder of the list.
     */
    final GeocoderBase nextGeocoder(Class<?> curGeocoder){
        // Finds the failed geocoder's class and moves the shared index to the slot after it. With
        // the default four entries, MapQuestGeocoder at index 3 gives (3 + 1) % 4 = 0, which is
        // GoogleGeocoder. If the class isn't in the list, the index stays unchanged and the same
        // slot is rebuilt.
        synchronized (sGeocoders) {
            for (int i = 0; i < sGeocoders.length; i++) // Move counter forward while we find the current geocoder
                // This will ensure that we are in sync
            {
                if (curGeocoder.equals(sGeocoders[i])) {
                    iCurGeocoder = (i + 1) % sGeocoders.length;
                }
            }
        }
        Class<?> nextGeocoder = sGeocoders[iCurGeocoder%sGeocoders.length];

        return getGeocoder();
    }

    /**
     * Builds a fresh instance for the current slot. A class outside these four yields null, so an
     * entry added to sGeocoders also needs a branch here.
     */
    GeocoderBase getGeocoder(){
        GeocoderBase geoc = null;
        Class<?> geocCls = sGeocoders[iCurGeocoder%sGeocoders.length];

        if(geocCls.equals(AndroidGeocoder.class)){
            geoc = new AndroidGeocoder(mContext);
        }
        else if(geocCls.equals(GoogleGeocoder.class)){
            geoc = new GoogleGeocoder();
        }
        else if(geocCls.equals(GoogleProxyGeocoder.class)){
            geoc = new GoogleProxyGeocoder();
        }
        else if(geocCls.equals(MapQuestGeocoder.class)){
            geoc = new MapQuestGeocoder();
        }
        return geoc;
    }

    public boolean asyncFromLocation(Coords coords,Listener listener,Object userData){
        FromLocation ftask = new FromLocation(this,coords,listener,userData,mTaskQueue);
        return mTaskQueue.add(ftask);
    }

    /**
     * Adapts the single-address callback to a list: the list is empty when no address came back.
     * Name lookups never reach this adapter, and userData isn't passed on to the result.
     */
    public boolean asyncFromLocation(Coords coords,final GeocoderResult result,Object userData){
        return asyncFromLocation(coords, new Listener() {
            @Override
            public void onAddressFromLocation(android.location.Address address, Coords resultCoords, Object data) {
                List<android.location.Address> addresses = new ArrayList<android.location.Address>();
                if (address != null) {
                    addresses.add(address);
                }
                result.onResult(resultCoords, addresses);
            }

            @Override
            public void onAddressFromLocationName(List<android.location.Address> addresses, String locationName, Object data) {
            }
        }, userData);
    }

    public boolean asyncFromLocationName(String locationName,Listener listener,Object userData){
        FromLocationName ftask = new FromLocationName(this,locationName,listener,userData,mTaskQueue);
        return mTaskQueue.add(ftask);
    }

    /**
     * Same as {@link #asyncFromLocationName(String, com.cyridor.geo.AsyncGeocoder.Listener, Object)} but will take in
     * account the bounds.
     */
    public boolean asyncFromLocationName(String locationName,Coords min,Coords max,Listener listener,Object userData){
        FromLocationName ftask = new FromLocationName(this,locationName,listener,userData,mTaskQueue,min,max);
        return mTaskQueue.add(ftask);
    }

    /**
     * Run an async geocoder from location request
     */
    static class FromLocation implements Task{
        final AsyncGeocoder geocoder;
        Handler mHandler;
        android.location.Address mAddress;
        Coords mCoords;
        Listener mListener;
        Thread mWorkerThread;
        Object mUserData;
        TaskQueue mTaskQueue;
        Task mTask;

        /**
         * Runs on the Handler's thread after the worker ends. It reports first and then frees the
         * queue, so the next task starts only after this listener has returned.
         */
        final Runnable mUpdateResults = new Runnable() {

            @Override
            public void run() {
                mListener.onAddressFromLocation(sLocationAddressProcessor.process(mAddress), mCoords, mUserData);
                mTaskQueue.taskFinished(mTask);
            }
        };

        public FromLocation(AsyncGeocoder context,Coords aCoords,Listener aListener,Object aUserData,TaskQueue taskQueue){
            geocoder = context;
            // new Handler() binds to the constructing thread's Looper. asyncFromLocation must
            // therefore be called on a thread that has one.
            mHandler = new Handler();
            mTask = this;
            mCoords = aCoords;
            mListener = aListener;
            mUserData = aUserData;
            mTaskQueue = taskQueue;
        }

        @Override
        public void start() {
            mWorkerThread = new Thread(){
                @Override
                public void run(){
                    // Each failed attempt switches geocoder, waits 300 ms, then tests try_count--.
                    // Three failures pass the tests at 3, 2 and 1, and the fourth stops at 0, so
                    // there are at most four attempts.
                    int try_count = 3;
                    // Retry with the next geocoder until one succeeds or the retries are used up
                    while (true) {
                        boolean keepGoing = false;
                        try{
                            // Invalid or null coordinates skip the lookup and leave keepGoing
                            // false. The loop ends at once and the listener gets the processed
                            // null address.
                            if (isCoordsValid(mCoords)){
                                List<android.location.Address> t = geocoder.mGeocoder.getFromLocation(
                                        mCoords.lat,
                                        mCoords.lon,
                                        1);

                                // An empty list counts as success with no address, so it ends the
                                // loop. Only a null list triggers a retry.
                                if (t != null){
                                    if (!t.isEmpty()){
                                        mAddress = t.get(0);
                                    }
                                }
                                else{
                                    keepGoing = true;
                                }

                            }
                        }catch(IOException e) {
                            e.printStackTrace();
                            keepGoing = true;
                        }
                        if(keepGoing){
                            // Replaces the shared instance's geocoder from the worker thread.
                            // Later tasks on this AsyncGeocoder also use the switched geocoder.
                            geocoder.mGeocoder = geocoder.nextGeocoder(geocoder.mGeocoder.getClass());
                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                            }
                        }
                        if(!keepGoing || try_count-- <= 0){
                            break;
                        }
                    }
                    // Hands delivery back to the queuing thread, so the listener and the queue are
                    // only touched there.
                    mHandler.post(mUpdateResults);
                }
            };
            mWorkerThread.start();
        }

        /**
         * Rejects latitudes of ±89 and beyond and longitudes of ±180 and beyond. Only the open
         * ranges pass.
         */
        final boolean isCoordsValid(Coords check){
            return (check != null
                    && check.lat > -89.0
                    && check.lon > -180.0
                    &&  check.lat < 89.0
                    && check.lon < 180.0);
        }
    }


    /**
     * Run an async geocoder from address request.
     */
    static class FromLocationName implements Task{
        final AsyncGeocoder geocoder;
        Handler mHandler;
        List<android.location.Address> mAddresses;
        String mLocationName;
        Listener mListener;
        Thread mWorkerThread;
        Object mUserData;
        TaskQueue mTaskQueue;

        // Bounding values
        Coords mMin = null;
        Coords mMax = null;

        Task mTask;
        final Runnable mUpdateResults = new Runnable() {

            @Override
            public void run() {
                mListener.onAddressFromLocationName(mAddresses, mLocationName,mUserData);
                mTaskQueue.taskFinished(mTask);
            }
        };

        public FromLocationName(AsyncGeocoder context,String aLocationName,Listener aListener,Object aUserData,TaskQueue taskQueue){
            geocoder = context;
            mHandler = new Handler();
            mTask = this;
            mLocationName = aLocationName;
            mListener = aListener;
            mUserData = aUserData;
            mTaskQueue = taskQueue;
        }
        public FromLocationName(AsyncGeocoder context,String aLocationName,Listener aListener,Object aUserData,TaskQueue taskQueue,Coords min,Coords max){
            geocoder = context;
            mHandler = new Handler();
            mTask = this;
            mLocationName = aLocationName;
            mListener = aListener;
            mUserData = aUserData;
            mTaskQueue = taskQueue;
            mMin = min;
            mMax = max;
        }
        /**
         * Only both corners together enable the bounded query. Only the south-west corner is
         * checked against the lower limits and only the north-east corner against the upper ones.
         */
        final boolean isBoundsValid(){
            return mMin != null && mMax != null
                    && mMin.lat > -89.0
                    && mMin.lon > -180.0
                    &&  mMax.lat < 89.0
                    && mMax.lon < 180.0;
        }

        @Override
        public void start() {
            mWorkerThread = new Thread(){
                @Override
                public void run(){
                    int try_count = 3;
                    while (true) {
                        boolean keepGoing = false;
                        try{
                            // Both forms ask for at most six addresses.
                            if(isBoundsValid()) {
                                mAddresses = geocoder.mGeocoder.getFromLocationName(mLocationName, 6, mMin.lat,mMin.lon,mMax.lat,mMax.lon);
                            }else{
                                mAddresses = geocoder.mGeocoder.getFromLocationName(mLocationName, 6);
                            }
                            // A null list is treated as a failure of this geocoder. For
                            // GWSGeocoder that covers network or parse errors and any status other
                            // than OK or ZERO_RESULTS, while ZERO_RESULTS gives an empty list and
                            // ends the loop.
                            if (mAddresses == null) {
                                keepGoing = true;
                            }


                        }
                        catch(IOException e){
                            e.printStackTrace();
                            keepGoing = true;
                        }

                        // Will execute only if an error occurred, to retry with the next geocoder
                        if(keepGoing){
                            geocoder.mGeocoder = geocoder.nextGeocoder(geocoder.mGeocoder.getClass());
                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                            }
                        }
                        if(!keepGoing || try_count-- <= 0){
                            break;
                        }
                    }
                    // After the retries run out, the listener receives an empty list rather than
                    // null.
                    if(mAddresses==null) {
                        mAddresses = new ArrayList<android.location.Address>();
                    }
                    mHandler.post(mUpdateResults);
                }
            };
            mWorkerThread.start();
        }


    }

    /**
     * When no ConnectivityManager was obtained, the network is assumed to be available.
     */
    private boolean isNetworkAvailable() {
        boolean isAvailable = true;
        if (mConnectivityManager != null) {
            NetworkInfo activeNetwork = mConnectivityManager.getActiveNetworkInfo();
            isAvailable = activeNetwork != null && activeNetwork.isConnected();
        }
        return isAvailable;
    }






    static int sGeocoderSwitches = 0;
    /**
     * Switches geocoder and counts switches across all instances. A report is sent on the 1st,
     * 201st, 401st switch and so on, because count % 200 == 1 matches those counts.
     */
    private void handleGeocoderIOException(IOException ex) {
        mGeocoder = nextGeocoder(mGeocoder.getClass());
        sGeocoderSwitches++;
        if ((sGeocoderSwitches % 200) == 1) {
            BugSenseHandler.sendExceptionMessage("GeoCoder switches", Integer.toString(sGeocoderSwitches), ex);
        }
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
        }
    }
}
