/*
 * An enum with a single constant, passed along with the profile tracking calls.
 */
package com.tendcloud.tenddata.game;

/**
 * The kind of product an event is reported for; the profile API reports as a game.
 */
public enum ProductType {
	GAME
}
