/*
 * Runs one background resource load at a time and shares its result among many listeners, each
 * registered with the ResourceMode it needs. In loadResource, the first listener, or a new
 * listener after a failed load, sets its mode on the loader and starts a thread running
 * LMResourceLoader. Listeners that arrive during the load are queued in the list and map.
 * notifyResult posts to the main looper, stores the result, hands each queued listener a result
 * adjusted for its mode by determineState, then empties both collections. init must run before any
 * load, since it creates the loader that loadResource uses.
 */
package com.welbera.indoorcommon.model;

import android.os.Handler;
import android.os.Looper;

import com.welbera.indoorcommon.consts.LMEnum.InitState;
import com.welbera.indoorcommon.consts.LMEnum.ResourceMode;
import com.welbera.indoorcommon.model.resourceLoaderMgr.IResourceListener;
import com.welbera.indoorcommon.model.resourceLoaderMgr.LMResourceLoader;
import com.welbera.indoorcommon.trace.LMLog;

import java.util.ArrayList;
import java.util.HashMap;

import static com.welbera.indoorcommon.consts.LMEnum.InitState.*;
import static com.welbera.indoorcommon.consts.LMEnum.ResourceMode.*;
import static com.welbera.indoorcommon.model.LMResourceLoaderMgr.LMResourceLoaderState.*;

public class LMResourceLoaderMgr {

    public final static String VALUE_UPDATE_STEP_TRUE  = "true" ;
    public final static String VALUE_UPDATE_STEP_FALSE = "false";
    public final static String UPDATE_STEP             = "update_topology";

    /**
     * Goes NONE to LOADING on the first load, then to FINISH when the result is posted; a failed
     * result lets the next new listener move it back to LOADING.
     */
    public enum LMResourceLoaderState {
        STATE_NONE,
        STATE_LOADING,
        STATE_FINISH,
    }



    /**
     * Set by getInstance and reset to null by quit, so the next getInstance after quit builds a
     * fresh manager that needs init again.
     */
    private static LMResourceLoaderMgr   m_instance          = null;

    /**
     * Created only by init; loadResource calls setResourceMode on it when a load starts, so
     * without init that call throws a NullPointerException.
     */
    private LMResourceLoader             m_resourceLoader    = null;
    /**
     * STATE_NONE until the first load starts, STATE_LOADING while the thread runs, and
     * STATE_FINISH once the result that notifyResult posts is delivered.
     */
    private LMResourceLoaderState        m_loaderState       = STATE_NONE;
    /**
     * The raw result of the last finished load, before any per-mode adjustment; loadResource reads
     * it only once the state is FINISH.
     */
    private InitState                    m_loaderResult      = FAIL_UNKNOWN;
    /**
     * Listeners waiting for the current load, in arrival order; the contains checks keep a
     * listener from being queued twice.
     */
    private ArrayList<IResourceListener> m_alListener        = null;
    /**
     * Maps each queued listener to the mode it asked for, so determineState can tailor the shared
     * result to it.
     */
    private HashMap<IResourceListener, ResourceMode> m_mapListener = null;



    /*****************************************************************************************/
    /***** Static Methods *******************************************************************/
    /***************************************************************************************/
    public static LMResourceLoaderMgr getInstance() {
        LMLog.verbose(">> LMResourceLoaderMgr::getInstance()");

        if ( m_instance == null )
            m_instance = new LMResourceLoaderMgr();
        return m_instance;
    }
    /*****************************************************************************************/
    /*****************************************************************************************/



    /*****************************************************************************************/
    /***** Constructor **************************************************************************/
    /***************************************************************************************/
    public LMResourceLoaderMgr() {
        LMLog.verbose(">> LMResourceLoaderMgr::LMResourceLoaderMgr()");
        // Both collections exist from construction, but the loader does not exist until init runs.
        m_alListener = new ArrayList<IResourceListener>       ();
        m_mapListener = new HashMap<IResourceListener, ResourceMode>();
    }
    /*****************************************************************************************/
    /*****************************************************************************************/



    /*****************************************************************************************/
    /***** Override Methods ********************************************************************/
    /***************************************************************************************/
    public void init() {
        LMLog.verbose(">> LMResourceLoaderMgr::init()");
        // The null check keeps repeated init calls from replacing a loader that already exists.
        if ( m_resourceLoader == null ) {
            m_resourceLoader = new LMResourceLoader();
            m_resourceLoader.init();
        }
    }

    public void quit() {
        LMLog.verbose(">> LMResourceLoaderMgr::quit()");
        // After the list is nulled, a result that is still being posted finds no listeners to
        // call.
        if ( m_alListener != null ) {
            m_alListener.clear();
            m_alListener = null ;
        }

        if ( m_instance != null ) {
            m_instance = null;
        }
    }
    /*****************************************************************************************/
    /*****************************************************************************************/



