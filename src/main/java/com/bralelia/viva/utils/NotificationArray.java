/*
 * Empty Serializable type with no fields or behaviour of its own.
 */
package com.bralelia.viva.utils;

import java.io.Serializable;

public class NotificationArray implements Serializable {
}
