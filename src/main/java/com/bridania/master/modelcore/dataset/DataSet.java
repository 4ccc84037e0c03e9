/*
 * Marks loadable data; its nested loader declares load, ready and reload steps.
 */
package com.bridania.master.modelcore.dataset;

public interface DataSet {
	
	 public interface DataSetLoader {
		  public DataSet load();
		  public void onReady(DataSet data);
		  public DataSet reload(DataSet data);
	 }
	

}
