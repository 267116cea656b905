/*
 * Declares an empty final class that holds no state or behaviour.
 */
package com.mivalix.trafmon.singapore.model.webdata;

public final class Placeholder {
}
