package com.telsator.communication.rpc.jsonobjects;

/**
 * One name/value pair from an issue's "custom" array. The no-argument constructor lets Jackson
 * build it.
 */
public class CustomAttributes {
	
	private String name;
	private String value;
	
	public CustomAttributes(){
		
	}
	
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @param value the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}
}
