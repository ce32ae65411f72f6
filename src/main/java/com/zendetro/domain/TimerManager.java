/*
 * Process-wide registry mapping names to java.util.Timer objects, reached through an eagerly built
 * singleton backed by an unsynchronized TreeMap.
 */
package com.zendetro.domain;

import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TreeMap;

public class TimerManager {
	private static TimerManager manager = new TimerManager();
	private TimerManager(){}
	private TreeMap<String, Timer> map = new TreeMap<String, Timer>();
	public void addTimer(String name , Timer t){
		map.put(name, t);
	}
	
	public Timer getTimer(String name){
		return map.get(name);
	}
	
	/**
	 * Putting under an existing name replaces that timer in the map without cancelling it.
	 */
	public Timer createTimer(String name){
		Timer t = new Timer();
		map.put(name, t);
		return t;
	}
	
	/**
	 * Drops only the map entry; the timer itself is not cancelled here.
	 */
	public void removeTimer(String name){
		if(map.containsKey(name)){
			Iterator<Map.Entry<String, Timer>> it = map.entrySet().iterator();
			while(it.hasNext()){
				if(it.next().getKey().equals(name)){
					it.remove();
					break;
				}
			}
		}
	}

	public static TimerManager getInstance(){
		return manager;
	}
}
