/*
 * Implementers supply the key by which repeats of the same event are found.
 */
package com.tendcloud.tenddata.entity;

/**
 * An event that is stored once per hash key and counted when it repeats.
 */
public interface IEventCountable {
	String eventHashKey();
}
