/*
 * Process-wide stack of activity ids and their intents, kept in two parallel LinkedLists that
 * addActivity, removeLast and clearList change together. getLastId and getLastIntent read the
 * newest entry without removing it, and return null when their list is empty.
 */
package com.obtavan.gamesdk.framework;

import android.content.Intent;

import java.util.LinkedList;

public class QTActivityIdManager {
	
	private static QTActivityIdManager instance;
	
	private LinkedList activityIds = new LinkedList();
	private LinkedList activityIntent = new LinkedList();
	
	public QTActivityIdManager(){
		if (activityIds == null)
			activityIds = new LinkedList();
		if (activityIntent == null)
			activityIntent = new LinkedList();
	}
	
	/**
	 * Creates the shared instance on first use; synchronized so that concurrent first calls create
	 * only one.
	 */
	synchronized  public static QTActivityIdManager getInstance(){
		if (null == instance)
			instance = new QTActivityIdManager();
		return instance;
	}
	
	public void addActivity(String id,Intent i){
		if (activityIds == null)
			activityIds = new LinkedList();
		if (activityIntent == null)
			activityIntent = new LinkedList();
		activityIds.add(id);
		activityIntent.add(i);
	}
	
	public void clearList(){
		if (activityIds != null)
		activityIds.clear();
		if (activityIntent != null)
		activityIntent.clear();
	}
	
	public Intent getLastIntent(){
		try{
		if (activityIntent != null && !activityIntent.isEmpty())
			return (Intent) activityIntent.getLast();
		}catch (Exception e) {
		}
		return null;
	}
	
	public String getLastId(){
		try{
			if (activityIds != null && !activityIds.isEmpty())
				return (String) activityIds.getLast();
			}catch (Exception e) {
			}
			return null;
	}
	
	/**
	 * Pops both lists in one call so each id stays paired with its intent; null means the id list
	 * was empty or the stored id was null.
	 */
	public String removeLast(){
		String result = null;
		try {
			if (activityIds != null && !activityIds.isEmpty())
				result = (String) activityIds.removeLast();
			if (activityIntent != null && !activityIntent.isEmpty())
				activityIntent.removeLast();
			} catch (Exception e) {
			}
			return result;
	}
}
