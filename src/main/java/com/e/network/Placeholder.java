/*
 * Declares an empty final class with no members or behaviour.
 */
package com.e.network;

public final class Placeholder {}
