package com.bridania.master.modelcore;

import android.os.Handler;
import android.util.Log;

import com.bridania.master.model.MasterModelLoader;
import com.bridania.master.modelcore.cache.ModelCache;
import com.bridania.master.modelcore.cache.ModelCacheFactory;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.modelcore.dataset.DataSetFactory;

import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Singleton class for the central point of data distribution.
 *
 * Initialize the class with a defined {@link ModelLoader} and as {@code Model} and
 * {@code DataSet} requests are serviced with cache misses the core will management
 * that data retrieval from the coordinated loader.
 *
 * The {@link ModelLoader} must be bound to the core via
 * {@link #initialize(com.bridania.master.modelcore.ModelLoader)} in order for and requests to be serviced.
 *
 */
public class ModelCore {

    /**
     * Guarded by the class lock through the synchronized static initialize and getCore.
     */
    private static ModelCore sCore;

    private static final String TAG = ModelCore.class.getSimpleName();

    private final ModelLoader mModelLoader;
    private final ExecutorService mDataSetLoadPool;
    /**
     * volatile so writes are seen across threads without locking.
     */
    private volatile boolean mIsUpdating = false;

    /**
     * Binds the core to a {@link ModelLoader} that will give the core the ability to service request
     * caller by this thread.
     *
     * The core should be assigned a ModelLoader early to get this setup used. This synchronized method safely checks
     * if the core was ever initialized previously; once initialized, later calls have no effect.
     *
     * @param loader A subclass of ModelLoader. Must not be null if this is the first run of the app.
     */
    public synchronized static void initialize(final ModelLoader loader) {
        // Only the first call takes effect. Later loaders, including null, are ignored once sCore
        // is set.
        if(sCore == null) {
            if(loader == null) {
                throw new IllegalArgumentException("null loader not allowed");
            }
            sCore = new ModelCore(loader);
        }
    }

    /**
     * Clears the cached data sets and the active model cache.
     */
    public static void purgeCache() {
        // Clears both the data set map and the model cache. A data set load already running on the
        // pool can still put its result back into the map after this returns.
        DataSetFactory.getDataSetMap().clear();
        ModelCacheFactory.getActiveModelCache().purge();
    }

    /**
     * Gets the singleton ModelCore. If the core has not been initialized with
     * {@link #initialize(com.bridania.master.modelcore.ModelLoader)}, it is initialized with
     * a {@link MasterModelLoader}.
     *
     * @return the current, singleton ModelCore; will not be null
     */
    public synchronized static ModelCore getCore() {
        if (sCore == null) {
            Log.e(TAG, "Core somehow null, retry initialization");
            // initialize and getCore both lock the ModelCore class, so this nested call re-enters
            // the lock it already holds.
            ModelCore.initialize(new MasterModelLoader());
            if(sCore == null) {
                throw  new IllegalStateException("ModelCore not initialized");
            }
        }
        return sCore;
    }

    private ModelCore(ModelLoader loader) {
        mModelLoader = loader;
        // A single thread runs data set loads one at a time in request order. Two requests for the
        // same name therefore never run load or reload concurrently.
        mDataSetLoadPool = Executors.newSingleThreadExecutor();
    }

    /**
     * Request a {@link Model} object from the core. First the core will check if
     * it has will cache for the {@link Model}, and if it does not contain
     * a cached copy of the model if will issue a request to the bound loader
     * at call it's {@link ModelLoader#loadModel(com.bridania.master.modelcore.Model.ModelType, long)}
     * method.
     *
     * A loader implementation should guarantee it method will either return the {@link Model}
     * requested or throw an exception indicating that the {@link Model} requested
     * was not able to be successfully served.
     *
     * For convenience ModelCore does not do any exception handling involving the returned
     * {@link Model} from the bound loader. Therefore it is important
     * that internal method calls in a loader implementation handle exceptions
     * like {@link java.io.IOException} or any other class of {@link Exception#Exception(Throwable)}.
     *
     * @param type      The {@link com.bridania.master.modelcore.Model.ModelType} of the request {@link Model}.
     * @param id        The id of the model to be loaded. The request parameter together type and id form
     *                  a unique signature of a particular model.
     * @return          A valid implementation of {@link Model}; will not be null
     * @throws Exception    Any problem loading the requested {@link Model} should throw an exception
     */
    public Model requestModel(Model.ModelType type, long id) throws Exception {
        // The cache is fetched again on every call, so a swapped active cache takes effect right
        // away.
        ModelCache modelCache = ModelCacheFactory.getActiveModelCache();
        Model model = modelCache.getModel(type, id);
        if(model == null) {
            model = mModelLoader.loadModel(type, id);
            if(model == null) {
                // A null from the loader becomes an exception, so null is never cached and callers
                // never receive null.
                throw new NullPointerException("Null model returned from a loader for request: " + type + "@" + id);
            }
            // Stored only after a successful load, so a loader exception leaves the cache
            // unchanged.
            modelCache.putModel(type, model);
        }
        return model;
    }

    /**
     * Request a {@link com.bridania.master.modelcore.dataset.DataSet} from the core. The core will
     * keep a cached copy of the {@link com.bridania.master.modelcore.dataset.DataSet} associated with
     * the requested name. Future requests for the same {@code name} hand the cached copy to the
     * loader's reload method; otherwise the loader loads a new one.
     *
     * The {@link com.bridania.master.modelcore.dataset.DataSet} is loaded on a separate thread and
     * delivered through the {@link com.bridania.master.modelcore.dataset.DataSet.DataSetLoader#onReady(com.bridania.master.modelcore.dataset.DataSet)}
     * callback on the thread that made the request. The implementation of
     * {@link com.bridania.master.modelcore.dataset.DataSet.DataSetLoader}
     * returns the instance of {@link com.bridania.master.modelcore.dataset.DataSet} to caller indented
     * to consume it.
     *
     * @param name      The name that of this {@link com.bridania.master.modelcore.dataset.DataSet} that uniquely
     *                  identifies this content. Requests with different data are identified by their name so name
     *                  is not unique to the {@link com.bridania.master.modelcore.dataset.DataSet} it returns.
     *                  Therefore it is the loaders responsibility to make sure they are not using the same name
     *                  for 2 different content pages.
     * @param loader    The implementation of {@link com.bridania.master.modelcore.dataset.DataSet.DataSetLoader} that
     *                  defines how to create new a {@link com.bridania.master.modelcore.dataset.DataSet} from it raw data
     *                  and the point where the instance is returned.
     */
    public void requestDataSet(String name, DataSet.DataSetLoader loader) {
        // Runs on the pool thread. The DataSetLoadRequest is built here, though, so its Handler
        // binds to the calling thread.
        mDataSetLoadPool.execute(new DataSetLoadRequest(name, loader));
    }

    private class DataSetLoadRequest implements Runnable {

        public final String mName;
        public final DataSet.DataSetLoader mLoader;
        public final Handler mHandler;

        public DataSetLoadRequest(String name, DataSet.DataSetLoader loader) {
            mName = name;
            mLoader = loader;
            // new Handler() binds to the Looper of the thread constructing the request, which is
            // the caller of requestDataSet. That thread must have a Looper, or the constructor
            // throws.
            mHandler = new Handler();
        }

        private void returnSet(final DataSet set) {
            // Posts onReady back to the requesting thread rather than calling it on the pool
            // thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mLoader.onReady(set);
                }
            });
        }

        @Override
        public void run() {
            Map<String, SoftReference<DataSet>> dataSetMap = DataSetFactory.getDataSetMap();
            SoftReference<DataSet> setRef = dataSetMap.get(mName);
            // A SoftReference may be cleared by the garbage collector under memory pressure. A
            // cleared reference is treated like a missing entry and falls through to load().
            DataSet set = setRef == null ? null : setRef.get();
            if(set != null) {
                // The cached set goes to reload. Whatever reload returns replaces the entry.
                set = mLoader.reload(set);
            }
            else {
                set = mLoader.load();
            }
            // The new result is always stored, replacing any previous entry for the name.
            dataSetMap.put(mName, new SoftReference<DataSet>(set));
            returnSet(set);
        }
    }
}
