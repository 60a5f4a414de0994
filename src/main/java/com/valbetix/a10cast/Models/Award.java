/*
 * Declares an empty model type with no fields or methods of its own.
 */
package com.valbetix.a10cast.Models;

public class Award {
}
