package com.dalbenex.android_dalbenex_sdk3.events;

import com.dalbenex.android_dalbenex_sdk3.tracking.BaseDalbenexEvent;

/**
 * Tagging event, used by mobile applications to manage behavior around updating of the cart
 */
public class UpdatedCartEvent extends BaseDalbenexEvent {
}
