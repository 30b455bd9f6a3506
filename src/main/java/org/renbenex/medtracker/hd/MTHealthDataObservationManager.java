/*
 * Fans out save and delete events for health records to observers: those registered for the
 * record's field id, and the generic ones that hear about every field. Registration and the
 * copying of observer lists happen under the instance lock. notifyDataSaved and notifyDataDeleted
 * then call the observers from that copy, outside the lock. The shared instance is created lazily
 * on the first getSharedManager call.
 */
package org.renbenex.medtracker.hd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Tells observers when a record is saved or deleted: observers of one field id, and generic
 * observers that hear about every field. Called on the main thread.
 */
public class MTHealthDataObservationManager {

    public interface MTHealthDataObserver {
        void onDataSaved(MTHealthData healthData);

        void onDataDeleted();
    }

    private static MTHealthDataObservationManager sSharedManager;

    private final Map<String, List<MTHealthDataObserver>> mFieldObservers = new HashMap<String, List<MTHealthDataObserver>>();

    /**
     * Held weakly, so a screen that registers itself is not kept alive by this manager.
     */
    private final Set<MTHealthDataObserver> mGenericObservers = Collections
            .newSetFromMap(new WeakHashMap<MTHealthDataObserver, Boolean>());

    public static synchronized MTHealthDataObservationManager getSharedManager() {
        if (sSharedManager == null) {
            sSharedManager = new MTHealthDataObservationManager();
        }
        return sSharedManager;
    }

    public synchronized void registerObserverForFieldName(String fieldId, MTHealthDataObserver observer) {
        List<MTHealthDataObserver> observers = mFieldObservers.get(fieldId);
        if (observers == null) {
            observers = new ArrayList<MTHealthDataObserver>();
            mFieldObservers.put(fieldId, observers);
        }
        // Registering the same observer (by equals) twice for one field id keeps a single entry,
        // so it is called once per event for that field.
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public synchronized void registerGenericObserver(MTHealthDataObserver observer) {
        mGenericObservers.add(observer);
    }

    /**
     * Copies the field's observers, then the generic ones, into a new list while holding the lock.
     * Observers then run outside the lock and may register others without changing the list being
     * iterated. An observer registered both for the field and generically appears twice and is
     * called twice.
     */
    private synchronized List<MTHealthDataObserver> observersFor(String fieldId) {
        List<MTHealthDataObserver> result = new ArrayList<MTHealthDataObserver>();
        List<MTHealthDataObserver> observers = mFieldObservers.get(fieldId);
        if (observers != null) {
            result.addAll(observers);
        }
        result.addAll(mGenericObservers);
        return result;
    }

    void notifyDataSaved(MTHealthData data) {
        // A field id with no field observers still reaches every generic observer.
        for (MTHealthDataObserver observer : observersFor(data.getFieldId())) {
            observer.onDataSaved(data);
        }
    }

    void notifyDataDeleted(MTHealthData data) {
        for (MTHealthDataObserver observer : observersFor(data.getFieldId())) {
            observer.onDataDeleted();
        }
    }
}
