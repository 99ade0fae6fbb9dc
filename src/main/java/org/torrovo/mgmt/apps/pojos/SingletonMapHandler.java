package org.torrovo.mgmt.apps.pojos;

import org.torrovo.mgmt.apps.services.MapHandler;

/**
 * In order to be able to call singleton from static context, use following command:
 * SingletonMapHandler.getInstance()
 */
public class SingletonMapHandler {

    /**
     * Eagerly created, so one map handler is shared by every caller for the life of the class.
     */
    private final static SingletonMapHandler mapHandlerInstance = new SingletonMapHandler();
    //single mapHandler instance
    private final MapHandler mapHandler;

    private SingletonMapHandler() {
        mapHandler = new MapHandler();
    }

    public static SingletonMapHandler getInstance() {
        return mapHandlerInstance;
    }

    public MapHandler getMapHandler() {
        return mapHandler;
    }

    /**
     * Empties both maps in place instead of making a new handler, so references already held
     * elsewhere see the cleared state.
     */
    public void reset() {
        getMapHandler().getMapToBePrinted().clear();
        getMapHandler().getInternalMap().clear();
    }
}
