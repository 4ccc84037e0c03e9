package com.garravik.data.model;

import com.orm.SugarRecord;

public class BaseModel extends SugarRecord<BaseModel> implements GarravikModel {
	
	/**
	 * This field hides the id inherited from SugarRecord, so the constructor sets the ORM's id
	 * through setId.
	 */
	long id;
	String lastUpdated;
	
	public BaseModel() {
		
	}
	
	public BaseModel( long id, String lastUpdated ) {
		setId(id);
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
