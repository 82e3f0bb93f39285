/*
 * Plays sounds described by a JSON config from app assets, using either a single MediaPlayer track
 * or a SoundPool of timed slices ("sprites") cut from one asset. CreateH5Sound must run first: it
 * picks the asset, reads autoplay, loop and volume, and builds exactly one of mMediaPlayer or
 * pool. The other playback methods check which of the two is non-null and do nothing if neither
 * is. For sprites, millisecond ranges become frame numbers and then byte offsets through
 * CheapSoundFile, so each slice loads as its own SoundPool sample keyed by sprite name in poolMap.
 */
package com.obtavan.gamesdk.h5;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.obtavan.gamesdk.h5.soundfile.CheapSoundFile;
import com.obtavan.gamesdk.util.LogDebugger;
import com.obtavan.gamesdk.util.StringUtils;
import com.obtavan.gamesdk.util.ToastUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * wrapper play the h5 sounds-js with SoundPool,MediaPlayer
 * @function init  CreateH5Sound
 * play mute/unmute pause/resume stop release
 */
@SuppressLint("NewApi")
public class H5Sound {
   final String TAG="H5Sound";
   private SoundPool pool;
   private MediaPlayer mMediaPlayer;
   private Context mContext;
   /**
    * Maps each sprite name to the sound ID returned by SoundPool.load; only filled in sprite mode.
    */
   private Map poolMap;
   private String fileName="";
   /**
    * The name that play must receive to start the MediaPlayer, derived from fileName.
    */
   private String mediaName;
   boolean autoplay=false ;
   boolean loop=false ;
   /**
    * Left and right volume passed to SoundPool.play; mute and unmute overwrite it, so it also
    * governs pool sounds started later.
    */
   float volume=1.0f;
   /**
    * Asset names must match this pattern in full, ending in ogg, mp3 or mp4.
    */
   final String matcherStr="(.*?).(ogg|mp3|mp4)$";  //support Android MediaPlayer

   /**
    * Returns the key's value as a string, or an empty string when json or key is null, the key is
    * missing or getString throws, so callers never see an exception for a missing key.
    */
   private String getJsonValue(JSONObject json,String key){
	   String result="";
	   try{
		   if(json!=null && key!=null){
			   result=json.getString(key);
		   }
	   }catch (Exception e) {
	}
	   return result;
   }
   