    /*****************************************************************************************/
    /***** Normal Methods *******************************************************************/
    /***************************************************************************************/
    public void loadResource(IResourceListener listener, ResourceMode resourceMode) {
        LMLog.verbose(">> LMResourceLoaderMgr::loadResource()");
        
        if ( listener == null ) {
            LMLog.verbose("-- return ( listener is null )");
            return ;
        }
        

        /**
         *  $0. 仅仅接收第一个listener
         *  $1. 后续其它Listener等待
         *  $2. 返回加载结果
         */
        if ( m_loaderState == STATE_NONE ) {
            // Only this first listener's mode reaches the loader. A listener that joins later with
            // another mode shares the same load and gets its own view of the result from
            // determineState.
            if ( !m_alListener.contains( listener ) ) {
                m_alListener.add ( listener );
                m_mapListener.put( listener, resourceMode );
                m_resourceLoader.setResourceMode( resourceMode );
                startResourceLoaderThread( listener );
            }
        } else if ( m_loaderState == STATE_LOADING ) {
            // Joining a running load only queues the listener; no second thread is started.
            if ( !m_alListener.contains( listener ) ) {
                m_alListener.add ( listener );
                m_mapListener.put( listener, resourceMode );
            }
        } else {
            // A cached success is delivered at once on the caller's thread, and it is the raw
            // result, with no per-mode adjustment.
            if ( m_loaderResult == SUCCESS_INIT ) {
                listener.onResourceLoad( m_loaderResult, m_loaderResult.toString() );
            } else {
                // A failed load already emptied the list when its result was posted, so a new
                // listener here starts a fresh load using its own mode.
                if ( !m_alListener.contains( listener ) ) {
                    m_alListener.add ( listener );
                    m_mapListener.put( listener, resourceMode );
                    m_resourceLoader.setResourceMode( resourceMode );
                    startResourceLoaderThread( listener );
                }
            }
        }
    }

    /*****************************************************************************************/
    /***** Inner Methods ********************************************************************/
    /***************************************************************************************/
    public void notifyResult( final InitState resourceState, final String strMessage ) {
        LMLog.verbose(">> LMResourceLoaderMgr::notifyResult()");

        // 设置内部变量，方便在加载结束后，其它Listener进入时，直接返回结果
        new Handler( Looper.getMainLooper() ).post( new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread, so callbacks never arrive on the loader thread. Once
                // quit has nulled the list, nothing is delivered.
                // The state is set here, on the main thread with loadResource, so a listener that
                // asks before this runs joins this load and gets its result.
                m_loaderState  = STATE_FINISH;
                m_loaderResult = resourceState;
                if ( m_alListener != null && m_alListener.size() > 0 ) {
                    for ( IResourceListener instance : m_alListener ) {

                        // Example: a load ending in FAIL_LOAD_BEACON_LIST gives a MODE_TOPOLOGY
                        // listener SUCCESS_INIT, while a MODE_BEACON listener keeps
                        // FAIL_LOAD_BEACON_LIST.
                        InitState fixedState = determineState( m_mapListener.get( instance ), resourceState );
                        instance.onResourceLoad( fixedState, fixedState.toString() );
                    }

                    // Emptied after the loop, so each listener is called once per load and the
                    // next load starts with empty collections.
                    m_alListener.clear   ();
                    m_mapListener.clear  ();
                }
            }
        } );
    }

    private void startResourceLoaderThread( IResourceListener listener ) {
        LMLog.verbose(">> LMResourceLoaderMgr::startResourceLoaderThread()");
        // The state is set before the thread starts, so a loadResource call made while the thread
        // runs only queues its listener.
        m_loaderState = STATE_LOADING;
        Thread thread = new Thread( m_resourceLoader );
        thread.start             ();
    }

    /**
     * A failure that touches only the part a listener does not need counts as success for that
     * listener. A combined failure is narrowed to the part the listener does need.
     */
    private InitState determineState( ResourceMode resourceMode, InitState resourceState ) {
        LMLog.verbose(">> LMResourceLoaderMgr::determineState()");


        InitState returnValue = FAIL_UNKNOWN;

        // Unknown mode, server or timeout failures and success are passed through unchanged,
        // whatever the listener's mode.
        if ( resourceMode == MODE_UNKNOWN ||
             resourceState == FAIL_SERVER_CONNECTION ||
             resourceState == FAIL_SERVER_DATA_PARSING ||
             resourceState == FAIL_CONNECTION_TIMEOUT ||
             resourceState == SUCCESS_INIT ) {
            returnValue = resourceState;
        }
        else {
            // Starts from the raw state. Only the three partial-load failures below keep or adjust
            // it; any other state falls to default and becomes FAIL_UNKNOWN.
            returnValue = resourceState;
            switch ( resourceState ) {
                // A beacon-only listener does not need the topology, so a topology failure becomes
                // SUCCESS_INIT for it.
                case FAIL_LOAD_TOPOLOGY:
                    if ( resourceMode == MODE_BEACON )
                        returnValue = SUCCESS_INIT;
                    break;


                case FAIL_LOAD_BEACON_LIST:
                    // A topology-only listener does not need the beacon list, so this failure
                    // counts as success for it.
                    if (resourceMode == MODE_TOPOLOGY) {
                        returnValue = SUCCESS_INIT;
                    }
                    break;

                // Example: a MODE_TOPOLOGY listener sees FAIL_LOAD_TOPOLOGY and a MODE_BEACON
                // listener sees FAIL_LOAD_BEACON_LIST. Any other mode keeps the combined failure.
                case FAIL_LOAD_TOPOLOGY_AND_BEACON_LIST:
                    if ( resourceMode == MODE_TOPOLOGY )
                        returnValue = FAIL_LOAD_TOPOLOGY;
                    else if ( resourceMode == MODE_BEACON )
                        returnValue = FAIL_LOAD_BEACON_LIST;
                    break;


                default:
                    returnValue = FAIL_UNKNOWN;
                    break;
            }
        }
        return returnValue;
    }

    /*****************************************************************************************/
    /*****************************************************************************************/

}
