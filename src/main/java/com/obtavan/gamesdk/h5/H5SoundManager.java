/*
 * Keeps a static registry of H5Sound instances keyed by the JSON string that configured them and
 * broadcasts playback commands to them. addH5Sound builds a sound and registers it only when
 * CreateH5Sound succeeds. play asks each sound in turn and stops at the first that accepts the
 * name, while pause, resume, stop, mute and unmute reach every sound. Each method either creates
 * the map or checks it for null, so calls before init do not fail on a missing map.
 */
package com.obtavan.gamesdk.h5;

import android.content.Context;

import com.obtavan.gamesdk.util.LogDebugger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/*
 * dispatches commands to all the registered h5 sounds
 */
public class H5SoundManager {
	 static final String TAG="H5SoundManager";
	 /**
	  * Maps each config JSON string to its H5Sound; identical strings share one entry.
	  */
	 private static Map poolH5Sound;

	 
	/**
	 * Creates the map if needed, then releases and removes any sounds already registered.
	 */
	public static void init(){
		if(poolH5Sound==null){
			poolH5Sound=new HashMap();
		}
		release();
	}
	public static void addH5Sound(Context context,String json){
		LogDebugger.info(TAG, "add "+json);
		if(poolH5Sound==null){poolH5Sound=new HashMap();}
		// A JSON string already present is skipped, so re-adding the same config keeps the
		// existing sound.
		if((poolH5Sound.isEmpty() || !poolH5Sound.containsKey(json))){
			H5Sound sound=new H5Sound();
			if(sound.CreateH5Sound(context, json)){
				poolH5Sound.put(json, sound);
			}
		}

	}
	
	/**
	 * HashMap iteration order is unspecified, so if two sounds accept the same name, which one
	 * plays is not fixed.
	 */
	public static boolean play(String fileName){
		LogDebugger.info(TAG, "play "+fileName);
		if(poolH5Sound!=null && poolH5Sound.size()>0){
		   Iterator iter = poolH5Sound.values().iterator();
		   H5Sound tmp;
		   boolean result;
		   while (iter.hasNext()) {
			  tmp= (H5Sound)iter.next();
			  result=tmp.play(fileName);
			  if(result){return result;}
		   }
		}
	  return false;
	}
	
	public static void pause(){
		LogDebugger.info(TAG, "pause");
		if(poolH5Sound!=null && poolH5Sound.size()>0){
			try{
				 Iterator iter = poolH5Sound.values().iterator();
				   H5Sound tmp;
				   while (iter.hasNext()) {
					  tmp= (H5Sound)iter.next();
					  tmp.pause();
				   }
			 }catch (Exception e) {
					e.printStackTrace();
			}
		}
	}
	
	public static void resume(){
		LogDebugger.info(TAG, "resume");
			if(poolH5Sound!=null && poolH5Sound.size()>0){
				try{
					 Iterator iter = poolH5Sound.values().iterator();
					   H5Sound tmp;
					   while (iter.hasNext()) {
						  tmp= (H5Sound)iter.next();
						  tmp.resume();
					   }
				 }catch (Exception e) {
						e.printStackTrace();
				}
			}
	}
	
	public static void stop(){
		LogDebugger.info(TAG, "stop");
			if(poolH5Sound!=null && poolH5Sound.size()>0){
				try{
					 Iterator iter = poolH5Sound.values().iterator();
					   H5Sound tmp;
					   while (iter.hasNext()) {
						  tmp= (H5Sound)iter.next();
						  tmp.stop();
					   }
				 }catch (Exception e) {
						e.printStackTrace();
				}
			}
	}
	public static void mute(){
		LogDebugger.info(TAG, "mute");
			if(poolH5Sound!=null && poolH5Sound.size()>0){
				try{
					 Iterator iter = poolH5Sound.values().iterator();
					   H5Sound tmp;
					   while (iter.hasNext()) {
						  tmp= (H5Sound)iter.next();
						  tmp.mute();
					   }
				 }catch (Exception e) {
						e.printStackTrace();
				}
			}
	 }
	 
	 public static void unmute(){
		 LogDebugger.info(TAG, "unmute");
			if(poolH5Sound!=null && poolH5Sound.size()>0){
				try{
					 Iterator iter = poolH5Sound.values().iterator();
					   H5Sound tmp;
					   while (iter.hasNext()) {
						  tmp= (H5Sound)iter.next();
						  tmp.unmute();
					   }
				 }catch (Exception e) {
						e.printStackTrace();
				}
			}
	 }
	 
	/**
	 * Releases every sound before clearing the map, so each one's players are freed before its
	 * entry is dropped.
	 */
	public static void release(){
		LogDebugger.info(TAG, "release");
		if(poolH5Sound==null){poolH5Sound=new HashMap();}
		if(poolH5Sound.size()>0){
			Iterator iter = poolH5Sound.values().iterator();
			H5Sound tmp;
		    while (iter.hasNext()) {
			  tmp= (H5Sound)iter.next();
			  tmp.release();
		    }
			poolH5Sound.clear();
		}
	}
}
