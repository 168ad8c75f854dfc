/*
 * Maps rows that describe features of a service onto objects, and loads lists of them from a query
 * the caller supplies. getPojoFields and getPrimaryKey give the XtrSQLWrapper base its column
 * names and key, and each name equals a private field. The two ids and the timestamp are strings,
 * while isMediaContent, isDeleted, parent_service_feature_id and sequence_number are ints.
 */
package com.selsadex.model;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class ServiceFeature extends XtrSQLWrapper {

	@Override
	public String[] getPojoFields() {
		 String pojoProperties[]={"service_feature_id", "service_id", "key_feature", 
			 	"media_content", "isMediaContent", "last_timestamp", "isDeleted", 
			 	"parent_service_feature_id", "sequence_number"
				};
				    return pojoProperties;
	}

	private String service_feature_id;
	private String service_id;
	private String key_feature;
	private String media_content;
	private int isMediaContent;
	private String last_timestamp;
	private int isDeleted;
	private int parent_service_feature_id;
	private int sequence_number;
	
	
	public String getService_feature_id() {
		return service_feature_id;
	}
	public void setService_feature_id(String service_feature_id) {
		this.service_feature_id = service_feature_id;
	}
	public String getService_id() {
		return service_id;
	}
	public void setService_id(String service_id) {
		this.service_id = service_id;
	}
	public String getKey_feature() {
		return key_feature;
	}
	/**
	 * The parameter is named keyFeature but sets key_feature, which is the name listed in
	 * getPojoFields.
	 */
	public void setKey_feature(String keyFeature) {
		this.key_feature = keyFeature;
	}
	public String getMedia_content() {
		return media_content;
	}
	public void setMedia_content(String media_content) {
		this.media_content = media_content;
	}
	public int getIsMediaContent() {
		return isMediaContent;
	}
	public void setIsMediaContent(int isMediaContent) {
		this.isMediaContent = isMediaContent;
	}
	public String getLast_timestamp() {
		return last_timestamp;
	}
	public void setLast_timestamp(String last_timestamp) {
		this.last_timestamp = last_timestamp;
	}
	public int getIsDeleted() {
		return isDeleted;
	}
	public void setIsDeleted(int isDeleted) {
		this.isDeleted = isDeleted;
	}
	public int getParent_service_feature_id() {
		return parent_service_feature_id;
	}
	public void setParent_service_feature_id(int parent_service_feature_id) {
		this.parent_service_feature_id = parent_service_feature_id;
	}
	public int getSequence_number() {
		return sequence_number;
	}
	public void setSequence_number(int sequence_number) {
		this.sequence_number = sequence_number;
	}
	
	/**
	 * Passes the query string to getAll unchanged with true as the second argument, so the caller
	 * owns its full text and any escaping of values inside it. The instance's own fields are not
	 * used. The rows go into a new Vector in the order getAll returns them, and an empty row list
	 * gives an empty Vector.
	 */
	public Vector<ServiceFeature> getServiceFeatureList(String queryForServiceFeatureList){
		ServiceFeature feature= new ServiceFeature();
	     
	    List<Object> rows = feature.getAll(queryForServiceFeatureList,true);
	    Vector<ServiceFeature> features=new Vector<ServiceFeature>();			    
	    Iterator<Object> iterator = rows.iterator();
	    while(iterator.hasNext()){
	    		// Any element that is not a ServiceFeature throws ClassCastException.
	    		feature = ServiceFeature.class.cast(iterator.next());
	    		features.add(feature);
        }
	    return features;
	}
	
	@Override
	public String getPrimaryKey() {
		return "service_feature_id";
	}
	
	
	
}
