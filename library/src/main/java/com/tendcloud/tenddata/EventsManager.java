/*
 * Persists events to a file store and returns them in batches for sending. saveTCEvent notifies
 * WelriTixGameWaper and then appends the event's UTF-8 JSON. getEvents first drains any old SQLite
 * database into the store, then reads with a limit of 200. The static initializer needs
 * WelriTixGA.context to be set before this class is first used.
 */
package com.tendcloud.tenddata;

import com.welritix.android.common.FileStore;
import com.tendcloud.tenddata.entity.EventBase;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public  class EventsManager {

	static FileStore fileStore;
	static String fileName = "tdgadatabase";
	static String charset = "utf-8";
	
	
	static {
		fileStore = new FileStore(WelriTixGA.context, "tdandroidgame");
	}
	static synchronized void saveTCEvent(EventBase event) {
		try {
			WelriTixGameWaper.onGameEventOccur(event);
			fileStore.write(event.toJsonString().getBytes(charset));
			fileStore.sync();
		
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

	static synchronized List<DBEvent> getEvents() {
		List<DBEvent> events = null;
		
		// migrate events left in the old database into the file store
		File DBFile = WelriTixGA.context.getDatabasePath(
				DatabaseUtils.DatabaseFileName);
		if( DBFile.exists()){
			EventsDao eventsDao = new EventsDao();
			events = eventsDao.getEvents();
			// the old store is read a batch at a time until it is empty
			while (events != null && events.size() > 0) {
				for(DBEvent event:events){
					
					try {
						fileStore.write(event.mData.getBytes(charset));
						fileStore.sync();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// clearSentEvents deletes the batch's rows, so the next getEvents returns the
				// following batch. The loop ends when a batch comes back empty.
				eventsDao.clearSentEvents(events);
				events = eventsDao.getEvents();
			}
			DBFile.delete();
		}
		
		List<byte []> strs = fileStore.read(200);
		if(strs.size() > 0){
			events =  new ArrayList<DBEvent>();
			for(byte [] array:strs){
				try {
					String data = new String(array,charset);
					events.add(new DBEvent(data));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
			}
		}
		
		// Returns null when there was no old database file and nothing was read. Returns an empty
		// list when migration ran and the store is empty.
		return events;
	}
	
	public static synchronized boolean SendSuccess(){
		try {
			fileStore.confirmRead();
		}catch(IOException e){
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
