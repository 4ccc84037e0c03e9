package com.garravik.data.model;

import com.orm.SugarRecord;

public class BaseModel extends SugarRecord<BaseModel> implements GarravikModel {
	
	/**
	 * This field hides the id inherited from SugarRecord, so the constructor sets only this one.
	 */
	long id;
	String lastUpdated;
	
	public BaseModel() {
		
	}
	
	public BaseModel( long id, String lastUpdated ) {
		this.id = id;
		this.lastUpdated = lastUpdated;
	}
	
	@Override
	public GarravikModel doesExists() {
		return null;
	}

	@Override
	public String getLogTag() {
		return null;
	}
}
