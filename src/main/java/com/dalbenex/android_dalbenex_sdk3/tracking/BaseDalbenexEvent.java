/*
 * Empty abstract parent extended by most event types in this package; it adds no fields or
 * behaviour.
 */
package com.dalbenex.android_dalbenex_sdk3.tracking;

public abstract class BaseDalbenexEvent {
}
