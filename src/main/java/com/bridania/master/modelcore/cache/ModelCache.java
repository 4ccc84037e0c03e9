/*
 * Keeps models by type and id behind soft references, so the garbage collector may drop a cached
 * model under memory pressure and a later lookup then returns null. All three methods lock on the
 * instance, so the nested maps are only read or changed under that lock.
 */
package com.bridania.master.modelcore.cache;

import com.bridania.master.modelcore.Model;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class ModelCache {
	
	
	private final Map<Model.ModelType, Map<Long, SoftReference<Model>>> mCache;
	
	
	public ModelCache() {		
		mCache = new HashMap<Model.ModelType, Map<Long,SoftReference<Model>>>();
	}
	
	public synchronized void purge() {
		mCache.clear();
	}
	
	public synchronized Model getModel(Model.ModelType type, long id) {
		
		Map<Long, SoftReference<Model>> m = mCache.get(type);
		if(m == null) {
			m = new HashMap<Long, SoftReference<Model>>();
			mCache.put(type, m);
		}
		
		SoftReference<Model> r = m.get(id);
		// A null result means the model was never stored, or it has already been collected.
		return r == null ? null:r.get();
	}
	
	public synchronized void putModel(Model.ModelType type, Model model) {
		
		if(model == null) {
			throw new NullPointerException("null model");
		}
		
		Map<Long, SoftReference<Model>> m = mCache.get(type);
		if(m == null) {
			m = new HashMap<Long, SoftReference<Model>>();
			mCache.put(type, m);
		}
		
		m.put(model.getId(), new SoftReference<Model>(model));
		
	}

}