     /**
      * Returns true only when a player was built; every failure path shows a toast or logs the
      * exception and returns false. The "urls" value is itself parsed again as a JSON array.
      */
     public boolean CreateH5Sound(Context context,String json){
	    if(!StringUtils.isNull(json) && context!=null){
	    	mContext=context;
	    	AssetManager am=context.getResources().getAssets();
	    	try{
	    		JSONObject soundJson=new JSONObject(json);
	    		String urls=getJsonValue(soundJson, "urls");
	    		LogDebugger.info(TAG, "urls "+urls);
	    		JSONArray  fileNames=new JSONArray(urls);//e.g. ["media/battleaxe.mp3","media/battleaxe.ogg"]
	    		String sValue="";
	    		Pattern pattern=Pattern.compile(matcherStr);
	    		if(fileNames.length()>0){
	    			int size=fileNames.length();
	    			for(int i=0;i<size;i++){
	    				sValue=fileNames.getString(i);
	    				LogDebugger.info(TAG, "url "+sValue);
	    				Matcher matcher=pattern.matcher(sValue);
		    			// The first matching entry is kept and later entries are ignored.
		    			if(matcher.matches()){
		    			   fileName=sValue;
		    			   break;
		    			}
	    			}
	    			if(!StringUtils.isNull(fileName)){
		    			LogDebugger.info(TAG, "fileName "+fileName);
						// media name is the part between the first '/' (if any) and the extension
						int pos=fileName.indexOf("/");
		    			int pos2=fileName.lastIndexOf(".");
		    			// For example, with "media/battleaxe.mp3", pos is 5 and pos2 is 15, giving
		    			// "battleaxe"; with no '/', pos is -1 and the name starts at index 0.
		    			mediaName=fileName.substring(pos+1, pos2);
		    			
		    			String  autoPlay=getJsonValue(soundJson, "autoplay");
		    			String  loopValue=getJsonValue(soundJson, "loop");
		    			String  volumeValue=getJsonValue(soundJson, "volume");
		    			autoplay=StringUtils.str2Boolean(autoPlay, false);
		    			loop=StringUtils.str2Boolean(loopValue, false);
		    			volume=StringUtils.str2Float(volumeValue, 1.0f);
		    			LogDebugger.info(TAG, "autoplay "+autoplay+" loop "+loop+" volume "+volume);
		    			
		    			AssetFileDescriptor afd=null;
		    			afd=am.openFd(fileName);
						
		    			String spriteStr=getJsonValue(soundJson, "sprite");
		    			// A missing sprite value, or one of five characters or fewer such as "{}",
		    			// selects the single-track MediaPlayer path.
		    			if(StringUtils.isNull(spriteStr)|| spriteStr.length()<=5){
			    			mMediaPlayer=new MediaPlayer();
			    			mMediaPlayer.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
			    			afd.close();
			    			// prepare is synchronous, so the track is ready to start, or to
			    			// autoplay just below, by the time this method returns true.
			    			mMediaPlayer.prepare();
			    			mMediaPlayer.setLooping(loop);
			    			if(autoplay){mMediaPlayer.start();}
						    return true;
		    			}else{
                            // CheapSoundFile parses the asset to give the frame layout needed to
                            // map times to byte offsets.
                            CheapSoundFile file = CheapSoundFile.create(afd,fileName);
		    				int sampleRate=file.getSampleRate();        //get the file's sample rate.
		    				int samplesPerFrame=file.getSamplesPerFrame();  //get the file's samples per frame.
                            JSONObject sound=new JSONObject(spriteStr);
                            size=sound.length();
                            LogDebugger.info(TAG, "size "+size);
                            poolMap=new HashMap();
                            // One stream per sprite entry, so all sprites can sound at once.
                            pool=new SoundPool(size,AudioManager.STREAM_MUSIC,0);
                            LogDebugger.info(TAG, "afd.getStartOffset()"+afd.getStartOffset()+" afd.getLength() "+afd.getLength());
                            Iterator<String> ite = sound.keys();  
                            while(ite.hasNext())  
                            {  
                                 String sName =  ite.next();
                                 String sArrays=sound.get(sName).toString();
                                 LogDebugger.info(TAG, "sprite name "+sName+" value "+sArrays);
                                 JSONArray stArry=new JSONArray(sArrays);
                                 long start=StringUtils.str2Long(stArry.getString(0),-1l); //start in milliseconds
                                 long end=StringUtils.str2Long(stArry.getString(1),-1l);   //duration in milliseconds
                                 LogDebugger.info(TAG, "sprite start "+start+" end "+end);
                                 // Entries whose start or duration is missing or unparsable are
                                 // skipped; otherwise end becomes an absolute time, e.g. [1000,
                                 // 500] covers 1000 to 1500 ms.
                                 if(start>-1l && end>-1l){
                                	 end+=start;
                                 }else{
                                	 continue;
                                 }
                                 // Milliseconds are scaled to seconds before conversion to frames.
                                 int startFrame = secondsToFrames(0.001*start, sampleRate, samplesPerFrame);  //get start frame number.
                                 int endFrame = secondsToFrames(0.001*end, sampleRate, samplesPerFrame);      //get end  frame number.
                                 int startByte= file.getSeekableFrameOffset(startFrame); //get frame start byte.
                                 int endByte=file.getSeekableFrameOffset(endFrame);      //get frame end byte.
                                 LogDebugger.info(TAG, "startFrame "+startFrame+" endFrame "+endFrame+" startByte "+startByte+" endByte "+endByte);
                                 // Each slice is loaded from the shared descriptor at the asset's
                                 // start offset plus the slice's start byte, with length endByte
                                 // minus startByte, and the returned sound ID is stored under the
                                 // sprite name.
                                 poolMap.put(sName, pool.load(afd.getFileDescriptor(), afd.getStartOffset()+startByte, endByte-startByte, 1));
                            } 
                            // afd is closed only after every load call has used its descriptor.
                            afd.close();
		    				return true;
		    			}
		    			
		    		}else{
		    			ToastUtil.showToast(context, "can't find "+urls+" file!");  
		    		}
	    		}else{
	    			ToastUtil.showToast(context, "H5Sound  urls ==null");
	    		}
	    	}catch (Exception e) {
	    		LogDebugger.info(TAG, "init "+ "Exception "+e.toString());
	    		e.printStackTrace();
			}
	    }else{
	    	ToastUtil.showToast(context, "H5Sound  json ==null");
	    }
		return false;
    }  
     /**
      * Rounds to the nearest frame: e.g. 1.5 s at 44100 Hz with 1152 samples per frame gives 57.42
      * + 0.5, truncated to 57.
      */
     public int secondsToFrames(double seconds, int sampleRate, int samplesPerFrame) {
	     return (int)(1.0 * seconds * sampleRate / samplesPerFrame + 0.5);
	 }
     
