package com.norsalin.deityapi.utils;

/**
 * The ban service's banStatus on connect: L, I, T, S and G keep the player out, B and N let the
 * player in.
 */
public enum ConnectStatus {
	L, I, T, S, G, B, N
}
