package com.evrovex.game.x.sdjlv203;

/**
 * Declares no fields, constructors or methods.
 */
public class UpLoadHeader {
}