     public void pause(){
    	 if(mMediaPlayer!=null) {
    		 try{
    			 mMediaPlayer.pause();  
    		 }catch (Exception e) {
    			 e.printStackTrace();
    		 }
    	 }
     }
     public void resume(){
    	 if(mMediaPlayer!=null) {
    		 try{
    			 mMediaPlayer.start();  
    		 }catch (Exception e) {
    			 e.printStackTrace();
    		 }
    	 }
     }
     
     /**
      * MediaPlayer needs prepare after stop before start works again, so a later resume or play
      * restarts the track from the beginning.
      */
     public void stop(){
    	 if(mMediaPlayer!=null) {
    		 try{
    			 mMediaPlayer.stop();  
    			 mMediaPlayer.prepare();
    		 }catch (Exception e) {
    			 e.printStackTrace();
    		 }
    	 }
     }
     
     /**
      * Only the MediaPlayer changes at once; pool sounds already playing keep their volume, and
      * only later pool plays use 0.
      */
     public void mute(){
    	 volume=0.0f;
    	 if(mMediaPlayer!=null) {
    		 mMediaPlayer.setVolume(volume, volume);
    	 }
     }
     
     public void unmute(){
    	 // Restores 1.0, not the volume read from the JSON config.
    	 volume=1.0f;
    	 if(mMediaPlayer!=null) {
    		 mMediaPlayer.setVolume(volume, volume);
    	 }
     }
    /**
     * In MediaPlayer mode name must equal mediaName; in sprite mode it is a poolMap key. Returns
     * true when playback was started, which H5SoundManager uses to stop searching.
     */
    public boolean play(String name){
    	 if(mMediaPlayer!=null) {
    		 if(!StringUtils.isNull(mediaName) && mediaName.equals(name)){
    			 try{
    				 mMediaPlayer.start();
    				 return true;
    			 }catch (Exception e) {
    				 e.printStackTrace();
    			 }
    		 }
    		
    	 }else if(pool!=null  ){
    		 try{
    			 int  value=poolMap.get(name)==null?(-1):(Integer)poolMap.get(name);
    			 // SoundPool sound IDs are positive, so the -1 fallback for unknown names never
    			 // plays; the call uses priority 0, no loop and rate 1.
    			 if(value>0) {
    				 pool.play(value, volume, volume, 0, 0, 1);
    				 return true;
    			 }
    		 }catch (Exception e) {
    			 e.printStackTrace();
			}
    	 }
    	 return false;
     }
     
    /**
     * Frees whichever player exists and nulls it so later calls to the other methods become
     * no-ops; poolMap is emptied but kept.
     */
    public void release(){
    	if(mMediaPlayer!=null){
    		try{
    			mMediaPlayer.stop();
    			mMediaPlayer.release();
    			mMediaPlayer=null;
    		}catch (Exception e) {
    			e.printStackTrace();
			}
    	}
    	
    	if(pool!=null){
    		try{
	    		pool.release();
	    		pool=null;
    		}catch (Exception e) {
    			e.printStackTrace();
			}
    	}
    	
    	if(poolMap!=null){
    		try{
	    		poolMap.clear();
    		}catch (Exception e) {
    			e.printStackTrace();
			}
    	}
    }
    
    /**
     * Needs mContext, which is set only once CreateH5Sound has received a non-empty json and a
     * context; returns null otherwise or when the asset cannot be opened.
     */
    public FileInputStream getAssetsFile(String fileName){
    	FileInputStream result=null;
    	if(mContext!=null && !StringUtils.isNull(fileName)){
    		try{
    			AssetManager am=mContext.getResources().getAssets();
    			AssetFileDescriptor fd=am.openFd(fileName);
    			result= fd.createInputStream();
    			return result;
    		}catch (IOException e) {
    			e.printStackTrace();
			}
    	}
    	return result;
    }
    
}
