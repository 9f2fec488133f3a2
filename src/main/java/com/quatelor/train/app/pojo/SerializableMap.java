/*
 * Serializable wrapper holding, not copying, a map from int keys to string maps; writing it out
 * needs the supplied maps to be serializable too.
 */
package com.quatelor.train.app.pojo;

import java.io.Serializable;
import java.util.Map;

public class SerializableMap implements Serializable {
	private Map<Integer, Map<String,String>> map;
	
	public SerializableMap(Map<Integer, Map<String,String>> map){
		this.map = map;
	}
	public Map<Integer, Map<String,String>> getMap() {
		return map;
	}
	public void setMap(Map<Integer, Map<String,String>> map) {
		this.map = map;
	}

}
